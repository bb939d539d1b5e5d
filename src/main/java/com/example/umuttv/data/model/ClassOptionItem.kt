package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName

/**
 * One filter choice: its id, and its Chinese and Uyghur names.
 */
data class ClassOptionItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("name_wi") val nameWi: String = "",
)
