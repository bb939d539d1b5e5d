/*
 * Top-level categories, each holding a label pair for UiText.t plus pid and type strings kept for
 * other code to use.
 */
package com.example.umuttv.classification

import com.example.umuttv.common.UiText

enum class MainCategory(
    private val zhLabel: String,
    private val ugLabel: String,
    val pid: String,
    val type: String
) {
    ALL("全部", "ھەممىسى", "0", "0"),
    MOVIE("电影", "كىنو", "1", "0"),
    TV("电视剧", "تېلېۋىزىيە تىياتىرى", "2", "0"),
    CARTOON("动漫", "كارتون", "3", "0"),
    VARIETY("综艺", "سەنئەت", "4", "0"),
    UHD("4K", "4K", "0", "5"),
    ALBUM("专辑", "مەخسۇس", "0", "3"),
    FREE("免费", "ھەقسىز", "0", "1");

    /**
     * Runs on each call, unlike FilterActionItem titles, which are fixed when the object is built.
     */
    fun label(): String = UiText.t(zhLabel, ugLabel)
}
