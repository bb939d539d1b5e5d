/*
 * Writes timestamped one-line events to logcat and, after initialize has stored a context, also
 * appends them to a file in app-private storage that read, clear and filePath address. initialize
 * installs a crash handler that records the exception and then hands it to whichever handler was
 * set before. It also logs an app-start line with device details. Before initialize, record writes
 * to logcat only.
 */
package com.example.umuttv.diagnostics

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Diagnostics {
    private const val TAG = "UMUT_Diagnostics"
    private const val MAX_LOG_BYTES = 256 * 1024
    /**
     * SimpleDateFormat is not thread-safe, so record formats under a lock on this instance.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)

    /**
     * Volatile so record on any thread sees the context set by initialize. Null means file logging
     * is off.
     */
    @Volatile private var appContext: Context? = null
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun initialize(context: Context) {
        appContext = context.applicationContext
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            record(
                category = "crash",
                message = "thread=${thread.name}",
                error = throwable
            )
            // Passing the exception on keeps the earlier crash behaviour once the crash line is
            // written.
            previousHandler?.uncaughtException(thread, throwable)
        }
        record(
            category = "app_start",
            message = buildString {
                append("sdk=").append(Build.VERSION.SDK_INT)
                append(" model=").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                append(" abi=").append(primaryAbi())
            }
        )
    }

    fun record(category: String, message: String, error: Throwable? = null) {
        val line = buildString {
            append(synchronized(formatter) { formatter.format(Date()) })
            append(" [")
            append(category)
            append("] ")
            // Newlines are flattened so each event stays on one line of the file.
            append(message.replace('\n', ' '))
            if (error != null) {
                append(" | ")
                append(error.javaClass.simpleName)
                append(": ")
                append(error.message.orEmpty().replace('\n', ' '))
            }
        }
        Log.i(TAG, line)

        val context = appContext ?: return
        runCatching {
            val file = logFile(context)
            // Trim the log to its newer half once it grows past the limit
            if (file.exists() && file.length() > MAX_LOG_BYTES) {
                // takeLast counts characters, not bytes, so a 300 KB ASCII file keeps its last
                // 131,072 characters. The trim runs before the append, so the file can pass the
                // limit by one line.
                file.writeText(file.readText().takeLast(MAX_LOG_BYTES / 2))
            }
            file.appendText(line + "\n")
        }.onFailure { t -> Log.w(TAG, "write diagnostics failed", t) }
    }

    fun read(context: Context): String {
        return runCatching {
            val file = logFile(context.applicationContext)
            // A missing file or any read failure gives an empty string.
            if (file.exists()) file.readText() else ""
        }.getOrDefault("")
    }

    fun clear(context: Context) {
        runCatching { logFile(context.applicationContext).delete() }
    }

    fun filePath(context: Context): String = logFile(context.applicationContext).absolutePath

    private fun logFile(context: Context): File = File(context.filesDir, "umut_diagnostics.log")

    private fun primaryAbi(): String {
        // SUPPORTED_ABIS lists ABIs in order of preference. Returns an empty string if the list is
        // empty.
        return if (Build.SUPPORTED_ABIS.isNotEmpty()) Build.SUPPORTED_ABIS.first() else ""
    }
}
