/*
 * Loads and prefetches remote images through one shared Picasso instance whose OkHttp client maps
 * some image hosts to fixed addresses, keeps a disk cache and uses short timeouts. initialize
 * installs that singleton and should run before any Picasso.get() call, since every load, prefetch
 * and clear method fetches it. Each load or prefetch call normalizes the URL, then requests it
 * with a priority, a minimum size of 1 pixel and either center-crop or center-inside scaling.
 */
package com.example.umuttv.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Dns
import okhttp3.OkHttpClient

object TvImageLoader {
    private val placeholder = ColorDrawable(Color.parseColor("#252525"))
    private val error = ColorDrawable(Color.parseColor("#3A3A3A"))

    /** 图片域名的固定 IP，命中时不再走系统 DNS。系统属性 umuttv.fallbackIp 替换其中每个地址。 */
    private val fallbackIps: Map<String, List<String>> = mapOf(
        "mmecoa.qpic.cn" to listOf("113.201.47.251"),
        "mmbiz.qpic.cn" to listOf("218.25.106.226", "113.201.98.56", "116.178.78.218", "124.88.203.56"),
        "img1.doubanio.com" to listOf("218.60.175.252", "61.156.44.221"),
        "img2.doubanio.com" to listOf("124.88.33.65"),
        "img3.doubanio.com" to listOf("101.72.229.96", "101.72.229.98", "101.72.229.99"),
        "img9.doubanio.com" to listOf("221.204.163.76", "14.205.93.53", "60.31.192.68"),
        "image.tmdb.org" to listOf("143.244.56.52"),
        "media.themoviedb.org" to listOf("79.127.134.230"),
        "img0.baidu.com" to listOf("116.178.71.38")
    ).mapValues { (_, ips) -> System.getProperty("umuttv.fallbackIp")?.let { ip -> ips.map { ip } } ?: ips }

    private val ImageDns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            // Lookups are lower-cased, so mixed-case host names still match the table.
            val fallback = fallbackIps[hostname.lowercase()].orEmpty()
            if (fallback.isNotEmpty()) {
                // Entries that fail to parse are dropped; if all fail, an empty list is returned
                // and the system resolver is not tried.
                return fallback.mapNotNull { runCatching { InetAddress.getByName(it) }.getOrNull() }
            }
            // The first system lookup swallows its exception; if it fails or returns nothing, a
            // second lookup runs, so a repeated failure reaches OkHttp as an exception.
            val fromSystem = runCatching { Dns.SYSTEM.lookup(hostname) }.getOrDefault(emptyList())
            return if (fromSystem.isNotEmpty()) fromSystem else Dns.SYSTEM.lookup(hostname)
        }
    }

    fun initialize(context: Context) {
        // Failures are swallowed; Picasso rejects a second singleton, so a repeat call, or one
        // after Picasso.get() has built its default, keeps the existing instance.
        runCatching {
            val cacheDir = File(context.applicationContext.cacheDir, "picasso_images")
            val client = OkHttpClient.Builder()
                .dns(ImageDns)
                .cache(Cache(cacheDir, 80L * 1024L * 1024L))
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .build()
            val picasso = Picasso.Builder(context.applicationContext)
                .downloader(OkHttp3Downloader(client))
                .build()
            Picasso.setSingletonInstance(picasso)
        }
    }

    /**
     * Hero and poster loads differ only in priority; loadInside fits the whole image inside the
     * box instead of cropping.
     */
    @JvmStatic fun loadHero(imageView: ImageView, rawUrl: String?, width: Int, height: Int) {
        load(imageView, rawUrl, width, height, true, Picasso.Priority.HIGH)
    }

    @JvmStatic fun loadPoster(imageView: ImageView, rawUrl: String?, width: Int, height: Int) {
        load(imageView, rawUrl, width, height, true, Picasso.Priority.NORMAL)
    }

    @JvmStatic fun loadInside(imageView: ImageView, rawUrl: String?, width: Int, height: Int) {
        load(imageView, rawUrl, width, height, false, Picasso.Priority.NORMAL)
    }

    @JvmStatic fun prefetchHero(rawUrl: String?, width: Int, height: Int) {
        prefetch(rawUrl, width, height, true, Picasso.Priority.HIGH)
    }

    @JvmStatic fun prefetchPoster(rawUrl: String?, width: Int, height: Int) {
        prefetch(rawUrl, width, height, true, Picasso.Priority.NORMAL)
    }

    @JvmStatic fun clear(imageView: ImageView) {
        Picasso.get().cancelRequest(imageView)
        imageView.setImageDrawable(null)
    }

    /**
     * Null or blank input gives an empty string, which callers treat as no image;
     * protocol-relative URLs gain https, root-relative paths get the image host prefixed without a
     * doubled slash, and the old host in either scheme is replaced, ignoring case.
     */
    @JvmStatic fun normalize(rawUrl: String?): String {
        var value = rawUrl.orEmpty().trim()
        if (value.isBlank()) return ""
        if (value.startsWith("//")) value = "https:$value"
        else if (value.startsWith("/")) value = "https://img.tvhost.example/".trimEnd('/') + value
        else if (value.startsWith("http://old.tvhost.example", ignoreCase = true)) value = value.replaceFirst("http://old.tvhost.example", "https://img.tvhost.example", ignoreCase = true)
        else if (value.startsWith("https://old.tvhost.example", ignoreCase = true)) value = value.replaceFirst("https://old.tvhost.example", "https://img.tvhost.example", ignoreCase = true)
        return value
    }

    private fun load(imageView: ImageView, rawUrl: String?, width: Int, height: Int, crop: Boolean, priority: Picasso.Priority) {
        val url = normalize(rawUrl)
        if (url.isBlank()) {
            // Cancelling first stops a late result from replacing the placeholder.
            clear(imageView)
            imageView.setImageDrawable(placeholder)
            return
        }
        val creator = Picasso.get().load(url)
            .placeholder(placeholder)
            .error(error)
            .resize(width.coerceAtLeast(1), height.coerceAtLeast(1))
            .priority(priority)
            .noFade()
        if (crop) creator.centerCrop() else creator.centerInside()
        creator.into(imageView)
    }

    private fun prefetch(rawUrl: String?, width: Int, height: Int, crop: Boolean, priority: Picasso.Priority) {
        val url = normalize(rawUrl)
        if (url.isBlank()) return
        // Same resize, priority and scaling as the matching load, so the fetched image is cached
        // under the key that load later looks up.
        val creator = Picasso.get().load(url)
            .resize(width.coerceAtLeast(1), height.coerceAtLeast(1))
            .priority(priority)
            .noFade()
        if (crop) creator.centerCrop() else creator.centerInside()
        creator.fetch()
    }
}
