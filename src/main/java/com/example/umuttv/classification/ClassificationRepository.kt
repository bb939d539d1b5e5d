/*
 * Fetches filter options and filtered video pages from ApiClient.api and maps the raw items into
 * FilterOption and UmutCardItem values. Both suspend calls throw IllegalStateException when the
 * response code is not 1, using the server message or a bilingual fallback when it is blank.
 */
package com.example.umuttv.classification

import com.example.umuttv.common.UiText
import com.example.umuttv.common.safeList
import com.example.umuttv.common.safeText
import com.example.umuttv.data.net.ApiClient
import com.example.umuttv.home.UmutCardItem
import com.example.umuttv.data.model.ClassOptionItem
import com.example.umuttv.data.model.ClassVideoItem

class ClassificationRepository {
    suspend fun loadFilters(): ClassificationFilters {
        val response = ApiClient.api.getClassTypes()
        // loadFilters also fails on null data, because all four lists are read from it.
        if (response.code != 1 || response.data == null) {
            throw IllegalStateException(safeText(response.msg).ifBlank { UiText.t("分类加载失败", "تۈرلەرنى يۈكلەش مەغلۇپ بولدى") })
        }
        return ClassificationFilters(
            categories = safeList(response.data.categories).map { it.toFilter() },
            areas = safeList(response.data.areas).map { it.toFilter() },
            years = safeList(response.data.years).map { it.toFilter() },
            ages = safeList(response.data.ages).map { it.toFilter() }
        )
    }

    suspend fun loadVideos(
        mainCategory: MainCategory,
        category: FilterOption?,
        area: FilterOption?,
        year: FilterOption?,
        age: FilterOption?,
        quality: QualityFilter,
        page: Int
    ): List<UmutCardItem> {
        // A main category type other than "0" wins over the quality type; for example,
        // mainCategory.type "0" with quality.type "5" sends "5".
        val type = when {
            mainCategory.type != "0" -> mainCategory.type
            quality.type != "0" -> quality.type
            else -> "0"
        }
        // Unselected filters are sent as "0"; category sends its apiValue, while area, year and
        // age send their ids as text.
        val response = ApiClient.api.getClassList(
            cname = category?.apiValue ?: "0",
            jid = age?.id?.toString() ?: "0",
            nid = area?.id?.toString() ?: "0",
            yid = year?.id?.toString() ?: "0",
            type = type,
            pid = mainCategory.pid,
            page = page
        )
        if (response.code != 1) {
            throw IllegalStateException(safeText(response.msg).ifBlank { UiText.t("列表加载失败", "تىزىملىكنى يۈكلەش مەغلۇپ بولدى") })
        }
        return safeList(response.data).map { it.toCard() }
    }

    /**
     * apiValue prefers nameWi and label prefers name, each falling back to the other when blank.
     */
    private fun ClassOptionItem.toFilter(): FilterOption {
        return FilterOption(
            id = id,
            apiValue = safeText(nameWi).ifBlank { safeText(name) },
            label = safeText(name).ifBlank { safeText(nameWi) }
        )
    }

    private fun ClassVideoItem.toCard(): UmutCardItem {
        return UmutCardItem(
            id = id,
            title = safeText(name),
            subtitle = buildString {
                append(safeText(nameWi).ifBlank { safeText(cnameWi).ifBlank { safeText(cname) } })
                // Progress is shown only when all is positive, with a null now shown as 0; trim
                // removes the leading space when the name part is blank, giving for example
                // "3/10".
                if ((all ?: 0) > 0) append(" ${now ?: 0}/${all}")
            }.trim(),
            imageUrl = safeText(coverWi).ifBlank { safeText(cover) },
            score = safeText(point),
            dataType = when (pid) {
                1 -> "movie"
                2 -> "tv"
                3 -> "cartoon"
                4 -> "program"
                else -> ""
            },
            vip = vip,
            is4k = is4k == 1
        )
    }
}
