/*
 * Builds the home screen's rows of cards and the search index page from the remote API, and keeps
 * a per-tab, per-language JSON copy of the home screen in LocalStore. loadHome tries two endpoints
 * and maps each row with HomeVideoItem.toCard. It saves the result through saveHome, and when no
 * usable response arrives it falls back to cachedHome or an empty HomeContent. builtInHome is a
 * separate, network-free source that callers can show before loading. Both toCard mappers read
 * UiText.isUyghur() on every call, so cards take the Uyghur-language fields whenever those are
 * non-blank.
 */
package com.example.umuttv.home

import com.example.umuttv.common.UiText
import com.example.umuttv.common.safeList
import com.example.umuttv.common.safeText
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.model.HomeVideoItem
import com.example.umuttv.data.model.SearchVideoItem
import com.example.umuttv.data.net.ApiClient
import com.google.gson.Gson
import kotlinx.coroutines.withTimeout

class HomeRepository {
    /**
     * A single Gson instance serves both directions, so the cached JSON is read back into the same
     * HomeContent shape that saveHome wrote.
     */
    private val gson = Gson()

    /**
     * Returns null for a missing or blank entry, and also when the stored JSON cannot be parsed,
     * so a corrupt cache reads the same as no cache.
     */
    fun cachedHome(tab: String): HomeContent? {
        val text = LocalStore.getCache(cacheKey(tab))
        if (text.isBlank()) return null
        return runCatching { gson.fromJson(text, HomeContent::class.java) }.getOrNull()
    }

    fun builtInHome(tab: String): HomeContent? {
        // Only the home tab has built-in content; every other tab gets null.
        if (tab != HomeTab.HOME.apiValue) return null
        val movies = builtInCards()
        // Rows reuse the same six cards, reversed or rotated so that adjacent rows do not look
        // identical: drop(1) + take(1) on cards A to F gives B, C, D, E, F, A. Rows not passed
        // here keep HomeContent's defaults.
        return HomeContent(
            top = movies,
            hot = movies.reversed(),
            newTv = movies,
            update = movies.drop(1) + movies.take(1),
            future = movies.drop(2) + movies.take(2),
            romance = movies,
            action = movies.drop(3) + movies.take(3),
            science = movies.drop(4) + movies.take(4),
            horror = movies.reversed(),
        )
    }

    suspend fun loadHome(tab: String): HomeContent {
        // The TV home endpoint is only tried when the first request fails.
        val response = runCatching {
            // withTimeout counts in milliseconds, so the first endpoint gets 6.5 seconds and the
            // TV endpoint 12 seconds.
            withTimeout(6500) { ApiClient.api.getHome(1, tab) }
        }.getOrElse {
            runCatching {
                withTimeout(12000) { ApiClient.api.getTvHome(1, tab) }
            }.getOrNull()
        }
        // A failed request, a code other than 1, or a null data block all end the same way: the
        // cached copy for this tab and language, or else an empty HomeContent. The built-in cards
        // are not used here.
        val data = response?.takeIf { it.code == 1 }?.data ?: return cachedHome(tab) ?: HomeContent()

        // safeList lets any missing row become an empty list. The star and sahipa rows are groups
        // that each carry their own videos, and they are flattened into one row.
        val content = HomeContent(
            top = safeList(data.topV).map { it.toCard() },
            hot = safeList(data.hot).map { it.toCard() },
            newTv = safeList(data.newTv).map { it.toCard() },
            update = safeList(data.update).map { it.toCard() },
            future = safeList(data.future).map { it.toCard() },
            romance = safeList(data.romance).map { it.toCard() },
            action = safeList(data.action).map { it.toCard() },
            science = safeList(data.science).map { it.toCard() },
            horror = safeList(data.horror).map { it.toCard() },
            chineseCinema = safeList(data.chineseCinema).map { it.toCard() },
            indianMovies = safeList(data.indianMovies).map { it.toCard() },
            koreanMovie = safeList(data.koreanMovie).map { it.toCard() },
            americanMovies = safeList(data.americanMovies).map { it.toCard() },
            anime = safeList(data.anime).map { it.toCard() },
            chineseAnimation = safeList(data.chineseAnimation).map { it.toCard() },
            movie4k = safeList(data.movieList).map { it.toCard() },
            starVideos = safeList(data.star).flatMap { safeList(it.videos) }.map { it.toCard() },
            sahipaVideos = safeList(data.sahipa).flatMap { safeList(it.videos) }.map { it.toCard() },
        )
        // The cache is written only after a successful response, so it always holds the last good
        // server result.
        saveHome(tab, content)
        return content
    }

