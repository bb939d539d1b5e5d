package com.example.umuttv.common

/**
 * A null receiver gives an empty string.
 */
fun String?.safeText(): String = this ?: ""

/**
 * A null receiver gives an empty list. A non-null list is returned as is.
 */
fun <T> List<T>?.safeList(): List<T> = this ?: emptyList()
