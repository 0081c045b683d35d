// Stand-in for the HTTP plugin's in-process client (not served): a real OkHttp 3 call on the calling
// thread. A body whose msg is 40000 goes to on40000Page, a transport error to onFail, any other body
// to onSuccess.
package lib.http.ext

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

private val client = OkHttpClient()

infix fun BXRequest.exec(callBack: HttpCallBack) {
    val reqObj = toString()
    val body = try {
        val form = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        client.newCall(Request.Builder().url(url).post(form).build()).execute().use {
            if (!it.isSuccessful) throw java.io.IOException("HTTP ${it.code()}")
            it.body()!!.string()
        }
    } catch (e: Exception) {
        callBack.onFail(reqObj, "请求失败: ${e.message}")
        return
    }
    val json = try { JsonParser.parseString(body).asJsonObject } catch (e: Exception) { null }
    if (json?.get("msg")?.asString == "40000") {
        callBack.on40000Page(json.get("param")?.asString ?: reqObj)
    } else {
        callBack.onSuccess(reqObj, body)
    }
}