    suspend fun loadSearchIndex(): SearchIndexContent {
        // Exceptions from this call are not caught and reach the caller. The response code is not
        // checked, and only a null data block yields an empty SearchIndexContent.
        val data = ApiClient.api.search("index").data ?: return SearchIndexContent()
        return SearchIndexContent(
            hot = safeList(data.hot).map { it.toCard() },
            week = safeList(data.week).map { it.toCard() },
            tv = safeList(data.normalizedTv).map { it.toCard() },
            cartoon = safeList(data.normalizedCartoon).map { it.toCard() },
            program = safeList(data.normalizedProgram).map { it.toCard() },
        )
    }

    private fun HomeVideoItem.toCard(): UmutCardItem {
        val uyghur = UiText.isUyghur()
        // Image priority runs from the home cover, to the general cover, to img, thumb and pic. In
        // Uyghur mode each cover step first tries its Wi variant, and blank values are skipped.
        val cover = when {
            uyghur && safeText(coverHomeWi).isNotBlank() -> safeText(coverHomeWi)
            safeText(coverHome).isNotBlank() -> safeText(coverHome)
            uyghur && safeText(coverWi).isNotBlank() -> safeText(coverWi)
            safeText(this.cover).isNotBlank() -> safeText(this.cover)
            safeText(img).isNotBlank() -> safeText(img)
            safeText(thumb).isNotBlank() -> safeText(thumb)
            else -> safeText(pic)
        }
        // The poster prefers the general cover (its Wi variant in Uyghur mode) and falls back to
        // the image chosen above.
        val preview = when {
            uyghur && safeText(coverWi).isNotBlank() -> safeText(coverWi)
            safeText(this.cover).isNotBlank() -> safeText(this.cover)
            else -> cover
        }
        val badge = when {
            uyghur && safeText(coverTextWi).isNotBlank() -> safeText(coverTextWi)
            safeText(coverText).isNotBlank() -> safeText(coverText)
            else -> ""
        }
        // Each text field takes the Uyghur variant only when the language is Uyghur and that
        // variant is non-blank; otherwise it takes the default field.
        val title = safeText(if (uyghur && safeText(nameWi).isNotBlank()) nameWi else name)
        val category = safeText(if (uyghur && safeText(cnameWi).isNotBlank()) cnameWi else cname)
        val area = safeText(if (uyghur && safeText(nnameWi).isNotBlank()) nnameWi else nname)
        val year = safeText(if (uyghur && safeText(ynameWi).isNotBlank()) ynameWi else yname)
        val introText = safeText(if (uyghur && safeText(introWi).isNotBlank()) introWi else intro)
        val ratingLabel = safeText(if (uyghur && safeText(tpsUy).isNotBlank()) tpsUy else tpsZh)
        // An episode count is shown only when all is above zero, and a null now counts as 0. For
        // example, now=12 and all=40 give " 12/40". With category "Drama" the subtitle becomes
        // "Drama 12/40", and with a blank category trim leaves "12/40".
        val progress = if ((all ?: 0) > 0) " ${now ?: 0}/${all}" else ""
        return UmutCardItem(
            id = id,
            title = title.ifBlank { safeText(name) },
            subtitle = "$category$progress".trim(),
            imageUrl = cover,
            posterUrl = preview,
            logoUrl = badge,
            intro = stripHtml(introText),
            year = year,
            area = area,
            ratingLabel = ratingLabel,
            ratingColor = safeText(tpsColor),
            score = safeText(point),
            dataType = safeText(dataType).ifBlank {
                // When the item gives no dataType, it is taken from pid: 1 to 4 map to movie, tv,
                // cartoon and program, and any other pid gives an empty string.
                when (pid) {
                    1 -> "movie"
                    2 -> "tv"
                    3 -> "cartoon"
                    4 -> "program"
                    else -> ""
                }
            },
            vip = vip,
            is4k = is4k == 1,
        )
    }

