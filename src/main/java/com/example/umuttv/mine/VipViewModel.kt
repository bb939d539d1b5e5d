/*
 * Drives the VIP purchase screen: load fetches the packages, then requests payment data for the
 * selected one, and changing the package or pay type clears the old payment data and requests
 * again. Each successful answer starts polling its order every three seconds until the order
 * reports paid, when the user is refreshed and paid is set. Only one poll runs at a time, and a
 * request counter drops stale payment answers.
 */
package com.example.umuttv.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VipViewModel : ViewModel() {
    private val repository = VipRepository()
    private val _state = MutableStateFlow(VipUiState())
    val state: StateFlow<VipUiState> = _state.asStateFlow()

    private var orderJob: Job? = null
    /** Counts the pay requests; an answer applies only while its request is still the latest. */
    private var latestPayRequest = 0

    fun load() {
        // Replaces the whole state, so selection and pay type return to their defaults.
        _state.value = VipUiState(loading = true)
        viewModelScope.launch {
            runCatching { repository.getVipList() }
                .onSuccess { list ->
                    _state.value = VipUiState(loading = false, packages = list)
                    if (list.isNotEmpty()) loadPayQr()
                }
                .onFailure { _state.value = VipUiState(loading = false, error = it.message.orEmpty()) }
        }
    }

    fun selectPackage(index: Int) {
        // Out-of-range indexes are ignored, leaving the current QR and polling in place.
        if (index !in _state.value.packages.indices) return
        _state.value = _state.value.copy(selectedIndex = index, payData = null, paid = false)
        loadPayQr()
    }

    fun switchPayType(payType: Int) {
        if (payType !in 1..2) return
        _state.value = _state.value.copy(payType = payType, payData = null, paid = false)
        loadPayQr()
    }

    private fun loadPayQr() {
        val pkg = _state.value.selectedPackage ?: return
        // Stops polling the previous order before a new one is requested.
        orderJob?.cancel()
        _state.value = _state.value.copy(loadingQr = true, error = "")
        // E.g. two quick switches issue requests 1 and 2; if answer 1 arrives last, it is dropped.
        val request = ++latestPayRequest
        viewModelScope.launch {
            runCatching { repository.switchPay(pkg.id, _state.value.payType) }
                .also { if (request != latestPayRequest) return@launch }
                .onSuccess { data ->
                    _state.value = _state.value.copy(loadingQr = false, payData = data)
                    startOrderPolling(data.orderSn)
                }
                .onFailure { _state.value = _state.value.copy(loadingQr = false, error = it.message.orEmpty()) }
        }
    }

    /** 轮询订单状态，支付成功后刷新用户信息 */
    private fun startOrderPolling(orderSn: String) {
        if (orderSn.isBlank()) return
        orderJob?.cancel()
        orderJob = viewModelScope.launch {
            // 每 3 秒查询一次，支付成功后取消自身以结束轮询
            while (true) {
                delay(3000)
                // A failed check is skipped and retried after the next delay.
                val res = runCatching { repository.checkOrder(orderSn) }.getOrNull() ?: continue
                if (res.payStatus == 1) {
                    runCatching { repository.refreshUserAfterPay() }
                    _state.value = _state.value.copy(paid = true)
                    // Cancels this same job, ending the loop at the next delay.
                    orderJob?.cancel()
                }
            }
        }
    }

    override fun onCleared() {
        orderJob?.cancel()
        super.onCleared()
    }
}
