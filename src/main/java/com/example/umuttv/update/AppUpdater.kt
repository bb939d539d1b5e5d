/*
 * Decides from a remote config whether a newer build exists, prompts the user, downloads the APK,
 * checks it and hands it to the system package installer. The usual path is checkAndPrompt, then
 * isUpdateAvailable, then showUpdateDialog, then downloadAndInstall. That last step runs
 * downloadApk on the IO dispatcher and installApk back on the main thread. If install permission
 * is missing, the config is parked in pendingConfig and the settings screen is opened. The caller
 * must later call retryPendingInstallPermission to resume. downloadDialog is shared between the
 * launch and the coroutine so either outcome can dismiss it.
 */
package com.example.umuttv.update

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.example.umuttv.common.UiText
import com.example.umuttv.data.model.DevConfigData
import com.example.umuttv.diagnostics.Diagnostics
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppUpdater(private val activity: AppCompatActivity) {
    /**
     * Non-cancelable progress dialog created before the download starts; the coroutine dismisses
     * it on success and on failure.
     */
    private var downloadDialog: AlertDialog? = null
    /**
     * Set only when install permission is missing; retryPendingInstallPermission consumes and
     * clears it once permission is granted.
     */
    private var pendingConfig: DevConfigData? = null

    /**
     * Returns true only when isOpenUpdate is 1, the trimmed remote version is non-blank, the URL
     * is http(s) and the remote version is strictly greater. Logging happens first so rejected
     * configs are recorded too.
     */
    fun isUpdateAvailable(config: DevConfigData): Boolean {
        val downloadUrl = downloadUrl(config)
        Log.i(TAG, "update config remote=${config.appVersionName}, local=${currentVersionName()}, open=${config.isOpenUpdate}, must=${config.isMustUpdate}, url=$downloadUrl")
        Diagnostics.record(
            "update_config",
            "remote=${config.appVersionName} local=${currentVersionName()} open=${config.isOpenUpdate} must=${config.isMustUpdate} url=$downloadUrl"
        )
        if (config.isOpenUpdate != 1) {
            return false
        }
        val remoteVersion = config.appVersionName.trim()
        if (remoteVersion.isBlank()) {
            return false
        }
        if (!isValidDownloadUrl(downloadUrl)) {
            return false
        }
        return isVersionGreater(remoteVersion, currentVersionName())
    }

    /**
     * A Uyghur UI prefers appDes and falls back to appDesZh; otherwise the order is reversed, and
     * built-in text is used if both are blank. allowSkip controls both the negative button and
     * back-button cancel, so a forced update cannot be dismissed.
     */
    fun showUpdateDialog(config: DevConfigData, allowSkip: Boolean, onSkip: () -> Unit) {
        val message = if (UiText.isUyghur()) {
            config.appDes.ifBlank { config.appDesZh }
        } else {
            config.appDesZh.ifBlank { config.appDes }
        }.ifBlank { UiText.t("发现新版本，建议立即更新。", "يېڭى نەشرى بايقالدى، دەرھال يېڭىلاڭ.") }
        val builder = AlertDialog.Builder(activity)
            .setTitle(UiText.t("发现新版本 ${config.appVersionName}", "يېڭى نەشرى بايقالدى ${config.appVersionName}"))
            .setMessage(message.fromHtml())
            .setPositiveButton(UiText.t("立即更新", "ھازىر يېڭىلاش")) { _, _ -> downloadAndInstall(config) }
        if (allowSkip) {
            builder.setNegativeButton(UiText.t("稍后再说", "كېيىنچە")) { _, _ -> onSkip() }
        }
        builder.setCancelable(allowSkip).show()
    }

    fun checkAndPrompt(config: DevConfigData, onNoUpdate: (() -> Unit)? = null) {
        if (isUpdateAvailable(config)) {
            // isMustUpdate == 1 makes the dialog unskippable; any other value allows skipping,
            // with an empty skip callback.
            showUpdateDialog(config, allowSkip = config.isMustUpdate != 1) {}
        } else {
            onNoUpdate?.invoke()
        }
    }

    fun downloadAndInstall(config: DevConfigData) {
        val downloadUrl = downloadUrl(config)
        if (!isValidDownloadUrl(downloadUrl)) {
            Diagnostics.record("update_failed", "invalid url=$downloadUrl")
            Toast.makeText(activity, UiText.t("更新地址无效", "يېڭىلاش ئادرېسى ئىناۋەتسىز"), Toast.LENGTH_LONG).show()
            return
        }
        // On API 26 and above, installing needs the per-app unknown-sources grant. Without it no
        // download starts; the config is stashed and the settings page for this package is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            pendingConfig = config
            Diagnostics.record("update_permission", "request unknown app install permission")
            Toast.makeText(activity, UiText.t("请先允许安装未知应用", "نامەلۇم ئەپلەرنى ئورنىتىشقا رۇخسەت قىلىڭ"), Toast.LENGTH_LONG).show()
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
            )
            return
        }
        downloadDialog = AlertDialog.Builder(activity)
            .setTitle(UiText.t("正在更新", "يېڭىلىنىۋاتىدۇ"))
            .setMessage(UiText.t("正在下载 UMUTTV ${config.appVersionName}，请勿退出。", "UMUTTV ${config.appVersionName} چۈشۈرۈلۈۋاتىدۇ، چىقماڭ."))
            .setCancelable(false)
            .show()
        // lifecycleScope ties the download to the activity's lifetime. Only the network and file
        // work moves to IO, so the dialog, toasts and install run on the main thread.
        activity.lifecycleScope.launch {
            val apk = try {
                withContext(Dispatchers.IO) { downloadApk(downloadUrl, config.appVersionName) }
            } catch (error: Throwable) {
                downloadDialog?.dismiss()
                Diagnostics.record("update_download_failed", "url=$downloadUrl", error)
                // The exception message is shown directly, so the HTTP and invalid-APK messages
                // thrown by downloadApk reach the user already localized.
                Toast.makeText(activity, error.message ?: UiText.t("更新包下载失败", "يېڭىلاش بولىقىنى چۈشۈرۈش مەغلۇپ بولدى"), Toast.LENGTH_LONG).show()
                // For a mandatory update the prompt is shown again without a skip option, so the
                // user cannot get past a failed download.
                if (config.isMustUpdate == 1) {
                    showUpdateDialog(config, allowSkip = false) {}
                }
                return@launch
            }
            downloadDialog?.dismiss()
            installApk(apk)
        }
    }

    /**
     * Does nothing if no download was parked. If permission is still missing, pendingConfig is
     * kept so a later call can try again.
     */
    fun retryPendingInstallPermission() {
        val config = pendingConfig ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.packageManager.canRequestPackageInstalls()) {
            pendingConfig = null
            downloadAndInstall(config)
        }
    }

    private fun downloadApk(url: String, versionName: String): File {
        // Falls back to the internal cache dir when app-specific external storage is unavailable.
        // A leftover file with the same version name is deleted so old bytes never survive.
        val downloadsDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.cacheDir
        if (!downloadsDir.exists()) downloadsDir.mkdirs()
        val apk = File(downloadsDir, "UMUTTV-${versionName.ifBlank { "update" }}.apk")
        if (apk.exists()) apk.delete()
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            // 20 s to connect. The 120 s read timeout applies to each blocking read, not to the
            // whole transfer.
            connectTimeout = 20000
            readTimeout = 120000
            requestMethod = "GET"
            setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android TV) UMUTTV/${currentVersionName()}")
            setRequestProperty("Accept", "$APK_MIME,application/octet-stream,*/*")
            setRequestProperty("Referer", downloadReferer(url))
            setRequestProperty("Connection", "close")
        }
        try {
            val code = connection.responseCode
            Log.i(TAG, "download update response code=$code type=${connection.contentType} length=${connection.contentLengthLong} url=$url")
            Diagnostics.record("update_download", "code=$code type=${connection.contentType} length=${connection.contentLengthLong} url=$url")
            // Any non-2xx status aborts before the file is written, e.g. 404 throws "HTTP 404".
            if (code !in 200..299) {
                throw IllegalStateException(UiText.t("下载失败：HTTP $code", "چۈشۈرۈش مەغلۇپ بولدى: HTTP $code"))
            }
            connection.inputStream.use { input ->
                apk.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        } finally {
            connection.disconnect()
        }
        // Rejects files under 131072 bytes or not starting with the ZIP signature, e.g. an HTML
        // error page served with status 200. The bad file is deleted before throwing.
        if (apk.length() < MIN_APK_SIZE_BYTES || !hasZipHeader(apk)) {
            Diagnostics.record("update_apk_invalid", "path=${apk.absolutePath} size=${apk.length()} zip=${hasZipHeader(apk)}")
            apk.delete()
            throw IllegalStateException(UiText.t("下载内容不是有效APK", "چۈشۈرۈلگەن مەزمۇن APK ئەمەس"))
        }
        // Only accept an archive for this app's own package, so the system installer
        // treats it as an update and enforces that it is signed with the same key.
        val archivePackageName = runCatching {
            activity.packageManager.getPackageArchiveInfo(apk.absolutePath, 0)?.packageName
        }.getOrNull()
        // An archive the package manager cannot parse yields null, which also fails this
        // comparison.
        if (archivePackageName != activity.packageName) {
            Diagnostics.record("update_apk_invalid", "path=${apk.absolutePath} package=${archivePackageName.orEmpty()} expected=${activity.packageName}")
            apk.delete()
            throw IllegalStateException(UiText.t("下载内容不是有效APK", "چۈشۈرۈلگەن مەزمۇن APK ئەمەس"))
        }
        Diagnostics.record("update_apk_ready", apk.installSummary())
        return apk
    }

    private fun installApk(apk: File) {
        Diagnostics.record("update_install_start", apk.installSummary())
        // The content URI plus the read grant let the installer open a file in this app's private
        // storage. NEW_TASK lets the installer run in its own task.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, APK_MIME)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Failure to start the installer, e.g. when no activity handles the intent, is recorded
        // and toasted instead of crashing.
        runCatching { activity.startActivity(intent) }
            .onFailure { error ->
                Diagnostics.record("update_install_intent_failed", apk.installSummary(), error)
                Toast.makeText(activity, UiText.t("无法打开安装界面", "ئورنىتىش كۆزنىكىنى ئاچقىلى بولمىدى"), Toast.LENGTH_LONG).show()
            }
    }

    /**
     * The Android-specific URL wins; appUrl is used only when it is blank after trimming.
     */
    private fun downloadUrl(config: DevConfigData): String =
        config.androidDownloadUrl.trim().ifBlank { config.appUrl.trim() }

    /**
     * Only the scheme is checked, case-insensitively; the rest of the URL is not validated here.
     */
    private fun isValidDownloadUrl(url: String): Boolean =
        url.startsWith("http://", true) || url.startsWith("https://", true)

    /**
     * URLs whose host text matches the first pair of domains get that site's referer. Every other
     * URL gets the default referer.
     */
    private fun downloadReferer(url: String): String {
        return when {
            url.contains("123pan.cn", ignoreCase = true) || url.contains("123pan.com", ignoreCase = true) ->
                "https://www.123pan.com/"
            url.contains("files.tvapp.example", ignoreCase = true) ->
                "https://files.tvapp.example/"
            else -> "https://files.tvapp.example/"
        }
    }

    /**
     * Compares dot-separated parts numerically, padding the shorter list with zeros. Example:
     * "1.2.10" vs "1.2.9" differ at index 2 (10 > 9) and return true. "1.2" vs "1.2.0" are equal
     * and return false. A non-numeric part such as "2b" counts as 0.
     */
    private fun isVersionGreater(remote: String, local: String): Boolean {
        val remoteParts = remote.split(".").map { it.toIntOrNull() ?: 0 }
        val localParts = local.split(".").map { it.toIntOrNull() ?: 0 }
        val max = maxOf(remoteParts.size, localParts.size)
        for (index in 0 until max) {
            val remotePart = remoteParts.getOrElse(index) { 0 }
            val localPart = localParts.getOrElse(index) { 0 }
            if (remotePart != localPart) return remotePart > localPart
        }
        return false
    }

    /**
     * Returns an empty string if the lookup fails. That parses as [0], so any remote version with
     * a positive part counts as newer.
     */
    fun currentVersionName(): String =
        runCatching { activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.orEmpty() }.getOrDefault("")

    // APK files are ZIP archives, which start with the bytes "PK".
    private fun hasZipHeader(file: File): Boolean =
        file.inputStream().use { input -> input.read() == 0x50 && input.read() == 0x4B }

    /**
     * Builds a one-line diagnostic of the archive's path, size, package, version and ZIP check;
     * parse failures leave fields empty.
     */
    private fun File.installSummary(): String {
        val packageInfo = runCatching {
            activity.packageManager.getPackageArchiveInfo(absolutePath, 0)
        }.getOrNull()
        val packageName = packageInfo?.packageName.orEmpty()
        val packageVersionName = packageInfo?.versionName.orEmpty()
        val packageVersionCode = packageInfo?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode.toString()
            else @Suppress("DEPRECATION") it.versionCode.toString()
        }.orEmpty()
        return "path=$absolutePath size=${length()} package=$packageName version=$packageVersionName code=$packageVersionCode zip=${hasZipHeader(this)}"
    }

    /**
     * Legacy mode lets the description carry HTML markup, which is rendered in the dialog message.
     */
    @Suppress("DEPRECATION")
    private fun String.fromHtml(): CharSequence =
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

    companion object {
        private const val TAG = "UMUT_Update"
        private const val APK_MIME = "application/vnd.android.package-archive"
        // 128 KiB, i.e. 131072 bytes; anything smaller is treated as not a real APK.
        private const val MIN_APK_SIZE_BYTES = 128 * 1024
    }
}