    private fun SearchVideoItem.toCard(): UmutCardItem {
        val uyghur = UiText.isUyghur()
        // Search results have a shorter cover chain than home items, ending at the plain cover
        // without trying img, thumb or pic.
        val cover = when {
            uyghur && safeText(coverHomeWi).isNotBlank() -> safeText(coverHomeWi)
            safeText(coverHome).isNotBlank() -> safeText(coverHome)
            uyghur && safeText(coverWi).isNotBlank() -> safeText(coverWi)
            else -> safeText(this.cover)
        }
        return UmutCardItem(
            id = id,
            title = safeText(if (uyghur && safeText(nameWi).isNotBlank()) nameWi else name),
            subtitle = safeText(if (uyghur && safeText(nameWi).isNotBlank()) name else nameWi),
            imageUrl = cover,
            score = safeText(point),
            dataType = safeText(dataType).ifBlank { safeText(type) },
            vip = vip,
            is4k = is4k == 1,
        )
    }

    /**
     * Tags are removed first, then the five entities are replaced and the result is trimmed. For
     * example, "<p>A&nbsp;B</p> " becomes "A B".
     */
    private fun stripHtml(html: String): String {
        return html
            .replace(Regex("<[^>]*>"), "")
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .trim()
    }

    private fun saveHome(tab: String, content: HomeContent) {
        // A result whose top, new-TV and update rows are all empty is not saved, so it cannot
        // replace an earlier cached copy that had content.
        if (content.top.isEmpty() && content.newTv.isEmpty() && content.update.isEmpty()) return
        // Failures while serializing or writing are ignored, so a storage error never fails
        // loadHome.
        runCatching { LocalStore.putCache(cacheKey(tab), gson.toJson(content)) }
    }

    /**
     * The key joins the tab and the current language, for example "home_T_L" for tab T and
     * language L, so switching language reads and writes a separate cache entry.
     */
    private fun cacheKey(tab: String): String = "home_${tab}_${LocalStore.getLanguage()}"

