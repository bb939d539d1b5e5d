/*
 * Sorts the device into a LOW, STANDARD or HIGH tier from low-RAM status, per-app memory class,
 * total RAM, SDK level and 64-bit support, then fixes cache sizes, timeouts, prefetch counts and
 * feature flags for that tier. Readers take the whole RuntimeConfig from getCurrent(). Until
 * initialize() runs, they get a STANDARD default whose API timeouts (25/35 s) differ from the
 * STANDARD tier's (20/30 s) and whose total memory is 0. Each initialize() call builds a fresh
 * config and swaps it in as one object.
 */
package com.example.umuttv.common

import android.app.ActivityManager
import android.content.Context
import android.os.Build

object DeviceProfile {
    enum class PerformanceMode { LOW, STANDARD, HIGH }

    data class RuntimeConfig(
        val mode: PerformanceMode,
        val sdkInt: Int,
        val primaryAbi: String,
        val is64Bit: Boolean,
        val totalMemoryMb: Long,
        val memoryClassMb: Int,
        val isLowRamDevice: Boolean,
        val imageCacheMb: Long,
        val imageConnectTimeoutSec: Long,
        val imageReadTimeoutSec: Long,
        val apiConnectTimeoutSec: Long,
        val apiReadTimeoutSec: Long,
        val heroPrefetchCount: Int,
        val posterPrefetchCount: Int,
        val useMmkv: Boolean,
        val cacheVideoWhilePlaying: Boolean,
        val preferHighQuality: Boolean
    ) {
        val isLowMode: Boolean get() = mode == PerformanceMode.LOW

        /**
         * Reports only the detection inputs and the chosen tier, not the tuning values.
         */
        fun getSummary(): String {
            return "mode=$mode sdk=$sdkInt abi=$primaryAbi memory=${totalMemoryMb}MB class=${memoryClassMb}MB lowRam=$isLowRamDevice"
        }
    }

    /**
     * Volatile so a config swapped in by initialize() on one thread is seen by readers on others;
     * it is only replaced whole, never changed in place.
     */
    @Volatile
    private var current = RuntimeConfig(
        mode = PerformanceMode.STANDARD,
        sdkInt = Build.VERSION.SDK_INT,
        primaryAbi = primaryAbi(),
        is64Bit = is64BitDevice(),
        totalMemoryMb = 0L,
        memoryClassMb = 128,
        isLowRamDevice = false,
        imageCacheMb = 64L,
        imageConnectTimeoutSec = 7L,
        imageReadTimeoutSec = 12L,
        apiConnectTimeoutSec = 25L,
        apiReadTimeoutSec = 35L,
        heroPrefetchCount = 4,
        posterPrefetchCount = 18,
        useMmkv = true,
        cacheVideoWhilePlaying = false,
        preferHighQuality = false
    )

    fun getCurrent(): RuntimeConfig = current

    fun initialize(context: Context) {
        // The safe cast gives null when the service is missing, so every value below falls back to
        // a default.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // A failure is swallowed and memoryInfo keeps totalMem 0, which is then treated as unknown
        // memory.
        runCatching { activityManager?.getMemoryInfo(memoryInfo) }

        // Whole-MiB division, e.g. 4294967296 bytes gives 4096.
        val totalMemoryMb = if (memoryInfo.totalMem > 0L) memoryInfo.totalMem / 1024L / 1024L else 0L
        // The 128 fallback alone satisfies the LOW rule below, so a missing ActivityManager always
        // yields LOW.
        val memoryClass = activityManager?.memoryClass ?: 128
        val lowRam = activityManager?.isLowRamDevice == true
        val abi = primaryAbi()
        val is64Bit = is64BitDevice()
        val sdkInt = Build.VERSION.SDK_INT

        // An unknown total memory (0) never blocks STANDARD, but HIGH needs at least 3 GB reported.
        val mode = when {
            // LOW wins first, e.g. memoryClass 192 with 1536 MB reported is LOW, but the same
            // class with 0 MB is not.
            lowRam || memoryClass <= 128 || (totalMemoryMb in 1L..1536L) -> PerformanceMode.LOW
            // E.g. SDK 28, 64-bit, memoryClass 256: 4096 MB gives HIGH, 2048 MB gives STANDARD.
            sdkInt < Build.VERSION_CODES.P || totalMemoryMb < 3072L || !is64Bit -> PerformanceMode.STANDARD
            else -> PerformanceMode.HIGH
        }

        // All three branches copy the same detected values; only the cache, timeout, prefetch and
        // flag values differ by tier.
        current = when (mode) {
            PerformanceMode.LOW -> RuntimeConfig(
                mode = mode,
                sdkInt = sdkInt,
                primaryAbi = abi,
                is64Bit = is64Bit,
                totalMemoryMb = totalMemoryMb,
                memoryClassMb = memoryClass,
                isLowRamDevice = lowRam,
                imageCacheMb = 32L,
                imageConnectTimeoutSec = 5L,
                imageReadTimeoutSec = 8L,
                apiConnectTimeoutSec = 12L,
                apiReadTimeoutSec = 18L,
                heroPrefetchCount = 2,
                posterPrefetchCount = 8,
                useMmkv = false,
                cacheVideoWhilePlaying = false,
                preferHighQuality = false
            )
            PerformanceMode.STANDARD -> RuntimeConfig(
                mode = mode,
                sdkInt = sdkInt,
                primaryAbi = abi,
                is64Bit = is64Bit,
                totalMemoryMb = totalMemoryMb,
                memoryClassMb = memoryClass,
                isLowRamDevice = lowRam,
                imageCacheMb = 64L,
                imageConnectTimeoutSec = 7L,
                imageReadTimeoutSec = 12L,
                apiConnectTimeoutSec = 20L,
                apiReadTimeoutSec = 30L,
                heroPrefetchCount = 4,
                posterPrefetchCount = 18,
                useMmkv = true,
                cacheVideoWhilePlaying = false,
                preferHighQuality = false
            )
            PerformanceMode.HIGH -> RuntimeConfig(
                mode = mode,
                sdkInt = sdkInt,
                primaryAbi = abi,
                is64Bit = is64Bit,
                totalMemoryMb = totalMemoryMb,
                memoryClassMb = memoryClass,
                isLowRamDevice = lowRam,
                imageCacheMb = 128L,
                imageConnectTimeoutSec = 8L,
                imageReadTimeoutSec = 15L,
                apiConnectTimeoutSec = 25L,
                apiReadTimeoutSec = 40L,
                heroPrefetchCount = 6,
                posterPrefetchCount = 28,
                useMmkv = true,
                cacheVideoWhilePlaying = true,
                preferHighQuality = true
            )
        }
    }

    private fun primaryAbi(): String {
        // Gives an empty string when the platform lists no ABI.
        return Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    }

    private fun is64BitDevice(): Boolean {
        return Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
    }
}
