package com.example.umuttv

import android.app.Application
import com.example.umuttv.common.DeviceProfile
import com.example.umuttv.common.TvFonts
import com.example.umuttv.common.TvImageLoader
import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.diagnostics.Diagnostics
import com.tencent.mmkv.MMKV

class UmutApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Diagnostics.initialize(this)
        DeviceProfile.initialize(this)
        // MMKV's native library may be absent; LocalStore then falls back to SharedPreferences.
        runCatching { MMKV.initialize(this) }
        LocalStore.initialize(this, DeviceProfile.getCurrent().useMmkv)
        TvFonts.initialize(this)
        TvImageLoader.initialize(this)
    }
}