    /**
     * Six fixed cards built with positional arguments, so their order must follow UmutCardItem's
     * constructor. The named arguments set score, dataType, vip and is4k.
     */
    private fun builtInCards(): List<UmutCardItem> = listOf(
        UmutCardItem(4210, "飞驰人生3", "剧情,喜剧", "https://mmecoa.qpic.cn/sz_mmecoa_png/p3ZofGnuRcPIkGjvcBYaL2KkuZqxEwAF5cxPatPgdUhy0z5Xn9potd41st7zibkw7MUZGFeLt3fnibSk2iccU4PgOIbiagveVcNibHmN9Z8XctuQ/0?wx_fmt=png", "https://mmecoa.qpic.cn/sz_mmecoa_png/p3ZofGnuRcO7JFmupDhjERctyVReWjJib27icMh9anz2EciahaRCIkTKyJSepUW3wvk6uic6tTg4wdauia1NYrLdChVjoZNFB844u04PJ89wmsl4/0?wx_fmt=png", "https://mmecoa.qpic.cn/sz_mmecoa_png/p3ZofGnuRcOqibVEXD63qJRgiccc6Oe5ibmU8wrEKicrVia9MlnVX76LXtfOYyEWKQmDUZGiaBuok1mmHuOHhoPiam8yEY6beGDIaZicXric3ePPnrgc/0?wx_fmt=png", "张驰受邀作为车队主教练征战全新赛事，顶配速度与信念的车队正式成立。", "2026", "中国", score = "7.0", dataType = "movie", vip = 1),
        UmutCardItem(4204, "熊猫计划之部落奇遇记", "动作,喜剧,奇幻", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcNZXktD8ofzkJsSlPv3OfSNPtY0Hg4oDicILTHtmJsPttRHMTibvFicVGSnicuuHsk3zmRY3VVVH0KSoIcUwsRxvdpwEiaOqsD7aGws/0?wx_fmt=png", "https://mmecoa.qpic.cn/sz_mmecoa_png/p3ZofGnuRcNIwc0RibkjzO4YxlBS2wX8oQ7icnNTTfs1QcQVoEibhZmxP18CpicLgIDl3ldqGSvXdhJricE96sI5gRk5jqSZjHiaKuyfF9MAl3lQ8/0?wx_fmt=png", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcNUI37WxPJv68djv9DFej4gvN5QgficsibQmkvU9PBpkJH0VP40cTVBcKvpahTnUA5k1MzR8icD5XwfxLtRVz2LpU55XKZibM0OrRg/0?wx_fmt=png", "熊猫糊糊遭遇国际劫匪后误入神奇部落，伙伴们一起解决难题。", "2026", "中国", score = "6.9", dataType = "movie", vip = 1, is4k = true),
        UmutCardItem(4089, "白日提灯", "剧情 40/40", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcOTWSyBsgka9Ip4icTrnBVZ1w4C3VSxQA4CqSMOYnJHiaicQZJ5wic0ibiaNPPUvo33mBtyYGbefy2DN3985UNxu210QNywg6LEomjko/0?wx_fmt=png", "https://mmecoa.qpic.cn/sz_mmecoa_png/p3ZofGnuRcPVbDGPHpIFEZwgGW1qvPfcz4d5KaqsmgEqzksjWz4X2keZScgbbAgORF1SD0lTPBVzalibDvWIpBbAK8SU8wJKXmuSpiaQCPT6g/0?wx_fmt=png", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcM7spRl3ZzrvuNFZ4shD6QsgJBmiaS8bv7AWn3e8niay1pZvhdUlkZorQw8WhlAibUpeiayr0cU258Iae8ocLzPAPPCVmpqS1doFibc/0?wx_fmt=png", "鬼王贺思慕与小将军段胥相互试探，以爱意抵抗时间洪流。", "2026", "中国", score = "9.9", dataType = "movie", is4k = true),
        UmutCardItem(4174, "马腾你别走", "喜剧,剧情", "https://mmecoa.qpic.cn/sz_mmecoa_png/p3ZofGnuRcOtGa8NeWfNTcPuYtADQIN7lUiadLUSy33RGuVhsX457dA5RwJdHmP3efp4MBRWxLym9wPia1qzVGibbVTXdvgDxDapDwd0RiaibEbc/0?wx_fmt=png", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcNMK2gsyxel1zJUDsbgP7Aoicc1LWfNZGhY3WAjyIianoWEdytZgLzrYDAGEzwaBFNZWgc2yncWnLoc2ibwH1v4OzDcMuicCjDpztg/0?wx_fmt=png", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcM6VYJ4icDcSLfLbianWB4Tia7KDVjKibeMmciaJubhGRCZHSsGV1Cpq0HFsffDvCghQGqpKcDUaQyaSWmrNDjNtqnLsOpxy1hT8hsY/0?wx_fmt=png", "退休老人和闲人马腾在特殊旅程中成为彼此的依靠与慰藉。", "2025", "中国", score = "10.0", dataType = "movie", vip = 1),
        UmutCardItem(4190, "挽救计划", "科幻,冒险", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcPTjQVzicWBYL3UbxibHwYIaeHwbZiahpJJrk274bw5xJfgypv758ezWPm2ejkOueiawrBx4iaib1yuFt2fP4y5gibDAJecqSTXfMuFF8/0?wx_fmt=png", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcPFTrXYwtz3lb3XVFpRhZqg0icZFmjxViaRxBwg6Tzia3zlWic1u50Bmmq4LDckFwS4xNXY4x2XSPH3Jhic9ocfARdI4ib1eWEfy7k80/0?wx_fmt=png", "https://mmecoa.qpic.cn/mmecoa_png/p3ZofGnuRcOQfZCUKcGoc8EKDRS4bQib5q93QoZrE4Y5ZrP35bTnkep1G6uqszvEevXFdbW4MW1xT0HhuictKH7HJKGhqBDcgDb4w6I5fAC5g/0?wx_fmt=png", "太阳即将熄灭，中学老师被迫踏上太空孤旅，寻找人类的新黎明。", "2026", "美国", score = "8.2", dataType = "movie", vip = 1),
        UmutCardItem(3644, "第二十条", "剧情,喜剧", "http://mmbiz.qpic.cn/sz_mmbiz_png/l2Eu4QTdlS0kXsib6SMzQESo4mWJqlKwmC6sjLwtuMllxsSFGCfamMiaEJHcbxs9IibNlk3ial230TSHko9bIRH9yQ/0?wx_fmt=png", "https://mmecoa.qpic.cn/sz_mmecoa_png/l2Eu4QTdlS0kXsib6SMzQESo4mWJqlKwm0Y0DdqF3b3tmtccSibmbY7Har3KBgMZ0XP21gQKF4WQJxicZiaEWMXobA/0?wx_fmt=png", "", "检察官韩明在案件中寻找关键证据，重新面对生活和正义。", "2024", "中国", score = "10.0", dataType = "movie", vip = 1),
    )
}
