package com.example.umuttv.player

import com.example.umuttv.common.safeList
import com.example.umuttv.common.safeText
import com.example.umuttv.data.model.CurrentPlayApiResponse
import com.example.umuttv.data.model.VideoDetailApiResponse
import com.example.umuttv.data.model.VideoDetailData
import com.example.umuttv.data.model.VideoPlayInfo
import com.example.umuttv.data.model.VideoSonItem
import java.util.Locale

object VideoUrlParser {
    fun parsePlayUrl(response: VideoDetailApiResponse): String {
        // Returns an empty string when no field yields a playable URL, so callers must test for
        // blank.
        return playableUrls(response).firstOrNull().orEmpty()
    }

    fun playableUrls(response: VideoDetailApiResponse): List<String> {
        val data = response.data ?: return emptyList()

        return buildList {
            addIfPlayable(data.link3Wi)
            addIfPlayable(data.link3)
            addIfPlayable(data.link2Wi)
            addIfPlayable(data.link2)
            addIfPlayable(data.linkWi)
            addIfPlayable(data.link)
            addIfPlayable(data.mpurl)
            addIfPlayable(data.playInfo?.playUrl.safeText())
            addIfPlayable(data.previewMpurl)
            addIfPlayable(data.previewWi)
            addIfPlayable(data.preview)

            // Nested items are read after all top-level fields, so a URL that also appears there
            // keeps its earlier top-level position after distinct.
            data.son.safeList().forEach { son ->
                addAll(playableUrls(son))
            }

            data.uyKlist.safeList().forEach { son ->
                addAll(playableUrls(son))
            }

            data.oztilKlist.safeList().forEach { son ->
                addAll(playableUrls(son))
            }
        }.map { normalizeUrl(it) }
            .filter(String::isNotBlank)
            .distinct()
    }

    fun parsePlayUrl(response: CurrentPlayApiResponse): String {
        // This only normalizes the URL; unlike playableUrls, no scheme or wxv_player check is
        // applied.
        return normalizeUrl(response.data?.playUrl.safeText())
    }

    fun qualityOptions(playInfo: VideoPlayInfo?): List<QualityOption> {
        // Without play info the choice defaults to 480P (dif 0) and 720P (dif 1).
        if (playInfo == null) return listOf(
            QualityOption("480P", 0),
            QualityOption("720P", 1)
        )

        // dif is the position in suzuks counted before blanks are dropped, so ["", "720"] gives
        // 720P with dif 1.
        val rawOptions = playInfo.suzuks.safeList().mapIndexedNotNull { index, value ->
            val text = value.toString().trim()
            if (text.isBlank()) return@mapIndexedNotNull null
            // For example, "4k" becomes 4K, "1080p" becomes 1080 with no P, and both "360" and
            // "360p" become 360P; 4K always gets dif 3 whatever its position.
            val label = when {
                text.equals("4k", ignoreCase = true) -> "4K"
                text.contains("1080", ignoreCase = true) -> "1080"
                text.contains("720", ignoreCase = true) -> "720P"
                text.contains("480", ignoreCase = true) -> "480P"
                text.endsWith("p", ignoreCase = true) -> text.uppercase()
                else -> "${text}P"
            }
            QualityOption(label = label, dif = if (label == "4K") 3 else index)
        }

        // The definite fallback applies only when suzuks yields no usable entry; a definite of 1,
        // 0 or below gives just 1080.
        val baseOptions = rawOptions.ifEmpty {
            when {
                playInfo.definite >= 3 -> listOf(
                    QualityOption("480P", 0),
                    QualityOption("720P", 1),
                    QualityOption("1080", 2)
                )
                playInfo.definite == 2 -> listOf(
                    QualityOption("720P", 0),
                    QualityOption("1080", 1)
                )
                else -> listOf(QualityOption("1080", 0))
            }
        }

        return buildList<QualityOption> {
            addAll(baseOptions)
            // none checks the list being built, so a 4K already taken from suzuks is not added
            // twice; distinctBy then keeps the first option for each label.
            if (playInfo.is4k && none { it.label == "4K" }) {
                add(QualityOption("4K", 3))
            }
        }.distinctBy { it.label }
    }

    fun candidateSonIds(
        data: VideoDetailData?,
        requestedSonId: Long,
        videoId: Long
    ): List<Long> {
        // Without detail data only the requested ID and videoId remain, each kept only if
        // positive.
        if (data == null) return listOf(requestedSonId, videoId, 0L).filter { it > 0L }.distinct()

        // The order is requested, defaultSonId, son, uyKlist, oztilKlist, then videoId, and
        // distinct keeps first occurrences: requested 5, default 5, son ids 7 and 0, and videoId 9
        // give [5, 7, 9].
        return buildList {
            if (requestedSonId > 0L) add(requestedSonId)
            if (data.defaultSonId > 0L) add(data.defaultSonId)
            data.son.safeList().forEach { if (it.id > 0L) add(it.id) }
            data.uyKlist.safeList().forEach { if (it.id > 0L) add(it.id) }
            data.oztilKlist.safeList().forEach { if (it.id > 0L) add(it.id) }
            if (videoId > 0L) add(videoId)
        }.filter { it > 0L }.distinct()
    }

    private fun playableUrls(son: VideoSonItem): List<String> {
        return buildList {
            addIfPlayable(son.link3Wi)
            addIfPlayable(son.link3)
            addIfPlayable(son.link2Wi)
            addIfPlayable(son.link2)
            addIfPlayable(son.linkWi)
            addIfPlayable(son.link)
            addIfPlayable(son.mpurl)
            // link4k is read only for nested items, and after their other links.
            addIfPlayable(son.link4k)
        }
    }

    private fun MutableList<String>.addIfPlayable(raw: String?) {
        val url = normalizeUrl(raw.safeText())
        if (url.isBlank()) return
        val lower = url.lowercase(Locale.ROOT)
        val isHttp = lower.startsWith("http://") ||
            lower.startsWith("https://") ||
            lower.startsWith("//")
        // wxv_player endpoints are skipped
        val isPlayerPage = lower.startsWith("https://media.video-host.example/api/api/wxv_player") ||
            lower.startsWith("https://media.video-host-cn.example/api/api/wxv_player") ||
            lower.startsWith("https://mirror.video-host-cn.example/api/api/wxv_player")
        if (isHttp && !isPlayerPage) {
            add(url)
        }
    }

    fun normalizeUrl(raw: String): String {
        val text = raw.trim()
        if (text.isBlank()) return ""
        return when {
            text.startsWith("//") -> "https:$text"
            text.startsWith("http://") || text.startsWith("https://") -> text
            else -> text
        }
    }
}
