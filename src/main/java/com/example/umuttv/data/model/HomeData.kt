/*
 * Holds the home screen payload as a Gson-mapped model, with each JSON array key becoming one
 * typed list. Every section defaults to an empty list, so callers can iterate any section without
 * a null check when its key is absent.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor that Gson
 * calls before filling fields, and keys missing from the JSON keep their defaults. Most sections
 * share HomeVideoItem, while history, star and sahipa each use their own item type.
 */
data class HomeData(
    @SerializedName("top_v")
    val topV: List<HomeVideoItem> = emptyList(),
    @SerializedName("hot")
    val hot: List<HomeVideoItem> = emptyList(),
    @SerializedName("newtv")
    val newTv: List<HomeVideoItem> = emptyList(),
    @SerializedName("update")
    val update: List<HomeVideoItem> = emptyList(),
    @SerializedName("future")
    val future: List<HomeVideoItem> = emptyList(),
    @SerializedName("history")
    val history: List<HomeHistoryItem> = emptyList(),
    @SerializedName("romance")
    val romance: List<HomeVideoItem> = emptyList(),
    @SerializedName("action")
    val action: List<HomeVideoItem> = emptyList(),
    @SerializedName("science")
    val science: List<HomeVideoItem> = emptyList(),
    @SerializedName("horror")
    val horror: List<HomeVideoItem> = emptyList(),
    @SerializedName("chinese_cinema")
    val chineseCinema: List<HomeVideoItem> = emptyList(),
    @SerializedName("indian_movies")
    val indianMovies: List<HomeVideoItem> = emptyList(),
    @SerializedName("korean_movie")
    val koreanMovie: List<HomeVideoItem> = emptyList(),
    @SerializedName("american_movies")
    val americanMovies: List<HomeVideoItem> = emptyList(),
    @SerializedName("anime")
    val anime: List<HomeVideoItem> = emptyList(),
    @SerializedName("chinese_animation")
    val chineseAnimation: List<HomeVideoItem> = emptyList(),
    @SerializedName("movie_list")
    val movieList: List<HomeVideoItem> = emptyList(),
    @SerializedName("star")
    val star: List<HomeStarItem> = emptyList(),
    @SerializedName("sahipa")
    val sahipa: List<HomeSahipaItem> = emptyList()
)
