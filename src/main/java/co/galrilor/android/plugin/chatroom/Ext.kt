/*
 * Shared helpers of the chat room: opening screens of the host or of the lottery plugin, loading
 * another plugin's class, switching views and HTML text, a countdown format, EventBus posting and
 * an odds cache age check. Every screen jump goes through startHostScreen, which starts from
 * CommonInit.ctx, so that context must be set before any jump runs. Several helpers come twice, as
 * a plain function and as an extension that only forwards to it.
 */
package co.galrilor.android.plugin.chatroom

import android.content.Intent
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import com.qihoo360.replugin.RePlugin
import org.greenrobot.eventbus.EventBus

/** Separator of bets typed by hand. */
const val config_singleTag = ","

/** Cached odds older than this are fetched again. */
const val PEILV_CACHE_MS = 5 * 60 * 1000L

/** Games whose trend screen is type "1". */
val trend1TagList = listOf("ssc", "pk10", "11x5", "3d")

private const val LOTTERY_PLUGIN = "co.galrilor.android.plugin.lottery"

/**
 * Names the target by package and class so the activity can be started in another plugin or in the
 * host. FLAG_ACTIVITY_NEW_TASK is needed because CommonInit.ctx can be the application context,
 * and Android refuses to start an activity from a non-activity context without it.
 */
private fun startHostScreen(intent: Intent, pluginName: String, className: String) {
    intent.setClassName(pluginName, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    CommonInit.ctx.startActivity(intent)
}

/** Opens the host's sign-in screen. */
val jumpLogin: () -> Unit = {
    startHostScreen(Intent(), "co.galrilor.android.test.login", "co.galrilor.android.test.login.LoginActivity")
}

/** Opens the lottery plugin's chase screen with the bet's totals. */
val jumpZhuiHao: (Intent) -> Unit = { startHostScreen(it, LOTTERY_PLUGIN, "$LOTTERY_PLUGIN.ui.ZhuiHaoActivity") }

/** Opens the lottery plugin's trend screen for a game. */
fun jumpTrendHistory(intent: Intent) = startHostScreen(intent, LOTTERY_PLUGIN, "$LOTTERY_PLUGIN.ui.TrendHistoryActivity")

/** A class of another plugin, or null when the host has not loaded that plugin. */
fun fetchPluginClazz(pluginName: String, className: String): Class<*>? =
        try {
            // Two cases give null: fetchClassLoader returns null (the safe call then skips
            // loadClass), or the loader does not know the class.
            RePlugin.fetchClassLoader(pluginName)?.loadClass(className)
        } catch (e: ClassNotFoundException) {
            null
        }

/**
 * GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
 */
fun setViewVis(v: View, show: Boolean) {
    v.visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * The extension and the plain function compile to the same static JVM signature (View, boolean),
 * so the extension needs its own JVM name to avoid a clash.
 */
@JvmName("setViewVisOf")
fun View.setViewVis(show: Boolean) = setViewVis(this, show)

fun setFromHtml(tv: TextView, html: String) {
    tv.text = Html.fromHtml(html)
}

/**
 * Renamed on the JVM for the same reason as setViewVisOf: it would clash with
 * setFromHtml(TextView, String).
 */
@JvmName("setFromHtmlOf")
fun TextView.setFromHtml(html: String) = setFromHtml(this, html)

/** Seconds as "mm:ss", or "hh:mm:ss" from an hour on; a negative count is "--:--". */
fun getTimeDownString(cnt: Long): String =
        if (cnt < 0) "--:--"
        else if (cnt >= 3600) String.format("%02d:%02d:%02d", cnt / 3600, cnt % 3600 / 60, cnt % 60)
        else String.format("%02d:%02d", cnt / 60, cnt % 60)

/**
 * Worked example: 125 gives "02:05", 3725 gives "01:02:05" (3725/3600 = 1, 125/60 = 2, 3725%60 =
 * 5), and -1 gives "--:--".
 */
@JvmName("getTimeDownStringOf")
fun Long.getTimeDownString(): String = getTimeDownString(this)

/**
 * Every subscriber registered for TalkEvent receives the event. ChatRoomActivity is one such
 * subscriber, on the main thread.
 */
fun sendEvent(event: TalkEvent) = EventBus.getDefault().post(event)

/** Runs onTimeOut when time lies longer ago than PEILV_CACHE_MS. */
fun isTimeOut(onTimeOut: () -> Unit, time: Long) {
    // The comparison is strict. A time exactly PEILV_CACHE_MS (300000 ms) old does not run
    // onTimeOut yet; one millisecond later it does.
    if (System.currentTimeMillis() - time > PEILV_CACHE_MS) onTimeOut()
}

fun vicLog(msg: String) {
    Log.d("vicLog", msg)
}

/** Bet detail in the room's highlight colour. */
fun String.setXqColor(): String = "<font color='#E33939'>$this</font>"
