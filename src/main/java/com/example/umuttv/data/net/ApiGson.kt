/*
 * Builds a Gson instance whose registered deserializers decode the app's API responses tolerantly
 * instead of failing on odd shapes. Each response deserializer reads the top-level `code` and
 * `msg` through small JsonObject helpers, which turn missing, null or unconvertible values into 0,
 * "" or null. Nested `data`, items and lists go back through the JsonDeserializationContext, so
 * any adapter registered here also applies to values nested inside another registered type. Every
 * deserializer returns the type's default instance when the input is not a JSON object. The
 * dev-config deserializer also accepts a payload either wrapped in `data` or flat, and falls back
 * to a `coercive` block for its update flags.
 */
package com.example.umuttv.data.net

import com.example.umuttv.data.model.ClassListApiResponse
import com.example.umuttv.data.model.ClassTypeApiResponse
import com.example.umuttv.data.model.CurrentPlayApiResponse
import com.example.umuttv.data.model.DevConfigData
import com.example.umuttv.data.model.HomeApiResponse
import com.example.umuttv.data.model.HomeSahipaItem
import com.example.umuttv.data.model.HomeStarItem
import com.example.umuttv.data.model.LoginStatusApiResponse
import com.example.umuttv.data.model.QrCodeApiResponse
import com.example.umuttv.data.model.SearchApiResponse
import com.example.umuttv.data.model.UserInfoApiResponse
import com.example.umuttv.data.model.VideoDetailApiResponse
import com.example.umuttv.data.model.VipListApiResponse
import com.example.umuttv.data.model.VipOrderApiResponse
import com.example.umuttv.data.model.VipPayApiResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object ApiGson {
    /**
     * Returns a new Gson on each call. Only deserializers are registered, so serializing these
     * types still uses Gson's default reflective mapping. Adapters are keyed on the exact class,
     * so a subclass of a listed type would not pick them up.
     */
    fun create(): Gson = GsonBuilder()
        .registerTypeAdapter(DevConfigData::class.java, DevConfigDeserializer)
        .registerTypeAdapter(HomeApiResponse::class.java,   HomeResponseDeserializer)
        .registerTypeAdapter(HomeSahipaItem::class.java,    HomeSahipaDeserializer)
        .registerTypeAdapter(HomeStarItem::class.java,      HomeStarDeserializer)
        .registerTypeAdapter(SearchApiResponse::class.java, SearchResponseDeserializer)
        .registerTypeAdapter(VideoDetailApiResponse::class.java, VideoDetailResponseDeserializer)
        .registerTypeAdapter(CurrentPlayApiResponse::class.java, CurrentPlayResponseDeserializer)
        .registerTypeAdapter(ClassTypeApiResponse::class.java, ClassTypeResponseDeserializer)
        .registerTypeAdapter(ClassListApiResponse::class.java, ClassListResponseDeserializer)
        .registerTypeAdapter(QrCodeApiResponse::class.java, QrCodeResponseDeserializer)
        .registerTypeAdapter(LoginStatusApiResponse::class.java, LoginStatusResponseDeserializer)
        .registerTypeAdapter(UserInfoApiResponse::class.java, UserInfoResponseDeserializer)
        .registerTypeAdapter(VipListApiResponse::class.java, VipListResponseDeserializer)
        .registerTypeAdapter(VipPayApiResponse::class.java, VipPayResponseDeserializer)
        .registerTypeAdapter(VipOrderApiResponse::class.java, VipOrderResponseDeserializer)
        .create()

    /**
     * Returns null when the key is absent, holds JSON null, or holds an array or primitive.
     * Otherwise it lets the context decode the object as T, which uses a registered adapter when T
     * has one. `reified` supplies `T::class.java` at each call site.
     */
    private inline fun <reified T> objectOrNull(
        context: JsonDeserializationContext,
        obj: JsonObject,
        name: String,
    ): T? {
        val el = obj.get(name) ?: return null
        if (!el.isJsonObject) return null
        return context.deserialize(el, T::class.java)
    }

    /**
     * Yields an empty list rather than null when the key is missing or not an array. For example,
     * `"data": {}` becomes `[]`, so callers can iterate without null checks.
     */
    private inline fun <reified T> listOrEmpty(
        context: JsonDeserializationContext,
        obj: JsonObject,
        name: String,
    ): List<T> {
        val el = obj.get(name) ?: return emptyList()
        if (!el.isJsonArray) return emptyList()
        // Because the function is inline with a reified T, the anonymous TypeToken subclass
        // records the concrete element type for each call site. Gson therefore decodes each
        // element as T rather than as generic maps.
        return context.deserialize<List<T>>(el, object : TypeToken<List<T>>() {}.type)
    }

    /**
     * Lets each deserializer bail out with a default instance when it is handed a primitive, an
     * array or JSON null.
     */
    private fun JsonElement.asObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

    /**
     * Missing or null keys give "". Any exception from the conversion, such as a nested object, is
     * caught and also gives "". Numeric values come back as their text, so 42 becomes "42".
     */
    private fun JsonObject.string(name: String): String {
        val el = get(name) ?: return ""
        if (el.isJsonNull) return ""
        return runCatching { el.asString }.getOrDefault("")
    }

    /**
     * Collapses absent, null and unparseable values to 0, so callers cannot tell a real 0 from a
     * missing field. Use `intOrNull` where that difference matters.
     */
    private fun JsonObject.int(name: String): Int = intOrNull(name) ?: 0

    /**
     * Follows the same rules as `int`. A string like "123" parses to 123, and "abc" falls back to
     * 0L.
     */
    private fun JsonObject.long(name: String): Long {
        val el = get(name) ?: return 0L
        if (el.isJsonNull) return 0L
        return runCatching { el.asLong }.getOrDefault(0L)
    }

    /**
     * Returns null when the key is missing, is JSON null, or fails conversion. For example, "12"
     * gives 12, "abc" gives null, and an object gives null.
     */
    private fun JsonObject.intOrNull(name: String): Int? {
        val el = get(name) ?: return null
        if (el.isJsonNull) return null
        return runCatching { el.asInt }.getOrNull()
    }

    /**
     * Maps the snake_case keys onto the item's fields. The nested videos are read from the key
     * `video`, and anything other than an array there yields an empty list.
     */
    private object HomeStarDeserializer : JsonDeserializer<HomeStarItem> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): HomeStarItem {
            val obj = json.asObjectOrNull() ?: return HomeStarItem()
            return HomeStarItem(
                id = obj.long("id"),
                name = obj.string("name"),
                nameWi = obj.string("name_wi"),
                img = obj.string("img"),
                videos = listOrEmpty(context, obj, "video"),
            )
        }
    }

    /**
     * Reads the item's videos from the key `list`, not `video`. Unlike the star item, it carries
     * both an `img` and an `img_zh` field.
     */
    private object HomeSahipaDeserializer : JsonDeserializer<HomeSahipaItem> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): HomeSahipaItem {
            val obj = json.asObjectOrNull() ?: return HomeSahipaItem()
            return HomeSahipaItem(
                id = obj.long("id"),
                title = obj.string("title"),
                titleZh = obj.string("title_zh"),
                img = obj.string("img"),
                imgZh = obj.string("img_zh"),
                videos = listOrEmpty(context, obj, "list"),
            )
        }
    }

    /**
     * Follows the envelope pattern shared by most of the deserializers below. `data` is null when
     * it is absent or not an object, so callers must check both `code` and `data`.
     */
    private object HomeResponseDeserializer : JsonDeserializer<HomeApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): HomeApiResponse {
            val obj = json.asObjectOrNull() ?: return HomeApiResponse()
            return HomeApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope rules as the home response. `data` is decoded only when it is a JSON
     * object.
     */
    private object SearchResponseDeserializer : JsonDeserializer<SearchApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): SearchApiResponse {
            val obj = json.asObjectOrNull() ?: return SearchApiResponse()
            return SearchApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope handling, with a nullable `data` object.
     */
    private object VideoDetailResponseDeserializer : JsonDeserializer<VideoDetailApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): VideoDetailApiResponse {
            val obj = json.asObjectOrNull() ?: return VideoDetailApiResponse()
            return VideoDetailApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope handling, with a nullable `data` object.
     */
    private object CurrentPlayResponseDeserializer : JsonDeserializer<CurrentPlayApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): CurrentPlayApiResponse {
            val obj = json.asObjectOrNull() ?: return CurrentPlayApiResponse()
            return CurrentPlayApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope handling, with a nullable `data` object.
     */
    private object ClassTypeResponseDeserializer : JsonDeserializer<ClassTypeApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): ClassTypeApiResponse {
            val obj = json.asObjectOrNull() ?: return ClassTypeApiResponse()
            return ClassTypeApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Unlike the others, `data` here is expected to be an array. An object or null under `data`
     * produces an empty list rather than null.
     */
    private object ClassListResponseDeserializer : JsonDeserializer<ClassListApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): ClassListApiResponse {
            val obj = json.asObjectOrNull() ?: return ClassListApiResponse()
            return ClassListApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = listOrEmpty(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope handling, with a nullable `data` object.
     */
    private object QrCodeResponseDeserializer : JsonDeserializer<QrCodeApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): QrCodeApiResponse {
            val obj = json.asObjectOrNull() ?: return QrCodeApiResponse()
            return QrCodeApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Reads a wider set of top-level fields: both `msg` and `message`, plus `token` and `user`
     * next to `data`. `status` uses `intOrNull`, so an absent status stays null and is
     * distinguishable from 0.
     */
    private object LoginStatusResponseDeserializer : JsonDeserializer<LoginStatusApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): LoginStatusApiResponse {
            val obj = json.asObjectOrNull() ?: return LoginStatusApiResponse()
            return LoginStatusApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                message = obj.string("message"),
                data = objectOrNull(context, obj, "data"),
                status = obj.intOrNull("status"),
                token = obj.string("token"),
                user = objectOrNull(context, obj, "user"),
            )
        }
    }

    /**
     * Reads `token` from the top level alongside `code`, `msg` and a nullable `data` object.
     */
    private object UserInfoResponseDeserializer : JsonDeserializer<UserInfoApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): UserInfoApiResponse {
            val obj = json.asObjectOrNull() ?: return UserInfoApiResponse()
            return UserInfoApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                token = obj.string("token"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope handling, with a nullable `data` object.
     */
    private object VipListResponseDeserializer : JsonDeserializer<VipListApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): VipListApiResponse {
            val obj = json.asObjectOrNull() ?: return VipListApiResponse()
            return VipListApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope handling, with a nullable `data` object.
     */
    private object VipPayResponseDeserializer : JsonDeserializer<VipPayApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): VipPayApiResponse {
            val obj = json.asObjectOrNull() ?: return VipPayApiResponse()
            return VipPayApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Uses the same envelope handling, with a nullable `data` object.
     */
    private object VipOrderResponseDeserializer : JsonDeserializer<VipOrderApiResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): VipOrderApiResponse {
            val obj = json.asObjectOrNull() ?: return VipOrderApiResponse()
            return VipOrderApiResponse(
                code = obj.int("code"),
                msg = obj.string("msg"),
                data = objectOrNull(context, obj, "data"),
            )
        }
    }

    /**
     * Reads the app configuration and update flags, tolerating either a wrapped or a flat payload.
     */
    private object DevConfigDeserializer : JsonDeserializer<DevConfigData> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): DevConfigData {
            // Non-object input yields a default DevConfigData. A `data` key that holds null or a
            // non-object falls back to reading the root itself.
            val root = json.asObjectOrNull() ?: return DevConfigData()
            
            // Response might be wrapped in "data" or could be flat
            val obj = root.get("data")?.asObjectOrNull() ?: root
            
            // box_elan can be any JSON element - store as list without type restrictions
            val boxElanList = obj.get("box_elan")?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()
            
            // `coercive` is an optional nested object. A missing or non-object value gives null,
            // and then only the final defaults below can apply.
            val coercive = obj.get("coercive")?.asObjectOrNull()
            // Each update flag takes its top-level value if it is non-zero, then the `coercive`
            // value, then a default. For example, with no top-level `is_open_update` and no
            // `coercive`, the result is 1. With top-level 0 and `coercive` {"is_open_update":0},
            // the result is 0, because `coercive.int` returns 0 rather than null. With top-level
            // 2, the result is 2. `is_must_update` follows the same path but defaults to 0. The
            // description for the second language comes from the key `app_des2`.
            return DevConfigData(
                boxElan = boxElanList,
                appVersionName = obj.string("app_version_name"),
                appV = obj.string("app_v"),
                appUrl = obj.string("app_url"),
                androidDownloadUrl = obj.string("android_download_url"),
                isOpenUpdate = (obj.int("is_open_update").takeIf { it != 0 } 
                    ?: coercive?.int("is_open_update") ?: 1),
                isMustUpdate = (obj.int("is_must_update").takeIf { it != 0 }
                    ?: coercive?.int("is_must_update") ?: 0),
                appDes = obj.string("app_des"),
                appDesZh = obj.string("app_des2"),
                ip = obj.string("ip"),
            )
        }
    }
}
