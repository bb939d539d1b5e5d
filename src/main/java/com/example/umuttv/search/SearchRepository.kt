/*
 * Fetches search data through ApiClient.api.search and turns each SearchVideoItem into a
 * UmutCardItem. The op argument picks the request: "index" for the default sections, "for_list"
 * for results and "for_key" for suggestions. Results go through toCard, while suggestions go
 * through toSuggestionCard, which leaves image and score empty.
 */
package com.example.umuttv.search

import com.example.umuttv.common.UiText
import com.example.umuttv.data.model.SearchVideoItem
import com.example.umuttv.data.net.ApiClient
import com.example.umuttv.home.UmutCardItem

class SearchRepository {
    /**
     * An absent data field yields an empty SearchDefaultContent; response.code is not checked
     * here, unlike in search and suggest.
     */
    suspend fun loadDefault(): SearchDefaultContent {
        val response = ApiClient.api.search(op = "index", start = 0)
        val data = response.data ?: return SearchDefaultContent()

        return SearchDefaultContent(
            hot = data.hot.map { it.toCard() },
            week = data.week.map { it.toCard() },
            tv = data.normalizedTv.map { it.toCard() },
            cartoon = data.normalizedCartoon.map { it.toCard() },
            program = data.normalizedProgram.map { it.toCard() }
        )
    }

    suspend fun search(keyword: String, start: Int = 0): List<UmutCardItem> {
        val query = keyword.trim()
        // Whitespace-only keywords return an empty list without a network call.
        if (query.isBlank()) return emptyList()

        val response = ApiClient.api.search("for_list", query, start)
        // A code other than 1, or null data, throws with the server msg, or with UiText.t's
        // localized text when msg is blank.
        if (response.code != 1 || response.data == null) {
            throw IllegalStateException(
                if (response.msg.isNotBlank()) response.msg
                else UiText.t("搜索失败", "ئىزدەش مەغلۇپ بولدى")
            )
        }

        return response.data.list.map { it.toCard() }
    }

    /**
     * Same flow as search but with op "for_key" and mapping through toSuggestionCard.
     */
    suspend fun suggest(keyword: String, start: Int = 0): List<UmutCardItem> {
        val query = keyword.trim()
        if (query.isBlank()) return emptyList()

        val response = ApiClient.api.search("for_key", query, start)
        if (response.code != 1 || response.data == null) {
            throw IllegalStateException(
                if (response.msg.isNotBlank()) response.msg
                else UiText.t("搜索失败", "ئىزدەش مەغلۇپ بولدى")
            )
        }

        return response.data.list.map { it.toSuggestionCard() }
    }

    private fun SearchVideoItem.toCard(): UmutCardItem {
        // The first non-blank of coverHomeWi, coverHome and coverWi wins; otherwise cover is used
        // even if it is blank.
        val cardCover = when {
            coverHomeWi.isNotBlank() -> coverHomeWi
            coverHome.isNotBlank() -> coverHome
            coverWi.isNotBlank() -> coverWi
            else -> cover
        }

        // dataType falls back to type when blank, and is4k is true only for the value 1.
        return UmutCardItem(
            id = id,
            title = displayTitle(),
            subtitle = displaySubtitle(),
            imageUrl = cardCover,
            score = point,
            dataType = dataType.ifBlank { type },
            vip = vip,
            is4k = is4k == 1
        )
    }

    private fun SearchVideoItem.toSuggestionCard(): UmutCardItem {
        return UmutCardItem(
            id = id,
            title = displayTitle(),
            subtitle = stripHtml(knameWi.ifBlank { nameWi.ifBlank { type } }),
            imageUrl = "",
            score = "",
            dataType = dataType.ifBlank { type }
        )
    }

    /**
     * Takes the first non-blank value, with HTML stripped only from kname and knameWi; blank name
     * and cnTitle with title "A" gives "A".
     */
    private fun SearchVideoItem.displayTitle(): String {
        return name
            .ifBlank { cnTitle }
            .ifBlank { title }
            .ifBlank { stripHtml(kname) }
            .ifBlank { stripHtml(knameWi) }
    }

    private fun SearchVideoItem.displaySubtitle(): String {
        return nameWi
            .ifBlank { title }
            .ifBlank { cnTitle }
            .ifBlank { type }
    }

    /**
     * Drops tags and turns &nbsp; into spaces, then trims: "<b>Foo</b>&nbsp;Bar " gives "Foo Bar".
     */
    private fun stripHtml(value: String): String {
        return value
            .replace(Regex("<[^>]*>"), "")
            .replace("&nbsp;", " ")
            .trim()
    }
}
