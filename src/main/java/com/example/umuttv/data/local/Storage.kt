/*
 * Minimal key-value contract that LocalStore writes through, implemented by its MMKV and
 * SharedPreferences adapters.
 */
package com.example.umuttv.data.local

internal interface Storage {
    fun putString(key: String, value: String)
    fun putInt(key: String, value: Int)
    fun getString(key: String, defaultValue: String): String
    fun getInt(key: String, defaultValue: Int): Int
    fun remove(vararg keys: String)
}
