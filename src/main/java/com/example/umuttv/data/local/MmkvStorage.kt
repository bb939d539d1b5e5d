/*
 * Adapts an MMKV instance to Storage for LocalStore. getString turns MMKV's nullable result into
 * the default, and remove passes the whole vararg array to MMKV in one call.
 */
package com.example.umuttv.data.local

import com.tencent.mmkv.MMKV

internal class MmkvStorage(private val kv: MMKV) : Storage {
    override fun putString(key: String, value: String) { kv.encode(key, value) }
    override fun putInt(key: String, value: Int) { kv.encode(key, value) }
    override fun getString(key: String, defaultValue: String): String =
        kv.decodeString(key, defaultValue) ?: defaultValue
    override fun getInt(key: String, defaultValue: Int): Int = kv.decodeInt(key, defaultValue)
    override fun remove(vararg keys: String) { kv.removeValuesForKeys(keys) }
}
