/*
 * Shows a loading view while SplashViewModel loads the device config, then routes once. The first
 * state with done set either leads to an update dialog or goes straight to MainActivity. The
 * collector is registered before viewModel.start(). onResume passes control back to AppUpdater
 * after the install-permission screen.
 */
package com.example.umuttv.splash

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.umuttv.common.UmutLoadingView
import com.example.umuttv.data.model.DevConfigData
import com.example.umuttv.home.MainActivity
import com.example.umuttv.update.AppUpdater
import kotlinx.coroutines.launch

/**
 * Launcher: loads the device config, offers an update when there is one, then opens the home.
 */
class SplashActivity : AppCompatActivity() {
    private val viewModel: SplashViewModel by viewModels()
    private val updater by lazy { AppUpdater(this) }
    /**
     * Set before route, so a repeated done state, or collection starting again after STARTED,
     * never opens the dialog or the home twice.
     */
    private var routed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(UmutLoadingView(this))
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    if (state.done && !routed) {
                        routed = true
                        route(state.devConfig)
                    }
                }
            }
        }
        viewModel.start()
    }

    override fun onResume() {
        super.onResume()
        // Back from the install-permission screen: the download starts if it was granted.
        updater.retryPendingInstallPermission()
    }

    private fun route(config: DevConfigData?) {
        if (config != null && updater.isUpdateAvailable(config)) {
            // A config with isMustUpdate equal to 1 offers no skip. openHome is handed to the
            // dialog as its way on.
            updater.showUpdateDialog(config, allowSkip = config.isMustUpdate != 1) { openHome() }
        } else {
            openHome()
        }
    }

    private fun openHome() {
        startActivity(MainActivity.createIntent(this))
        // Finishing takes the splash off the back stack, so Back from the home does not land here.
        finish()
    }
}
