/*
 * Builds and sends a multipart form POST with OkHttp, attaching text fields and files whose
 * content type is chosen from the file extension, and hands the outcome to callbacks. formUpload
 * creates a client whose network interceptor swaps the body for a CountRequestBody carrying
 * onProgress, then enqueues the request asynchronously. Each success or failure is delivered by
 * wrapping the callback in HttpUtils.post, and each failure path passes its own code string (1001
 * to 1004) to onFiled.
 */
package co.galrilor.android.plugin.chatroom.utils

import a.b.c.d.e.http.utils.HttpUtils
import android.util.Log
import co.galrilor.android.plugin.chatroom.vicLog
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object UploadFile {

    /**
     * Matching is case-sensitive on the end of the string: "a.jpeg" gives image/jpeg, but "a.JPG"
     * or a name with no extension falls through to application/octet-stream.
     */
    fun String.name2MediaType(): MediaType? = when {
        endsWith(".png") -> MediaType.parse("image/png")
        endsWith(".jpg") ||
                endsWith(".jpeg") ||
                endsWith(".jpe") -> MediaType.parse("image/jpeg")
        endsWith(".gif") -> MediaType.parse("image/gif")
        endsWith(".ico") -> MediaType.parse("image/x-icon")
        else -> MediaType.parse("application/octet-stream")
    }

    /** 上传表单字段和文件；T 为 String 时直接回传响应文本，否则按 JSON 解析为 T */
    private inline fun <reified T> formUpload(
        reqUrl: String,
        dataMap: HashMap<String, String>?,
        filesMap: HashMap<String, List<String>>?,
        noinline onSucc: (T) -> Unit,
        noinline onFiled: (String) -> Unit,
        noinline onProgress:(Long, Long) -> Unit = { _: Long, _: Long ->}
    ) {

        // An empty URL is rejected before any client is built, and the failure still goes through
        // HttpUtils.post like the asynchronous errors do.
        if (reqUrl.isEmpty()) {
            HttpUtils.post {
                onFiled("请求地址为空!")
            }
            return
        }
        vicLog("UploadFile:url->$reqUrl")
        try {

            // A new client is built on every upload, so the interceptor captures this call's
            // onProgress lambda.
            val okHttpClient = OkHttpClient().newBuilder().apply {
                // 包装请求体以回报上传进度
                addNetworkInterceptor {
                    val request = it.request()
                    // A request without a body passes through unchanged; otherwise only the body
                    // is replaced and the method is kept, so URL and headers stay as built.
                    when (request.body()){
                        null ->
                            it.proceed(request)
                        else ->
                            it.proceed(request.newBuilder().method(request.method(), CountRequestBody(request.body()!!, onProgress)).build())
                    }
                }
            }.build()

            val requestBuilder = Request.Builder()
                .url(reqUrl)
            val multipartBuilder = MultipartBody.Builder()
            multipartBuilder.setType(MultipartBody.FORM)
            // Each entry becomes one text part; a null dataMap adds none.
            dataMap?.entries?.forEach { entry ->
                multipartBuilder.addFormDataPart(
                    entry.key,
                    entry.value
                )
            }
            // One key may carry several paths, giving repeated parts under the same field name;
            // empty lists and empty path strings are skipped, but whether a file exists is not
            // checked here.
            filesMap?.entries?.forEach { entry ->
                if(entry.value.isNotEmpty()) {
                    entry.value.forEach { path ->
                        if (path.isNotEmpty()) {
                            val file = File(path)
                            // Filename and MediaType both come from the last path segment, so
                            // "/tmp/x.gif" is sent as "x.gif" with image/gif.
                            multipartBuilder.addFormDataPart(
                                entry.key,
                                file.name,
                                RequestBody.create(file.name.name2MediaType(), file)
                            )
                        }
                    }
                }
            }
            requestBuilder.post(multipartBuilder.build())

            // enqueue returns at once; the Callback methods run later, and every result from them
            // is passed through HttpUtils.post.
            okHttpClient.newCall(requestBuilder.build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.d("errLog", e.message)
                        HttpUtils.post {
                            onFiled("code:1001,请求失败!")
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // isSuccessful covers status 200–299. Any other status closes the response
                        // and reports code 1003 without reading the body.
                        if (response.isSuccessful) {
                            try {
                                // The text is trimmed before use; a missing body throws here and
                                // ends in the 1004 branch below.
                                val data = response.body()?.string()?.trim()
                                    ?: throw NullPointerException()

                                // Because T is reified its runtime class can be compared; for
                                // String the raw text is handed back without Gson.
                                if (T::class.java == String::class.java) {
                                    HttpUtils.post {
                                        onSucc(data as T)
                                    }
                                } else {
                                    val gson = Gson()
                                    // Malformed JSON makes Gson throw, which is caught below and
                                    // reported as code 1004.
                                    val result = gson.fromJson<T>(data, T::class.java)
                                    HttpUtils.post {
                                        onSucc(result)
                                    }
                                }

                            } catch (e: Exception) {
                                HttpUtils.post {
                                    Log.d("errLog", e.message)
                                    HttpUtils.post {
                                        onFiled("code:1004,数据格式转换异常！")
                                    }
                                }
                            }
                        } else {
                            response.close()
                            HttpUtils.post {
                                onFiled("code:1003,请求失败!")
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            // Only exceptions thrown while building the client or request land here as 1002;
            // failures after enqueue arrive through onFailure as 1001.
            Log.d("errLog", e.message)
            HttpUtils.post {
                onFiled("code:1002,请求失败!")
            }
        }

    }

}
