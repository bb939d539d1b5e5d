/*
 * Fetches one video's detail for the stored user's uid and turns the response into a display-ready
 * VideoDetailUi. load rejects failed responses, and mapToUi then picks episodes, count, subtitle,
 * cover and intro through ordered fallbacks. sanitizeHtml turns the intro markup into plain text.
 */
package com.example.umuttv.detail

import com.example.umuttv.common.UiText
import com.example.umuttv.common.safeList
import com.example.umuttv.common.safeText
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.model.VideoDetailApiResponse
import com.example.umuttv.data.net.ApiClient

class VideoDetailRepository {
    /**
     * Throws IllegalStateException when code is not 1 or data is null, using the server's msg
     * unless it is blank.
     */
    suspend fun load(videoId: Long): VideoDetailUi {
        val response = ApiClient.api.getVideoDetail(
            id = videoId,
            uid = LocalStore.getUser().uid
        )

        if (response.code != 1 || response.data == null) {
            throw IllegalStateException(
                response.msg.safeText().ifBlank {
                    UiText.t("详情加载失败", "تەپسىلاتنى يۈكلەش مەغلۇپ بولدى")
                }
            )
        }

        return mapToUi(response)
    }

    private fun mapToUi(response: VideoDetailApiResponse): VideoDetailUi {
        // load already rejects null data, so this empty result is only a guard.
        val data = response.data ?: return VideoDetailUi()
        val sonList = data.son.safeList()
        val uyList = data.uyKlist.safeList()
        val oztilList = data.oztilKlist.safeList()

        // First non-empty episode source wins; the last one is used even if empty
        val rawEpisodes = when {
            sonList.isNotEmpty() -> sonList
            uyList.isNotEmpty() -> uyList
            else -> oztilList
        }

        // Each episode gets the parent video's id; a third item with no names is labelled with
        // index + 1 = 3.
        val episodes = rawEpisodes.mapIndexed { index, item ->
            EpisodeItem(
                videoId = data.id,
                sonId = item.id,
                name = item.name.safeText().ifBlank {
                    item.nameWi.safeText().ifBlank {
                        UiText.t("第${index + 1}集", "${index + 1}-قىسىم")
                    }
                },
                vip = item.vip,
                price = item.price.safeText()
            )
        }

        // Takes the first positive of all, upqisim and now, so all = 0 with upqisim = 24 gives 24;
        // only then does it count the mapped episodes.
        val episodeCount = when {
            data.all > 0 -> data.all
            data.upqisim > 0 -> data.upqisim
            data.now > 0 -> data.now
            else -> episodes.size
        }

        // The isNotEmpty checks keep " · " off the front, so a video with only an episode count
        // gets no separator at all.
        val subtitle = buildString {
            val category = data.cnameWi.safeText().ifBlank { data.cname.safeText() }
            if (category.isNotBlank()) append(category)
            val look = data.look.safeText()
            if (look.isNotBlank()) {
                if (isNotEmpty()) append(" · ")
                append(UiText.t("播放 ", "قويۇلۇش "))
                append(look)
            }
            if (episodeCount > 0) {
                if (isNotEmpty()) append(" · ")
                append(UiText.t("共", "جەمئىي "))
                append(episodeCount)
                append(UiText.t("集", " قىسىم"))
            }
            val uptime = data.uptimeTps.safeText()
            if (uptime.isNotBlank()) {
                if (isNotEmpty()) append(" · ")
                append(uptime)
            }
        }

        // serverFavorite is true only for isCollect == 1, and playable is true when playInfo has a
        // non-blank playUrl or any episode was mapped.
        return VideoDetailUi(
            videoId = data.id,
            title = data.name.safeText().ifBlank { data.nameWi.safeText() },
            subtitle = subtitle,
            intro = sanitizeHtml(
                data.intro.safeText()
                    .ifBlank { data.introWi.safeText() }
                    .ifBlank { data.nameWi.safeText() }
            ),
            cover = when {
                // Cover order is coverHomeWi, coverHome, coverWi, pname, then cover even if blank.
                data.coverHomeWi.safeText().isNotBlank() -> data.coverHomeWi.safeText()
                data.coverHome.safeText().isNotBlank() -> data.coverHome.safeText()
                data.coverWi.safeText().isNotBlank() -> data.coverWi.safeText()
                data.pname.safeText().isNotBlank() -> data.pname.safeText()
                else -> data.cover.safeText()
            },
            score = data.point.safeText(),
            vip = data.vip,
            price = data.price.safeText(),
            serverFavorite = data.isCollect == 1,
            collectCount = data.videoCollectCount,
            playable = data.playInfo?.playUrl.safeText().isNotBlank() || episodes.isNotEmpty(),
            episodes = episodes
        )
    }

    // Strips HTML tags and &nbsp; entities, then collapses whitespace
    private fun sanitizeHtml(source: String): String {
        // Each tag becomes a space, so "a<br>b" reads "a b" rather than "ab", before whitespace is
        // collapsed.
        return source.safeText()
            .replace("<[^>]*>".toRegex(), " ")
            .replace("&nbsp;", " ")
            .replace("\\s+".toRegex(), " ")
            .trim()
    }
}
