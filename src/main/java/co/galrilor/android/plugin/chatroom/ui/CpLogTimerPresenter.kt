package co.galrilor.android.plugin.chatroom.ui

import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.utils.HttpUtils
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import co.galrilor.android.plugin.chatroom.getKjTimeParam
import co.galrilor.android.plugin.chatroom.dispatch
import co.galrilor.android.plugin.chatroom.bean.KjTimeRes
import com.google.gson.Gson

/**
 * Countdown of a game's current issue: asks the API for the issue, then ticks once a second while
 * the view is active. At zero the view is told to fetch the draw, and the next issue is asked for.
 */
class CpLogTimerPresenter(private val view: CpLogTimerMVP.V) {
    private val handler = Handler(Looper.getMainLooper())
    private var tag = ""
    private var qishu = ""
    private var lock = true
    // Uptime at which the issue closes; ticks follow it, so late ticks do not add up.
    private var endAt = 0L
    // Replies to requests older than the last czKjTimer or onDestory are dropped.
    private var generation = 0

    private val tick = object : Runnable {
        override fun run() {
            if (!view.isActive()) return
            val left = maxOf(0, (endAt - SystemClock.uptimeMillis() + 999) / 1000)
            view.freshTimerView(qishu, lock, left)
            if (left == 0L) {
                view.needGetKj(true)
                czKjTimer()
            } else {
                handler.postAtTime(this, endAt - (left - 1) * 1000)
            }
        }
    }

    fun changeLottoTag(tag: String) {
        this.tag = tag
        czKjTimer()
    }

    /** Asks for the current issue now. */
    fun czKjTimer() {
        handler.removeCallbacks(tick)
        val gen = ++generation
        getKjTimeParam(tag).dispatch(object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) {
                try {
                    val data = Gson().fromJson(res, KjTimeRes::class.java).takeIf { it.msg == 0 }?.data ?: return
                    HttpUtils.post {
                        if (gen == generation) {
                            qishu = data.qishu
                            lock = data.lock == 1
                            endAt = SystemClock.uptimeMillis() + data.time * 1000
                            handler.removeCallbacks(tick)
                            tick.run()
                        }
                    }
                } catch (e: Exception) {
                    Log.d("errLog", "" + e.message)
                }
            }

            // A failed request leaves the countdown as it was.
            override fun onFail(reqObj: String?, errorString: String) {}

            override fun on40000Page(reqObj: String) {}
        })
    }

    fun onStart() {
        if (tag.isNotEmpty()) czKjTimer()
    }

    fun onDestory() {
        generation++
        handler.removeCallbacks(tick)
    }
}
