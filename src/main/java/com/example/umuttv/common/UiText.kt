/*
 * Picks Chinese or Uyghur UI strings from the language stored in LocalStore, read again on every
 * call.
 */
package com.example.umuttv.common

import com.example.umuttv.data.local.LocalStore

object UiText {
    const val LANG_ZH = "zh"
    const val LANG_UG = "ug"

    fun isUyghur(): Boolean = LocalStore.getLanguage() == LANG_UG

    /**
     * Any stored value other than ug yields the Chinese text.
     */
    fun t(zh: String, ug: String): String = if (isUyghur()) ug else zh

    fun languageName(language: String = LocalStore.getLanguage()): String {
        return if (language == LANG_UG) "ئۇيغۇرچە" else "中文"
    }

    fun mineOrLogin(): String = if (LocalStore.isLoggedIn()) t("我的", "مېنىڭ") else t("登录", "كىرىش")
}
