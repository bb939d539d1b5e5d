package com.example.umuttv.common

/**
 * A null receiver gives an empty string.
 */
fun String?.safeText(): String = this ?: ""

/**
 * A null receiver gives an empty list. A non-null list is returned as is.
 */
fun <T> List<T>?.safeList(): List<T> = this ?: emptyList()

/** Plain form of String?.safeText, for callers that pass the value. */
@JvmName("safeTextOf")
fun safeText(value: String?): String = value.safeText()

/** Plain form of List?.safeList, for callers that pass the list. */
@JvmName("safeListOf")
fun <T> safeList(value: List<T>?): List<T> = value.safeList()
