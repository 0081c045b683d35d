package co.galrilor.android.plugin.chatroom

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.HttpPluginBinder
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.test.login.LoginUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qihoo360.replugin.RePlugin
import lib.http.ext.exec
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServers

/** Both stand-in servers, the API address handed in and a member of room 1001 signed in. */
abstract class Harness {
    lateinit var servers: StandInServers
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServers() {
        // Robolectric drops the main looper's queue between tests, which can leave the default bus's
        // main-thread poster waiting on a dropped message: each test gets a fresh bus
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        servers = StandInServers().start()
        apiBaseUrl = servers.apiUrl
        CommonInit.ctx = app
        signIn("tok-amy", "2")
        useBinder(false)
    }

    @After
    fun stopServers() = servers.shutdown()

    fun signIn(token: String, uid: String) = LoginUtil.signIn(token, uid)

    fun useBinder(on: Boolean) = RePlugin.registerBinder("a.b.c.d.e.http", "pluginHttpBinder", if (on) HttpPluginBinder() else null)

    /** Runs the main looper until cond holds, while the servers and workers answer. */
    fun waitFor(cond: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Lets answers already on their way land. */
    fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the API answers to bx, straight from the stand-in server. */
    fun api(bx: BXRequest): JsonObject {
        var body = "{}"
        bx exec object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) {
                body = res
            }

            override fun onFail(reqObj: String?, errorString: String) {}
            override fun on40000Page(reqObj: String) {}
        }
        return JsonParser.parseString(body).asJsonObject
    }

    fun openRoom(): ChatRoomActivity {
        val activity = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent().putExtra("roomNum", "1001")).setup().get()
        waitFor { activity.text(R.id.tvRoomName).isNotEmpty() }
        return activity
    }
}

/** This view and all views under it. */
fun View.views(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else listOf()

/** The issue and the seconds left that a dialog's countdown shows. */
fun android.app.Dialog.countdown(): Pair<Long, Long>? = window!!.decorView.views().filterIsInstance<TextView>()
        .mapNotNull { Regex("第 (\\d+) 期 ?截止时间： (\\d\\d):(\\d\\d)").find(it.text) }.firstOrNull()
        ?.destructured?.let { (q, m, s) -> q.toLong() to m.toLong() * 60 + s.toLong() }

/** The issue that the dialog counts down, once it is open for bets: the last 30 seconds are locked. */
fun Harness.openIssue(dialog: android.app.Dialog): Long {
    waitFor { dialog.countdown() != null }
    val (q, left) = dialog.countdown()!!
    if (left > 30) return q
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(left))
    waitFor { dialog.countdown()?.first != q }
    return dialog.countdown()!!.first
}

/** Moves on to the last seconds of the dialog's issue, which are locked, and lets setTimeDown ask for it again. */
fun Harness.lockedIssue(dialog: android.app.Dialog, setTimeDown: () -> Unit) {
    openIssue(dialog)
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(dialog.countdown()!!.second - 10))
    val asked = servers.requested.size
    setTimeDown()
    waitFor { servers.requested.size > asked }
    settle()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun android.app.Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun android.app.Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()
