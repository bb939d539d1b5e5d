/*
 * Keeps the language choice, the logged-in user's session fields and string cache entries in one
 * key-value backend chosen at startup. initialize must run first: it opens MMKV when asked to, and
 * falls back to the app's private SharedPreferences file if that throws. Every other method goes
 * through store(), which throws until initialize has run. The session is spread over seven keys
 * that saveUser writes and getUser reads back, with empty-string or zero defaults.
 */
package com.example.umuttv.data.local

import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

/**
 * 轻量键值存储门面：优先使用 MMKV，打开失败时退回 SharedPreferences。
 */
object LocalStore {
    private const val PREF_NAME = "umut_tv_local"
    private const val KEY_LANG  = "lang"
    private const val KEY_TOKEN = "user_token"
    private const val KEY_UID = "user_uid"
    private const val KEY_NICK_NAME = "user_nick_name"
    private const val KEY_AVATAR = "user_avatar"
    private const val KEY_VIP_LEVEL = "user_vip_level"
    private const val KEY_VIP_EXPIRE = "user_vip_expire"
    private const val KEY_CREDIT = "user_credit"

    /**
     * Null until initialize runs, and replaced if it runs again. MMKV and SharedPreferences are
     * separate stores, so values written under one backend are not read under the other.
     */
    private var storage: Storage? = null

    fun initialize(context: Context, preferMmkv: Boolean) {
        storage = if (preferMmkv) {
            try {
                MmkvStorage(MMKV.defaultMMKV())
            } catch (_: Throwable) {
                SharedPreferencesStorage(
                    context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE),
                )
            }
        } else {
            SharedPreferencesStorage(
                context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE),
            )
        }
    }

    fun setLanguage(language: String) { store().putString(KEY_LANG, language) }

    /**
     * Returns "zh" unless a language was saved or the caller passes another default.
     */
    fun getLanguage(defaultValue: String = "zh"): String =
        store().getString(KEY_LANG, defaultValue)

    /**
     * Each field is its own write, and vipLevel is the only Int.
     */
    fun saveUser(session: UserSession) {
        store().putString(KEY_TOKEN, session.token)
        store().putString(KEY_UID, session.uid)
        store().putString(KEY_NICK_NAME, session.nickName)
        store().putString(KEY_AVATAR, session.avatar)
        store().putInt(KEY_VIP_LEVEL, session.vipLevel)
        store().putString(KEY_VIP_EXPIRE, session.vipExpire)
        store().putString(KEY_CREDIT, session.credit)
    }

    fun getUser(): UserSession = UserSession(
        token     = store().getString(KEY_TOKEN, ""),
        uid       = store().getString(KEY_UID, ""),
        nickName  = store().getString(KEY_NICK_NAME, ""),
        avatar    = store().getString(KEY_AVATAR, ""),
        vipLevel  = store().getInt(KEY_VIP_LEVEL, 0),
        vipExpire = store().getString(KEY_VIP_EXPIRE, ""),
        credit    = store().getString(KEY_CREDIT, ""),
    )

    fun token(): String = getUser().token

    /**
     * A token made only of spaces counts as logged out.
     */
    fun isLoggedIn(): Boolean = token().isNotBlank()

    /**
     * Removes only the session keys, so the language and cache entries survive logout.
     */
    fun clearUser() {
        store().remove(
            KEY_TOKEN,
            KEY_UID,
            KEY_NICK_NAME,
            KEY_AVATAR,
            KEY_VIP_LEVEL,
            KEY_VIP_EXPIRE,
            KEY_CREDIT,
        )
    }

    /**
     * The cache_ prefix keeps cache keys apart from the session and language keys. getCache
     * returns an empty string both for a missing entry and for an empty one.
     */
    fun putCache(key: String, value: String) {
        store().putString("cache_$key", value)
    }

    fun getCache(key: String): String {
        return store().getString("cache_$key", "")
    }

    fun removeCache(key: String) {
        store().remove("cache_$key")
    }

    /**
     * error() throws IllegalStateException when initialize has not run.
     */
    private fun store(): Storage = storage
        ?: error("LocalStore is not initialized")
}
