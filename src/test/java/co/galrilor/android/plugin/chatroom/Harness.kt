/*
 * Base class for the Robolectric tests. Before each test it resets EventBus's default instance,
 * starts StandInServers, points apiBaseUrl at its API, signs in tok-amy as uid 2 and withdraws the
 * HTTP binder. After each test it closes bob's socket and shuts the servers down. Tests drive
 * screens with openRoom and roomWithBobsBet, and pump the main looper with waitFor and settle
 * while server answers arrive on other threads. The top-level extensions read views, toasts and
 * the countdown text that openIssue and lockedIssue step through.
 */
package co.galrilor.android.plugin.chatroom

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.HttpPluginBinder
import a.b.c.d.e.http.IHttp
import android.content.Intent
import android.os.Looper
import android.view.View
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.plugin.chatroom.ui.dialog.TouZhuDialog
import co.galrilor.android.plugin.chatroom.widget.ChatBaseLeftView
import co.galrilor.android.test.login.LoginUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qihoo360.replugin.RePlugin
import lib.http.ext.exec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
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
        // apiBaseUrl is global, and some tests reassign it partway through. This line points it
        // back at the new servers for each test.
        apiBaseUrl = servers.apiUrl
        CommonInit.ctx = app
        signIn("tok-amy", "2")
        // Every test starts with no binder registered, so a test that needs one must call
        // useBinder(true) itself.
        useBinder(false)
    }

    @After
    fun stopServers() {
        // Only roomWithBobsBet sets bob, hence the safe call. 1000 is the WebSocket code for a
        // normal close.
        bob?.close(1000, null)
        servers.shutdown()
    }

    fun signIn(token: String, uid: String) = LoginUtil.signIn(token, uid)

    /** Hands the plugin the HTTP plugin's binder, or another in its place, or none. */
    fun useBinder(on: Boolean, binder: IHttp.Stub = HttpPluginBinder()) = RePlugin.registerBinder("a.b.c.d.e.http", "pluginHttpBinder", if (on) binder else null)

    /** Runs the main looper until cond holds, while the servers and workers answer. */
    fun waitFor(cond: () -> Boolean) {
        // 500 rounds with a 20 ms sleep each allow roughly ten seconds plus idle time before the
        // test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked after idling, so any work posted to the main thread has
            // already run when views are read.
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Lets answers already on their way land. */
    fun settle() {
        // This is a fixed wait. It is for cases where no visible state shows that an answer has
        // landed.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the API answers to bx, straight from the stand-in server. */
    fun api(bx: BXRequest): JsonObject {
        var body = "{}"
        // body is read as soon as exec returns. If no onSuccess has run by then, it is still "{}"
        // and the result is an empty object, so a later ["data"] lookup yields null.
        bx exec object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) {
                body = res
            }

            override fun onFail(reqObj: String?, errorString: String) {}
            override fun on40000Page(reqObj: String) {}
        }
        return JsonParser.parseString(body).asJsonObject
    }

    /** The chat room's lifecycle, as the last openRoom started it. */
    lateinit var roomController: ActivityController<ChatRoomActivity>

    fun openRoom(): ChatRoomActivity {
        // setup() takes the activity through create, start and resume, with roomNum 1001 in its
        // intent.
        roomController = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent().putExtra("roomNum", "1001")).setup()
        val activity = roomController.get()
        // A non-empty room name is taken as the sign that the room's info has been loaded.
        waitFor { activity.text(R.id.tvRoomName).isNotEmpty() }
        return activity
    }

    /** Bob's own socket in room 1001, once he has sent a bet. */
    var bob: WebSocket? = null

    /** The room, once bob's bet on issue qishu is listed in it, on the left. */
    fun roomWithBobsBet(qishu: String): ChatRoomActivity {
        val room = openRoom()
        // The server must report the room's socket as online before bob sends, so his bet reaches
        // a room that has been joined.
        waitFor { api(talkingInfoReq("1001"))["data"].asJsonObject["online"].asInt == 1 }
        bob = OkHttpClient().newWebSocket(Request.Builder().url("${servers.chatUrl}?room=1001&usertoken=tok-bob").build(), object : WebSocketListener() {})
        // The bet is play 2, 二不同号, on balls 1 and 2 at 10.0 for issue qishu. FollowAndWelfareTest
        // expects the follow to copy these.
        bob!!.send("""{"ac":"3618507","usertoken":"tok-bob","data":{"playid":2,"qishu":"$qishu","gameid":"5","data":"[\"2#10#1+2\"]",
            "chatList":[{"gameName":"江苏快三","wanfa":"二不同号","qishu":"$qishu","gameid":5,"playid":2,"per_price":10.0,"price":10.0,"zhushu":1,"balls":"1 2","xiangqing":"【1,2】"}]}}""")
        // Row 0 is bob's message, and it must be bound before its name and bubble are read.
        waitFor { room.rows().findViewHolderForAdapterPosition(0) != null }
        val row = room.rows().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("bob", row.text(R.id.chatName))
        assertTrue(row.findViewById<View>(R.id.chatBubble) is ChatBaseLeftView)
        return room
    }
}

fun ChatRoomActivity.rows(): RecyclerView = findViewById(R.id.rvChat)

/**
 * Returns null when no toast has been shown.
 */
fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

/** The bet dialog's cells, row by row. */
fun TouZhuDialog.cells(): List<TextView> = findViewById<LinearLayout>(R.id.bettingRl).let { root ->
    (0 until root.childCount).flatMap { r -> (root.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } } }
}

/** This view and all views under it. */
fun View.views(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else listOf()

/** The issue and the seconds left that a dialog's countdown shows. */
fun android.app.Dialog.countdown(): Pair<Long, Long>? = window!!.decorView.views().filterIsInstance<TextView>()
        .mapNotNull { Regex("第 (\\d+) 期 ?截止时间： (\\d\\d):(\\d\\d)").find(it.text) }.firstOrNull()
        ?.destructured?.let { (q, m, s) -> q.toLong() to m.toLong() * 60 + s.toLong() }

/** Lets the dialog count down to zero, until its countdown comes back from the API. */
private fun Harness.countToZero(dialog: android.app.Dialog) {
    // Idling for the seconds shown runs the countdown to zero. The wait then holds until a new
    // positive countdown has come back from the API.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(dialog.countdown()!!.second))
    waitFor { dialog.countdown()!!.second > 0 }
}

/**
 * The issue that the dialog counts down to its closing, once it is surely open for bets: a countdown
 * of 30 seconds or less may be the lock's, which counts to the next issue.
 */
fun Harness.openIssue(dialog: android.app.Dialog): Long {
    waitFor { dialog.countdown() != null }
    // Each pass counts down to zero and takes the next countdown, until more than 30 seconds
    // remain.
    while (dialog.countdown()!!.second <= 30) countToZero(dialog)
    return dialog.countdown()!!.first
}

/** Leaves the dialog open until its issue closes: at zero it asks again, and the same issue comes back locked. */
fun Harness.lockedIssue(dialog: android.app.Dialog) {
    val issue = openIssue(dialog)
    countToZero(dialog)
    // The issue after zero must be the same one, now locked, rather than the next issue.
    assertEquals(issue, dialog.countdown()!!.first)
}

/**
 * There are three overloads because View, Activity and Dialog share no supertype that declares
 * findViewById.
 */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun android.app.Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun android.app.Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()
