/*
 * Builds, on first use of this object, the one Retrofit service the app uses to call the API.
 * Every request goes through a custom DNS resolver, then an interceptor that adds fixed headers
 * and the stored token and records failures to Diagnostics, then BASIC logging. Properties are set
 * up in declaration order, so dns and logging must stay declared above okHttpClient, and
 * okHttpClient above retrofit.
 */
package com.example.umuttv.data.net

import com.example.umuttv.data.local.LocalStore
import com.example.umuttv.diagnostics.Diagnostics
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private const val API_HOST = "api.mediahub.example"
    /**
     * Used only by the resolver below, and only for API_HOST. The system property
     * umuttv.fallbackIp replaces it.
     */
    private val API_HOST_FALLBACK_IP = System.getProperty("umuttv.fallbackIp") ?: "203.0.113.10"

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    // Falls back to a fixed address when the system resolver cannot resolve the API host
    private val dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            // runCatching catches any failure of the system lookup. Only a host equal to API_HOST,
            // ignoring case, gets the fallback address. Any other host gets the original error
            // back. If umuttv.baseUrl points at another host, the fallback never applies.
            return runCatching { Dns.SYSTEM.lookup(hostname) }.getOrElse { error ->
                if (hostname.equals(API_HOST, ignoreCase = true)) {
                    listOf(InetAddress.getByName(API_HOST_FALLBACK_IP))
                } else {
                    throw error
                }
            }
        }
    }

    private val okHttpClient = OkHttpClient.Builder()
        .dns(dns)
        .connectTimeout(60, TimeUnit.SECONDS) // 连接超时：60 秒
        .readTimeout(60, TimeUnit.SECONDS)    // 读取超时：60 秒
        .writeTimeout(60, TimeUnit.SECONDS)   // 写入超时：60 秒
        .addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                // The token is read on every request, so a login or logout takes effect on the
                // next call without rebuilding the client.
                val token = LocalStore.token()
                val request = chain.request().newBuilder()
                    .header("Referer", ApiConfig.REFERER)
                    .header("lang", if (LocalStore.getLanguage() == "ug") "2" else "1")
                    .header("platform", ApiConfig.PLATFORM)
                    .header("lversion", ApiConfig.INITIAL_LVERSION)
                    .header("appt", ApiConfig.APPT)
                    .header("app", ApiConfig.APP)
                    .header("client", ApiConfig.CLIENT)
                    .header("isvpn", "0")
                    .header("youth_mode", "0")
                    .apply {
                        if (token.isNotBlank()) {
                            // header() replaces a token header a UmutApiService method already
                            // set, so a non-blank stored token wins; with a blank one, the
                            // method's own value goes out.
                            header("token", token)
                        }
                    }
                    .build()
                // The time covers the later interceptors and the network round trip.
                val startedAt = System.nanoTime()
                val result = runCatching { chain.proceed(request) }
                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    val costMs = (System.nanoTime() - startedAt) / 1_000_000
                    // A non-2xx response is recorded but still returned. A 404 after 120 ms logs
                    // "GET /api/enew/home code=404 ms=120"; encodedPath leaves out the query
                    // string.
                    if (!response.isSuccessful) {
                        Diagnostics.record(
                            category = "api_http",
                            message = "${request.method} ${request.url.encodedPath} code=${response.code} ms=$costMs"
                        )
                    }
                }
                result.exceptionOrNull()?.let { error ->
                    val costMs = (System.nanoTime() - startedAt) / 1_000_000
                    Diagnostics.record(
                        category = "api_failed",
                        message = "${request.method} ${request.url.encodedPath} ms=$costMs",
                        error = error
                    )
                }
                // Rethrows the same exception after it was recorded, so callers see the original
                // failure.
                return result.getOrThrow()
            }
        })
        .addInterceptor(logging)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(ApiConfig.BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(ApiGson.create()))
        .build()

    val api: UmutApiService = retrofit.create(UmutApiService::class.java)
}
