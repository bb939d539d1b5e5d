package com.example.umuttv.mine

import com.example.umuttv.common.UiText
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.local.UserSession
import com.example.umuttv.data.model.VipItem
import com.example.umuttv.data.model.VipOrderData
import com.example.umuttv.data.model.VipPayData
import com.example.umuttv.data.net.ApiClient

class VipRepository {
    suspend fun getVipList(): List<VipItem> {
        val response = ApiClient.api.getVipList()
        if (response.code != 1) {
            throw IllegalStateException(response.msg.ifBlank { UiText.t("会员套餐加载失败", "VIP بولىقىنى يۈكلەش مەغلۇپ بولدى") })
        }
        return response.data?.list.orEmpty()
    }

    /** Creates an order for the package and pay type; its QR texts and order number come back. */
    suspend fun switchPay(id: Int, payType: Int): VipPayData {
        val response = ApiClient.api.switchVipPay(id, payType, LocalStore.token())
        if (response.code != 1 || response.data == null) {
            throw IllegalStateException(response.msg.ifBlank { UiText.t("支付二维码加载失败", "تۆلەش QR كودىنى يۈكلەش مەغلۇپ بولدى") })
        }
        return response.data
    }

    /** Null when the server does not know the order yet; the caller asks again later. */
    suspend fun checkOrder(orderSn: String): VipOrderData? {
        val response = ApiClient.api.checkVipOrder(orderSn, LocalStore.token())
        return if (response.code == 1) response.data else null
    }

    suspend fun refreshUserAfterPay(): UserSession = MineRepository().refreshUser()
}
