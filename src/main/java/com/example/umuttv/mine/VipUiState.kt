/*
 * Immutable snapshot of the VIP purchase screen, replaced whole or by copy in the view model; the
 * getters pick the chosen package and the QR text from it.
 */
package com.example.umuttv.mine

import com.example.umuttv.data.model.VipItem
import com.example.umuttv.data.model.VipPayData

data class VipUiState(
    val loading: Boolean = true,
    val packages: List<VipItem> = emptyList(),
    val selectedIndex: Int = 0,
    val payType: Int = 1,
    val payData: VipPayData? = null,
    val loadingQr: Boolean = false,
    val paid: Boolean = false,
    val error: String = "",
) {
    /**
     * Null while the list is empty, as during loading.
     */
    val selectedPackage: VipItem? get() = packages.getOrNull(selectedIndex)
    /** 当前展示的二维码内容（payType 为 1 时取 codeUrl，否则取 qrCode） */
    val qrContent: String
        get() = if (payType == 1) payData?.codeUrl.orEmpty() else payData?.qrCode.orEmpty()
}
