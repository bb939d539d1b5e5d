/*
 * Lists the home screen's tabs, each pairing a Chinese and a Uyghur label with an apiValue string.
 */
package com.example.umuttv.home

import com.example.umuttv.common.UiText

/**
 * apiValue does not always follow the constant name (CARTOON gives "karton", MOVIE_4K gives
 * "movie4k"), so read apiValue instead of deriving it from name.
 */
enum class HomeTab(private val zhLabel: String, private val ugLabel: String, val apiValue: String) {
    HOME("推荐", "تەۋسىيە", "home"),
    MOVIE("电影", "كىنو", "movie"),
    TV("电视剧", "تېلېۋىزىيە تىياتىرى", "tv"),
    CARTOON("动漫", "كارتون", "karton"),
    CHILDREN("少儿", "بالىلار", "children"),
    AUDIOBOOK("有声读物", "ئاۋازلىق كىتاب", "audiobook"),
    MOVIE_4K("4K HDR", "4K HDR", "movie4k"),
    CHANNEL("频道", "قانال", "channel"),
    FREE("免费", "ھەقسىز", "free");

    fun label(): String = UiText.t(zhLabel, ugLabel)
}
