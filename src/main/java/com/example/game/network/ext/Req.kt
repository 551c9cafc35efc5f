package com.example.game.network.ext

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.game.network.callback.Err
import com.example.game.network.callback.Res
import com.example.game.network.entiy.ModulesClazz
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording

private val gson = Gson()
private val worker = Executors.newFixedThreadPool(3) { Thread(it).apply { isDaemon = true } }

/** A POST request to [path]: a path on the configured server, or a full http URL. */
fun post(path: String): Req = Req(path)

@JvmName("postPath")
fun String.post(): Req = Req(this)

/** `k=v&…`, each part URL-encoded. */
internal fun Map<String, Any>.toQuery(): String = entries.joinToString("&") {
    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
}

/**
 * A form-encoded POST answered by the envelope `{"code":0,"msg":"…","data":…}`. The signed-in
 * user's token goes along as `token` unless the caller set one. It runs on a worker thread; the
 * callback runs on the main thread with a [Res] that already holds the outcome.
 */
class Req(private val path: String) {
    private val params = LinkedHashMap<String, Any>()

    fun addParam(key: String, value: Any): Req = apply { params[key] = value }

    fun addParams(map: Map<String, Any>?): Req = apply { map?.let { params.putAll(it) } }

    /** `data` parsed into the given type goes to success; no `data` goes to successRaw ("{}"). */
    fun <T> asyncObj(
        clazz: ModulesClazz<T>? = null,
        jsonObjectAdapter: ModulesClazz<out T>? = null,
        callback: Res<T>.(Res<T>) -> Unit,
    ) {
        val type: Type? = (clazz ?: jsonObjectAdapter)?.clazz
        send<T>(callback) { data ->
            if (data != null && type != null) Res(gson.fromJson<T>(data, type)) else Res(raw = data?.toString() ?: "{}")
        }
    }

    /** `data` as JSON text ("{}" when absent) goes to successRaw. [context] is not needed. */
    fun asyncJsonString(context: Context? = null, callback: Res<String>.(Res<String>) -> Unit) =
        send(callback) { Res(raw = it?.toString() ?: "{}") }

    private fun <T> send(callback: Res<T>.(Res<T>) -> Unit, read: (JsonElement?) -> Res<T>) {
        val url = LKAccording.getConfigurator().urlWrapper(path)
        val token = AuthInfo.getLogInUser()?.token
        val form = (if (token == null) params else mapOf("token" to token) + params).toQuery()
        worker.execute {
            val res: Res<T> = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(form.toByteArray()) }
                val answer = JsonParser.parseString(conn.inputStream.bufferedReader().use { it.readText() }).asJsonObject
                val code = answer.get("code").asInt
                if (code != 0) Res(err = Err(code, answer.get("msg")?.asString ?: ""))
                else read(answer.get("data")?.takeUnless { it.isJsonNull })
            } catch (e: Exception) {
                Res()
            }
            Handler(Looper.getMainLooper()).post { res.callback(res) }
        }
    }
}
