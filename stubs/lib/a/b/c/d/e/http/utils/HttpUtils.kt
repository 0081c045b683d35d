// Stand-in for the HTTP plugin's thread helpers (not served): the main thread and a worker pool.
package a.b.c.d.e.http.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object HttpUtils {
    infix fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

object ThreadPoolUtils {
    private val pool = Executors.newCachedThreadPool()

    fun execute(r: Runnable) = pool.execute(r)
}
