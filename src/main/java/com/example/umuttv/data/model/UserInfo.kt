/*
 * Gson fills this user profile, which holds several overlapping keys for the same fact, and the
 * display methods resolve each fact by taking the first non-blank or positive value in a fixed
 * order.
 */
package com.example.umuttv.data.model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class UserInfo(
    @SerializedName("id") val id: String = "",
    @SerializedName("uid") val uid: String = "",
    @SerializedName("phone") val phone: String = "",
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("nickName") val nickName: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("headimg") val headimg: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("vip") val vip: Int = 0,
    @SerializedName("vipLevel") val vipLevel: Int = 0,
    @SerializedName("is_vip") val isVip: Int = 0,
    @SerializedName("vip_end") val vipEnd: String = "",
    @SerializedName("vip_end_") val vipEndTime: Long = 0,
    @SerializedName("vipExpire") val vipExpire: String = "",
    @SerializedName("vip_day") val vipDay: Int = 0,
    @SerializedName("credit") val credit: String = ""
) {
    fun displayUid(): String = uid.ifBlank { id }

    /**
     * Checks nickName, nickname, name, then phone; if all are blank, the result is empty.
     */
    fun displayName(): String = nickName.ifBlank {
        nickname.ifBlank { name.ifBlank { phone } }
    }

    fun displayAvatar(): String = avatar.ifBlank { headimg }

    /**
     * Explicit level fields win in this order, and a level of 1 is inferred only when all three
     * are zero or negative.
     */
    fun displayVipLevel(): Int {
        if (vipLevel > 0) return vipLevel
        if (vip > 0) return vip
        if (isVip > 0) return isVip
        // vipEndTime is compared with the clock in seconds, so an end of 1700000000 beats a clock
        // reading of 1600000000.
        return if (vipDay > 0 || vipEndTime > System.currentTimeMillis() / 1000) 1 else 0
    }

    /**
     * vipEndTime is formatted only when both string forms are blank.
     */
    fun displayVipExpire(): String = vipExpire.ifBlank {
        vipEnd.ifBlank { formatVipEndTime() }
    }

    private fun formatVipEndTime(): String {
        // Zero or negative means no end time.
        if (vipEndTime <= 0L) return ""
        // Values up to 10^10 are taken as seconds, larger ones as milliseconds
        val millis = if (vipEndTime > 10_000_000_000L) vipEndTime else vipEndTime * 1000L
        // For example, 1700000000 seconds becomes 1700000000000 ms, formatted in the device's
        // default time zone.
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))
    }
}
