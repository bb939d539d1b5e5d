/*
 * Wraps the account API calls behind the profile screen: reading and clearing the stored user,
 * refreshing the profile, QR code login and phone code login. Each successful login or refresh is
 * turned into a UserSession and written to LocalStore, which is the shared state the other calls
 * read from. Failed responses become an IllegalStateException. It carries the server's message, or
 * a localized fallback from UiText.t when that message is blank.
 */
package com.example.umuttv.mine

import com.example.umuttv.common.UiText
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.data.local.UserSession
import com.example.umuttv.data.model.QrCodeData
import com.example.umuttv.data.model.UserInfo
import com.example.umuttv.data.net.ApiClient

class MineRepository {

    fun getLocalUser(): UserSession = LocalStore.getUser()

    fun logout() {
        LocalStore.clearUser()
    }

    /**
     * Returns the stored session unchanged when the stored token is blank or the response has no
     * info. Otherwise it saves a new session, keeping the old token if the response sends a blank
     * one.
     */
    suspend fun refreshUser(): UserSession {
        val token = LocalStore.token()
        if (token.isBlank()) return LocalStore.getUser()
        val response = ApiClient.api.getUserInfo(token)
        val info = response.data?.info ?: return LocalStore.getUser()
        return toSession(
            info = info,
            token = response.token.ifBlank { token }
        ).also(LocalStore::saveUser)
    }

    suspend fun generateQrCode(): QrCodeData {
        val response = ApiClient.api.generateQrCode()
        return response.data ?: throw IllegalStateException(
            response.msg.ifBlank { UiText.t("二维码数据为空", "QR كود سانلىق مەلۇماتى يوق") }
        )
    }

    suspend fun checkQrCode(key: String): LoginCheckResult {
        val response = ApiClient.api.checkQrCodeStatus(key)
        // The top-level status wins over data.status. A missing status becomes 0, which the check
        // below treats as still waiting.
        val status = response.status ?: response.data?.status ?: 0
        val message = response.message.ifBlank { response.msg.ifBlank { response.data?.message.orEmpty() } }
        val token = response.token.ifBlank { response.data?.token.orEmpty() }
        val user = response.user ?: response.data?.user

        // Success needs both status 1 and a token. Status 1 with an empty token takes the waiting
        // branch and saves nothing.
        return if (status == 1 && token.isNotBlank()) {
            val session = if (user != null) {
                toSession(info = user, token = token)
            } else {
                UserSession(token = token)
            }
            LocalStore.saveUser(session)
            LoginCheckResult(
                status = status,
                message = message.ifBlank { UiText.t("登录成功", "كىرىش مۇۋەپپەقىيەتلىك") },
                session = session
            )
        } else {
            LoginCheckResult(
                status = status,
                message = message.ifBlank { UiText.t("等待登录", "كىرىشنى كۈتۈۋاتىدۇ") }
            )
        }
    }

    suspend fun getPhoneCode(phone: String): String {
        val response = ApiClient.api.getPhoneCode(phone)
        // Any code other than 1 counts as a failure.
        if (response.code != 1) {
            throw IllegalStateException(response.message.ifBlank { response.msg.ifBlank { UiText.t("验证码发送失败", "دەلىللەش كودى ئەۋەتىلمىدى") } })
        }
        return response.message.ifBlank { response.msg.ifBlank { UiText.t("验证码已发送", "دەلىللەش كودى ئەۋەتىلدى") } }
    }

    suspend fun loginByPhoneCode(phone: String, code: String): LoginCheckResult {
        val response = ApiClient.api.loginByPhoneCode(phone, code)
        val token = response.token.ifBlank { response.data?.token.orEmpty() }
        if (response.code != 1 || token.isBlank()) {
            throw IllegalStateException(
                response.message.ifBlank {
                    response.msg.ifBlank { UiText.t("手机号登录失败", "تېلېفون نومۇرى بىلەن كىرىش مەغلۇپ بولدى") }
                }
            )
        }
        // The uid falls back from the top-level id to data.uid, then to data.id. It is only used
        // when no user info came back.
        val uid = response.id.ifBlank { response.data?.uid.orEmpty().ifBlank { response.data?.id.orEmpty() } }
        val sessionFromResponse = if (response.user != null) {
            toSession(response.user, token)
        } else {
            response.data?.user?.let { toSession(it, token) } ?: UserSession(token = token, uid = uid, nickName = phone)
        }
        LocalStore.saveUser(sessionFromResponse)
        // refreshUser reads the token from LocalStore, so it must follow the save above. If it
        // throws, the session built from this response is returned.
        val enrichedSession = runCatching { refreshUser() }.getOrElse { sessionFromResponse }
        return LoginCheckResult(
            status = 1,
            message = response.message.ifBlank { response.msg.ifBlank { UiText.t("登录成功", "كىرىش مۇۋەپپەقىيەتلىك") } },
            session = enrichedSession
        )
    }

    /**
     * Copies the display values of info into a session carrying the given token.
     */
    private fun toSession(info: UserInfo, token: String): UserSession {
        return UserSession(
            token = token,
            uid = info.displayUid(),
            nickName = info.displayName(),
            avatar = info.displayAvatar(),
            vipLevel = info.displayVipLevel(),
            vipExpire = info.displayVipExpire(),
            credit = info.credit
        )
    }
}
