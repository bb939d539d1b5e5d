/*
 * Declares the API endpoints that ApiClient.api implements, each path taken relative to
 * ApiConfig.BASE_URL. All methods are suspend functions, so callers need a coroutine. GET methods
 * send their arguments as query parameters, and POST methods send form fields. Default arguments
 * only spare the caller from passing them; the default value, even "" or "0", is still sent. The
 * method parameter name is not always the wire name.
 */
package com.example.umuttv.data.net

import com.example.umuttv.data.model.BaseApiResponse
import com.example.umuttv.data.model.ClassListApiResponse
import com.example.umuttv.data.model.ClassTypeApiResponse
import com.example.umuttv.data.model.CurrentPlayApiResponse
import com.example.umuttv.data.model.DevConfigData
import com.example.umuttv.data.model.HomeApiResponse
import com.example.umuttv.data.model.LoginStatusApiResponse
import com.example.umuttv.data.model.PhoneLoginApiResponse
import com.example.umuttv.data.model.QrCodeApiResponse
import com.example.umuttv.data.model.SearchApiResponse
import com.example.umuttv.data.model.UserInfoApiResponse
import com.example.umuttv.data.model.VideoDetailApiResponse
import com.example.umuttv.data.model.VipListApiResponse
import com.example.umuttv.data.model.VipOrderApiResponse
import com.example.umuttv.data.model.VipPayApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface UmutApiService {
    @GET("api/enew/home")
    suspend fun getHome(@Query("page") page: Int = 1, @Query("tab") tab: String = "home"): HomeApiResponse

    /**
     * Same parameters and response type as getHome, on the tvapp path.
     */
    @GET("api/tvapp/home")
    suspend fun getTvHome(@Query("page") page: Int = 1, @Query("tab") tab: String = "home"): HomeApiResponse

    /**
     * start is an offset; key defaults to "", which still goes out as an empty parameter.
     */
    @GET("api/enew/search")
    suspend fun search(@Query("op") op: String, @Query("key") key: String = "", @Query("start") start: Int = 0): SearchApiResponse

    @POST("api/enew/getDetail")
    @FormUrlEncoded
    suspend fun getVideoDetail(@Field("id") id: Long, @Field("uid") uid: String = ""): VideoDetailApiResponse

    /**
     * Returns the same type as getVideoDetail but also sends fid, which defaults to 0.
     */
    @POST("api/shome/getDetail")
    @FormUrlEncoded
    suspend fun getShomeVideoDetail(
        @Field("id") id: Long,
        @Field("uid") uid: String = "",
        @Field("fid") fid: Long = 0L
    ): VideoDetailApiResponse

    /**
     * kisimid has no default and must be passed. The form field id defaults to 3.
     */
    @POST("api/shome/getvideotil")
    @FormUrlEncoded
    suspend fun get4kPlayInfo(
        @Field("video_id") videoId: Long,
        @Field("id") id: Int = 3,
        @Field("kisimid") kisimId: Long,
        @Field("type") type: String = ""
    ): CurrentPlayApiResponse

    /**
     * The sonId argument is sent under the field name "id".
     */
    @POST("api/shome/getCurrents")
    @FormUrlEncoded
    suspend fun getCurrentPlayInfo(
        @Field("video_id") videoId: Long,
        @Field("id") sonId: Long,
        @Field("tilindex") tilIndex: Int = 1,
        @Field("change") change: Int = 0,
        @Field("dif") dif: Int = 0
    ): CurrentPlayApiResponse

    /**
     * Every filter defaults to the string "0". Retrofit sends enew as the text "true" or "false".
     */
    @POST("api/shome/get_type_list")
    @FormUrlEncoded
    suspend fun getClassList(
        @Field("cname") cname: String = "0",
        @Field("jid") jid: String = "0",
        @Field("nid") nid: String = "0",
        @Field("yid") yid: String = "0",
        @Field("type") type: String = "0",
        @Field("pid") pid: String = "0",
        @Field("page") page: Int = 1,
        @Field("enew") enew: Boolean = true
    ): ClassListApiResponse

    /**
     * Returns DevConfigData itself rather than a response wrapper, as getTvAppDevConfig does.
     */
    @GET("api/enew/dev")
    suspend fun getDevConfig(): DevConfigData

    @GET("api/tvapp/dev")
    suspend fun getTvAppDevConfig(): DevConfigData

    @GET("api/login/generate_qrcode")
    suspend fun generateQrCode(): QrCodeApiResponse

    @GET("api/login/check_status")
    suspend fun checkQrCodeStatus(@Query("key") key: String): LoginStatusApiResponse

    @GET("api/login/get_code")
    suspend fun getPhoneCode(@Query("phone") phone: String): BaseApiResponse

    /**
     * Phone and code travel as query parameters of a GET request.
     */
    @GET("api/login/login_code")
    suspend fun loginByPhoneCode(
        @Query("phone") phone: String,
        @Query("code") code: String,
        @Query("pid") pid: String = ""
    ): PhoneLoginApiResponse

    @GET("api/xpay/vip_list2")
    suspend fun getVipList(): VipListApiResponse

    /**
     * A token must be passed here. ApiClient's interceptor still replaces it with the stored token
     * when that one is non-blank.
     */
    @GET("api/xuser/user_info")
    suspend fun getUserInfo(@Header("token") token: String): UserInfoApiResponse

    /**
     * The token defaults to "". The interceptor replaces it with the stored token when that one is
     * non-blank.
     */
    @GET("api/tvapp/tv_switch_vip")
    suspend fun switchVipPay(
        @Query("id") id: Int,
        @Query("pay_type") payType: Int,
        @Header("token") token: String = ""
    ): VipPayApiResponse

    @GET("api/tvapp/get_ordersn")
    suspend fun checkVipOrder(
        @Query("order_sn") orderSn: String,
        @Header("token") token: String = ""
    ): VipOrderApiResponse

    @GET("api/shome/cate")
    suspend fun getClassTypes(): ClassTypeApiResponse

    /**
     * The values are form fields of a POST. The token header follows the same rule as in
     * switchVipPay.
     */
    @POST("api/xuser/look_progress")
    @FormUrlEncoded
    suspend fun reportWatchProgress(
        @Field("all") all: Long,
        @Field("current") current: Int,
        @Field("fid") fid: Long,
        @Field("now") now: Long,
        @Field("pid") pid: Long,
        @Field("type") type: Int,
        @Header("token") token: String = ""
    ): BaseApiResponse
}
