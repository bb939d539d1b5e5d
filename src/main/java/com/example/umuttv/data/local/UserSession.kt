/*
 * Holds one user's session in the form LocalStore stores it, and derives login and VIP status from
 * those fields.
 */
package com.example.umuttv.data.local

import java.text.SimpleDateFormat
import java.util.Locale

data class UserSession(
    val token: String         = "",
    val uid: String           = "",
    val nickName: String      = "",
    val avatar: String        = "",
    val vipLevel: Int         = 0,
    val vipExpire: String     = "",
    val credit: String        = "",
) {
    val isLogin: Boolean get() = token.isNotBlank()
    val isVip: Boolean get() = vipLevel > 0 && !isVipExpired()

    private fun isVipExpired(): Boolean {
        // A blank or unparseable expiry counts as not expired, so any positive vipLevel then means
        // VIP.
        if (vipExpire.isBlank()) return false
        val expireSeconds = parseExpireSeconds(vipExpire) ?: return false
        return expireSeconds <= System.currentTimeMillis() / 1000L
    }

    private fun parseExpireSeconds(value: String): Long? {
        val text = value.trim()
        // All-digit values above ten billion are read as milliseconds, so 1700000000000 becomes
        // 1700000000 seconds. Smaller numbers are taken as seconds.
        text.toLongOrNull()?.let { return if (it > 10_000_000_000L) it / 1000L else it }
        val pattern = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
        // Tries the full timestamp pattern first, then the date-only one, both in the default time
        // zone. If neither parses, the result is null.
        return pattern.firstNotNullOfOrNull { format ->
            runCatching { SimpleDateFormat(format, Locale.CHINA).parse(text)?.time?.div(1000L) }.getOrNull()
        }
    }
}
