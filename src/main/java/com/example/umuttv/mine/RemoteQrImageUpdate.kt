/*
 * Fetches a QR bitmap on the IO dispatcher and applies the bitmap or an error only while that URL
 * is still the activity's active QR content.
 */
package com.example.umuttv.mine

import android.graphics.Color
import com.example.umuttv.common.UiText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads remote QR image content and shows an error message when loading fails. */
internal class RemoteQrImageUpdate(private val activity: LoginActivity, private val url: String) {
    suspend fun run() {
        runCatching { withContext(Dispatchers.IO) { QrImageLoader.load(url) } }
            .onSuccess { bitmap ->
                if (activity.activeQrContent != url) return
                activity.failedQrContent = ""
                activity.showQrPanelImage()
                activity.qrImage.setImageBitmap(bitmap)
            }
            .onFailure {
                if (activity.activeQrContent != url) return
                // Recording the URL lets LoginStateCollector re-show its invalid-image message on
                // later emissions of the same code.
                activity.failedQrContent = url
                activity.qrImage.setImageDrawable(null)
                activity.showQrPanelMessage(UiText.t("二维码生成异常\n请刷新重试", "QR ھاسىل قىلىشتا خاتالىق\nقايتا يېڭىلاڭ"))
                activity.messageText.text = UiText.t("服务器二维码异常，需要检查微信 access_token", "مۇلازىمېتىر QR ھاسىل قىلىشتا خاتالىق بار")
                activity.messageText.setTextColor(Color.parseColor("#D36B6B"))
                activity.applyLanguageFont(activity.messageText, true)
            }
    }
}
