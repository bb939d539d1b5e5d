package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * The classification filter lists; a missing list stays empty.
 */
data class ClassTypeData(
    @SerializedName("categories") val categories: List<ClassOptionItem> = emptyList(),
    @SerializedName("areas") val areas: List<ClassOptionItem> = emptyList(),
    @SerializedName("years") val years: List<ClassOptionItem> = emptyList(),
    @SerializedName("ages") val ages: List<ClassOptionItem> = emptyList(),
)
