/*
 * Drives the login screen: it shows a QR code that stays valid only for a limited time, and it
 * runs a phone number plus verification code login. Every result is published through one
 * StateFlow of LoginUiState. Loading a QR code starts two coroutines. A one-second countdown marks
 * the code expired, and a 2.5-second poll of MineRepository sets loggedIn once a session arrives.
 * The phone path validates input, sends a code, locks resends for 60 seconds with its own
 * countdown, then logs in. Every job is tracked in a field so that it can be cancelled on restart
 * or in onCleared.
 */
package com.example.umuttv.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.umuttv.common.UiText
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    private val repository = MineRepository()

    /**
     * Most updates copy the current value, so fields written by other running jobs survive.
     * loadQrCode is the exception: it replaces the state wholesale.
     */
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()
    /**
     * Each starter cancels the previous job of its kind before launching, so at most one job of
     * each kind is started through these methods.
     */
    private var pollingJob: Job? = null
    private var countdownJob: Job? = null
    private var phoneCodeCountdownJob: Job? = null

    fun loadQrCode() {
        pollingJob?.cancel()
        countdownJob?.cancel()
        // A fresh LoginUiState drops earlier messages, errors, the loggedIn flag and the phone
        // fields.
        _state.value = LoginUiState(loading = true)
        viewModelScope.launch {
            runCatching { repository.generateQrCode() }
                .onSuccess { qrCode ->
                    val countdown = remainingSeconds(qrCode.expiredAt)
                    _state.value = LoginUiState(
                        loading = false,
                        qrCode = qrCode,
                        message = UiText.t("请使用微信扫码登录", "WeChat ئارقىلىق QR كودنى سىكاننېرلاڭ"),
                        qrCountdown = countdown,
                        expired = countdown <= 0
                    )
                    // The countdown starts first. With zero seconds left it sets expired
                    // immediately, and the new poll then stops at its first check of expired.
                    startCountdown(countdown)
                    startPolling(qrCode.key)
                }
                .onFailure { error ->
                    _state.value = LoginUiState(
                        loading = false,
                        message = UiText.t("二维码生成失败", "QR كود ھاسىل قىلىش مەغلۇپ بولدى"),
                        error = error.message.orEmpty()
                    )
                }
        }
    }

    fun requestPhoneCode(phone: String) {
        if (phone.length != 11) {
            _state.value = _state.value.copy(phoneMessage = UiText.t("请输入11位手机号", "11 خانىلىق تېلېفون نومۇرى كىرگۈزۈڭ"))
            return
        }
        // A resend is refused while a countdown is running. For example, with 45 seconds left the
        // message reports 45 and no request is sent. At 0 the resend is allowed again.
        if (_state.value.waitingForPhoneCode && _state.value.phoneCodeCountdown > 0) {
            _state.value = _state.value.copy(
                phoneMessage = UiText.t("请${_state.value.phoneCodeCountdown}秒后重新获取", "${_state.value.phoneCodeCountdown} سېكۇنتتىن كېيىن قايتا ئېلىڭ")
            )
            return
        }
        // phoneBusy stays true until the request either succeeds or fails.
        _state.value = _state.value.copy(phoneBusy = true, phoneMessage = UiText.t("正在发送验证码", "دەلىللەش كودى ئەۋەتىلىۋاتىدۇ"))
        viewModelScope.launch {
            runCatching { repository.getPhoneCode(phone) }
                .onSuccess { message ->
                    _state.value = _state.value.copy(
                        phoneBusy = false,
                        phoneMessage = message.ifBlank { UiText.t("验证码已发送，请输入验证码", "دەلىللەش كودى ئەۋەتىلدى") },
                        waitingForPhoneCode = true,
                        phoneCodeCountdown = PHONE_CODE_SECONDS
                    )
                    // The state already holds 60, so the countdown's first write is 59, one second
                    // later.
                    startPhoneCodeCountdown(PHONE_CODE_SECONDS)
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(
                        phoneBusy = false,
                        phoneMessage = error.message.orEmpty().ifBlank { UiText.t("验证码发送失败", "دەلىللەش كودى ئەۋەتىلمىدى") }
                    )
                }
        }
    }

    fun loginByPhoneCode(phone: String, code: String) {
        if (phone.length != 11) {
            _state.value = _state.value.copy(phoneMessage = UiText.t("请输入11位手机号", "11 خانىلىق تېلېفون نومۇرى كىرگۈزۈڭ"))
            return
        }
        // Only a minimum length is checked here. A 6-digit code passes and a 3-digit code is
        // rejected.
        if (code.length < 4) {
            _state.value = _state.value.copy(phoneMessage = UiText.t("请输入验证码", "دەلىللەش كودىنى كىرگۈزۈڭ"))
            return
        }
        _state.value = _state.value.copy(phoneBusy = true, phoneMessage = UiText.t("正在登录", "كىرىۋاتىدۇ"))
        viewModelScope.launch {
            runCatching { repository.loginByPhoneCode(phone, code) }
                .onSuccess { data ->
                    phoneCodeCountdownJob?.cancel()
                    // loggedIn depends only on a non-null session. The repository's message is
                    // shown in both the QR and phone message fields.
                    _state.value = _state.value.copy(
                        message = data.message,
                        loggedIn = data.session != null,
                        error = "",
                        phoneBusy = false,
                        phoneMessage = data.message
                    )
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(
                        phoneBusy = false,
                        phoneMessage = error.message.orEmpty().ifBlank { UiText.t("手机号登录失败", "تېلېفون نومۇرى بىلەن كىرىش مەغلۇپ بولدى") }
                    )
                }
        }
    }

    private fun startPhoneCodeCountdown(initialSeconds: Int) {
        phoneCodeCountdownJob?.cancel()
        phoneCodeCountdownJob = viewModelScope.launch {
            var seconds = initialSeconds
            // The loop writes each value down to 0. That final 0 unblocks requestPhoneCode, and
            // waitingForPhoneCode stays true.
            while (isActive && seconds > 0) {
                delay(1_000)
                seconds -= 1
                _state.value = _state.value.copy(phoneCodeCountdown = seconds)
            }
        }
    }

    private fun startPolling(key: String) {
        if (key.isBlank()) return
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes before each check, so the first query runs 2.5 seconds after
                // polling starts.
                delay(2_500)
                if (_state.value.expired) break
                // A failed check records the error and keeps polling. Only expiry or cancellation
                // ends the loop.
                runCatching { repository.checkQrCode(key) }
                    .onSuccess { data ->
                        if (data.status == 1 && data.session != null) {
                            _state.value = _state.value.copy(
                                message = data.message.ifBlank { UiText.t("登录成功", "كىرىش مۇۋەپپەقىيەتلىك") },
                                loggedIn = true,
                                error = ""
                            )
                            // This cancels the job running this very code, so the loop exits at
                            // its next isActive check.
                            pollingJob?.cancel()
                        } else {
                            _state.value = _state.value.copy(
                                message = data.message.ifBlank { UiText.t("等待扫码确认", "QR كودنى جەزملەشنى كۈتۈۋاتىدۇ") }
                            )
                        }
                    }
                    .onFailure { error ->
                        _state.value = _state.value.copy(error = error.message.orEmpty())
                    }
            }
        }
    }

    private fun startCountdown(initialSeconds: Int) {
        countdownJob?.cancel()
        if (initialSeconds <= 0) {
            _state.value = _state.value.copy(
                message = UiText.t("二维码已过期，请刷新", "QR كودنىڭ ۋاقتى ئۆتتى، يېڭىلاڭ"),
                qrCountdown = 0,
                expired = true
            )
            pollingJob?.cancel()
            return
        }
        countdownJob = viewModelScope.launch {
            var seconds = initialSeconds
            while (isActive && seconds > 0) {
                delay(1_000)
                seconds -= 1
                _state.value = _state.value.copy(qrCountdown = seconds)
            }
            // This is skipped when the job was cancelled, for example by loadQrCode restarting, so
            // an old countdown never marks a new code expired.
            if (isActive) {
                _state.value = _state.value.copy(
                    message = UiText.t("二维码已过期，请刷新", "QR كودنىڭ ۋاقتى ئۆتتى، يېڭىلاڭ"),
                    qrCountdown = 0,
                    expired = true
                )
                pollingJob?.cancel()
            }
        }
    }

    // expiredAt is compared in epoch seconds; non-positive values fall back to the default lifetime.
    private fun remainingSeconds(expiredAt: Long): Int {
        // Example: expiredAt 0 gives 120. A time 90 seconds ahead gives 90. A past time clamps to
        // 0, and a time an hour ahead clamps to 600.
        if (expiredAt <= 0L) return DEFAULT_QR_SECONDS
        val nowSeconds = System.currentTimeMillis() / 1000L
        val remaining = (expiredAt - nowSeconds).toInt()
        return remaining.coerceIn(0, MAX_REASONABLE_QR_SECONDS)
    }

    /**
     * All three jobs are cancelled before the superclass cleanup runs.
     */
    override fun onCleared() {
        pollingJob?.cancel()
        countdownJob?.cancel()
        phoneCodeCountdownJob?.cancel()
        super.onCleared()
    }

    /**
     * All three durations are in seconds.
     */
    companion object {
        private const val DEFAULT_QR_SECONDS = 120
        private const val MAX_REASONABLE_QR_SECONDS = 600
        private const val PHONE_CODE_SECONDS = 60
    }
}
