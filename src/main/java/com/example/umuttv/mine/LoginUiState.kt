/*
 * Immutable state for a login screen offering QR-code and phone-code login, with separate
 * countdowns and status text for each path.
 */
package com.example.umuttv.mine

import com.example.umuttv.common.UiText
import com.example.umuttv.data.model.QrCodeData

/**
 * Default values describe the screen before any QR code exists: loading is true and qrCode is
 * null.
 */
data class LoginUiState(
    val loading: Boolean = true,
    val qrCode: QrCodeData? = null,
    val message: String = UiText.t("正在生成登录二维码", "كىرىش QR كودى ھاسىل قىلىنىۋاتىدۇ"),
    val loggedIn: Boolean = false,
    val error: String = "",
    val qrCountdown: Int = 0,
    val expired: Boolean = false,
    val phoneBusy: Boolean = false,
    val phoneMessage: String = "",
    val waitingForPhoneCode: Boolean = false,
    val phoneCodeCountdown: Int = 0
)
