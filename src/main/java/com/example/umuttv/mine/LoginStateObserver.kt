package com.example.umuttv.mine

/** Observes ViewModel state and drives QR, phone-code, loading, and success UI updates. */
internal class LoginStateObserver(private val activity: LoginActivity) {
    /**
     * Suspends for as long as the state is collected; every emission goes through one
     * LoginStateCollector.
     */
    suspend fun observe() {
        activity.viewModel.state.collect(LoginStateCollector(activity))
    }
}
