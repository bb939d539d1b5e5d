/*
 * Holds search results grouped under many alternative JSON keys and folds each set of synonym keys
 * into one list through the normalized getters. Each getter passes its lists in a fixed priority
 * order to firstNotEmpty, so the earliest populated key wins and the later ones are ignored. The
 * hot, week and list fields are not folded.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

data class SearchData(
    @SerializedName("hot") val hot: List<SearchVideoItem> = emptyList(),
    @SerializedName("week") val week: List<SearchVideoItem> = emptyList(),
    @SerializedName("tv") val tv: List<SearchVideoItem> = emptyList(),
    @SerializedName("tv_series") val tvSeries: List<SearchVideoItem> = emptyList(),
    @SerializedName("tvs") val tvs: List<SearchVideoItem> = emptyList(),
    @SerializedName("juji") val juji: List<SearchVideoItem> = emptyList(),
    @SerializedName("karton") val karton: List<SearchVideoItem> = emptyList(),
    @SerializedName("cartoon") val cartoon: List<SearchVideoItem> = emptyList(),
    @SerializedName("anime") val anime: List<SearchVideoItem> = emptyList(),
    @SerializedName("animation") val animation: List<SearchVideoItem> = emptyList(),
    @SerializedName("dongman") val dongman: List<SearchVideoItem> = emptyList(),
    @SerializedName("prg") val prg: List<SearchVideoItem> = emptyList(),
    @SerializedName("tv_channel") val tvChannel: List<SearchVideoItem> = emptyList(),
    @SerializedName("channel") val channel: List<SearchVideoItem> = emptyList(),
    @SerializedName("program") val program: List<SearchVideoItem> = emptyList(),
    @SerializedName("show") val show: List<SearchVideoItem> = emptyList(),
    @SerializedName("list") val list: List<SearchVideoItem> = emptyList(),
) {
    /**
     * Example: if tv is empty and tvSeries has two items, this returns those two items even when
     * tvs and juji also hold items.
     */
    val normalizedTv: List<SearchVideoItem>
        get() = firstNotEmpty(tv, tvSeries, tvs, juji)

    val normalizedCartoon: List<SearchVideoItem>
        get() = firstNotEmpty(karton, cartoon, anime, animation, dongman)

    val normalizedProgram: List<SearchVideoItem>
        get() = firstNotEmpty(prg, tvChannel, channel, program, show)

    /**
     * Returns the first non-empty candidate list itself, without merging. When every candidate is
     * empty or none is given, the result is an empty list.
     */
    private fun firstNotEmpty(vararg candidates: List<SearchVideoItem>): List<SearchVideoItem> {
        for (candidate in candidates) {
            if (candidate.isNotEmpty()) return candidate
        }
        return emptyList()
    }
}
