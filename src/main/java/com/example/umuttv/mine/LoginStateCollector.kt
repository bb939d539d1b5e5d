/*
 * Renders each emitted login state directly onto a LoginActivity's fields and views. The QR panel
 * follows a priority: loading, then expiry, then newly seen content, then previously failed
 * content. activeQrContent and failedQrContent, shared with RemoteQrImageUpdate, remember what was
 * shown or failed, so repeated emissions leave the panel alone. A logged-in state ends the
 * activity after all other updates.
 */
package com.example.umuttv.mine

import android.view.View
import android.widget.Toast
import com.example.umuttv.common.UiText
import android.graphics.Color
import kotlinx.coroutines.flow.FlowCollector

internal class LoginStateCollector(private val activity: LoginActivity) : FlowCollector<LoginUiState> {
    override suspend fun emit(value: LoginUiState) {
            activity.progress.visibility = if (value.loading) View.VISIBLE else View.GONE
            val qr = value.qrCode
            when {
                value.loading -> {
                    activity.activeQrContent = ""
                    activity.failedQrContent = ""
                    activity.qrImage.setImageDrawable(null)
                    activity.showQrPanelMessage(UiText.t("加载中...", "يۈكلىنىۋاتىدۇ..."))
                }
                value.expired -> {
                    activity.activeQrContent = ""
                    activity.failedQrContent = ""
                    activity.qrImage.setImageDrawable(null)
                    activity.showQrPanelMessage(UiText.t("二维码已过期\n请刷新后重新扫码", "QR كودنىڭ ۋاقتى ئۆتتى\nيېڭىلاپ قايتا سىكاننېرلاڭ"))
                }
                // Only content that differs from what is already shown is reloaded, so repeated
                // emissions of the same code don't rebuild or refetch the image.
                qr != null && qr.qrcode != activity.activeQrContent -> {
                    activity.activeQrContent = qr.qrcode
                    activity.failedQrContent = ""
                    activity.qrImage.setImageDrawable(null)
                    activity.showQrPanelMessage(UiText.t("二维码加载中...", "QR رەسىمى يۈكلىنىۋاتىدۇ..."))
                    // Blank content is recorded as failed, so a later emission with the same blank
                    // code falls to the failed-content branch and shows its message.
                    if (qr.qrcode.isBlank()) {
                        activity.failedQrContent = qr.qrcode
                        activity.showQrPanelMessage(UiText.t("二维码内容为空", "QR كود مەزمۇنى بوش"))
                    } else if (qr.qrcode.startsWith("http", ignoreCase = true)) {
                        activity.loadRemoteQrImage(qr.qrcode)
                    } else {
                        activity.showQrPanelImage()
                        // Non-URL content is encoded into a QR bitmap locally.
                        activity.qrImage.setImageBitmap(QrCodeBitmap.create(qr.qrcode, 360))
                    }
                }
                // Reached when the shown content already failed, for example after a failed remote
                // fetch; the error is re-shown on each such emission.
                qr != null && activity.failedQrContent == qr.qrcode -> {
                    activity.showQrPanelMessage(UiText.t("二维码图片无效\n请刷新重试", "QR رەسىمى ئىناۋەتسىز\nقايتا يېڭىلاڭ"))
                }
            }
            activity.updateMessage(value)
            // The old flag is kept so the reset below runs once, on the false-to-true transition,
            // not on every waiting emission.
            val wasWaitingForPhoneCode = activity.waitingForPhoneCode
            activity.waitingForPhoneCode = value.waitingForPhoneCode
            activity.phoneCodeCountdown = value.phoneCodeCountdown
            if (!wasWaitingForPhoneCode && activity.waitingForPhoneCode) {
                // On entering phone-code mode, clear stale input and focus the first key.
                activity.codeInput.clear()
                activity.autoLoginCode = ""
                activity.keyButtons.firstOrNull()?.requestFocus()
            }
            // These views are lateinit and may not be set yet.
            val phoneMessageText = try { activity.phoneMessageText } catch (e: UninitializedPropertyAccessException) { null }
            phoneMessageText?.let { messageText ->
                messageText.text = value.phoneMessage
                messageText.setTextColor(if (value.phoneBusy) 0xFF21E875.toInt() else Color.parseColor("#E0E0E0"))
                activity.applyLanguageFont(messageText, true)
            }
            val getCodeButton = try { activity.getCodeButton } catch (e: UninitializedPropertyAccessException) { null }
            getCodeButton?.let { button ->
                button.isEnabled = !(value.phoneBusy || activity.waitingForPhoneCode && activity.phoneCodeCountdown > 0)
                activity.refreshPhoneInput()
            }
            if (value.loggedIn) {
                Toast.makeText(activity, UiText.t("登录成功", "كىرىش مۇۋەپپەقىيەتلىك"), Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
}
