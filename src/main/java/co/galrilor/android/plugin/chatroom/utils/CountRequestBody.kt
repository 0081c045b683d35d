/*
 * Wraps another RequestBody so an upload reports progress. Content type and length come from the
 * wrapped body, and writeTo places a counting sink between it and OkHttp's sink. Each chunk adds
 * to a running total, which is passed with the length to onProgress through HttpUtils.post.
 */
package co.galrilor.android.plugin.chatroom.utils

import a.b.c.d.e.http.utils.HttpUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

class CountRequestBody(private val rBody: RequestBody, val onProgress: (curBytes: Long, totalnBytes: Long) -> Unit) : RequestBody() {

    override fun contentType(): MediaType? {
        return rBody.contentType()
    }

    override fun contentLength(): Long {
        // The value -1 means unknown length to OkHttp, and it is also returned if the wrapped body
        // throws.
        var length = -1L
        try {
            length = rBody.contentLength()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return length
    }

    override fun writeTo(sink: BufferedSink) {
        val proSink = object : ForwardingSink(sink) {
            // The count starts at zero on each writeTo call, so a repeated write restarts
            // progress.
            var curBytes = 0L
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                curBytes += byteCount
                HttpUtils.post {
                    // curBytes is read when the block runs, so a deferred callback may see a later
                    // total.
                    onProgress(curBytes, contentLength())
                }
            }
        }
        val bufSink = Okio.buffer(proSink)
        rBody.writeTo(bufSink)
        // Flushing pushes bytes still held in bufSink through proSink, so the last chunk gets
        // counted.
        bufSink.flush()
    }
}
