/*
 * Covers the network jobs behind the bet dialog, the red-bag screens, the welfare list and the
 * notice editor. Each test opens a screen against the Harness servers, sometimes seeding the play
 * or odds cache first, then waits until the screen or the cache reflects the answer. Failure paths
 * are reached by pointing apiBaseUrl at a closed port or at a MockWebServer with canned bodies, or
 * by signing in with stale-token.
 */
package co.galrilor.android.plugin.chatroom

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import co.galrilor.android.commonlib.db.table.GameListInfo
import co.galrilor.android.plugin.chatroom.bean.Lottery
import co.galrilor.android.plugin.chatroom.bean.Peilvbean
import co.galrilor.android.plugin.chatroom.bean.WelfareBean
import co.galrilor.android.plugin.chatroom.ui.NoticeEditActivity
import co.galrilor.android.plugin.chatroom.ui.RedBagInfoAct
import co.galrilor.android.plugin.chatroom.ui.dialog.TouZhuDialog
import co.galrilor.android.plugin.chatroom.ui.dialog.WelfListDialog
import co.galrilor.android.plugin.chatroom.utils.getCacheLottery
import co.galrilor.android.plugin.chatroom.utils.saveCacheLotteryWanfa
import co.galrilor.android.plugin.chatroom.utils.getPeilvCacheBean
import co.galrilor.android.plugin.chatroom.utils.savePeilvList
import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpJobsTest : Harness() {
    /**
     * yearid is always "0". The other fields are set from the arguments.
     */
    private fun game(js_tag: String, tag: String, id: String, name: String) = GameListInfo().also {
        it.js_tag = js_tag; it.tag = tag; it.game_id = id; it.game_name = name; it.yearid = "0"
    }

    private val k3 get() = game("k3", "jsk3", "5", "江苏快三")

    /**
     * Every call opens a new ChatRoomActivity and shows a new dialog on it.
     */
    private fun betDialog(): TouZhuDialog = TouZhuDialog(openRoom()).also { it.show() }

    /**
     * With no cells, firstOrNull() gives null and toString() turns it into the string "null", not
     * an empty string.
     */
    private fun TouZhuDialog.firstCell() = cells().firstOrNull()?.text.toString()

    @Test
    fun playListFromNetworkIsSavedAndMerged() {
        val dialog = betDialog()
        dialog.setSelectItem(k3)
        waitFor { dialog.wanFaList.isNotEmpty() }
        assertEquals(listOf("双面玩法", "二不同号"), dialog.wanFaList.map { it.name })
        // The first play's single submenu lists playids 1 and 6.
        assertEquals(listOf(1, 6), dialog.wanFaList[0].submenu.single().playlist.map { it.playid })
        assertEquals(1700000000000L, getCacheLottery("k3")!![0].time)
    }

    /** Caches one old k3 play, playid 2, under an old timestamp. */
    private fun cacheOldPlays() {
        // The timestamp is 5, so the server's play list counts as newer and is fetched again.
        val stale = Gson().fromJson("""{"timestamp":5,"list":[{"js_tag":"k3","name":"旧玩法","submenu":[{"name":"旧","playlist":[{"playid":2,"wanfa":"旧","playname":"旧","ball":"1 2","num":1}]}]}]}""", Lottery::class.java)
        saveCacheLotteryWanfa(stale.timestamp, stale.list)
    }

    @Test
    fun cachedPlayListShowsAtOnceThenUpdates() {
        cacheOldPlays()
        val dialog = betDialog()
        dialog.setSelectItem(k3)
        // This is checked with no looper idled, so the cached plays must already be shown when
        // setSelectItem returns.
        assertEquals(listOf("旧玩法"), dialog.wanFaList.map { it.name })
        // the server's plays are newer: fetched again
        waitFor { dialog.wanFaList.size == 2 }
        assertEquals(1700000000000L, getCacheLottery("k3")!![0].time)
    }

    @Test
    fun playListErrorsToastOrSignIn() {
        val dialog = betDialog()
        // The server has no plays for xync, which leads to the toast.
        dialog.setSelectItem(game("xync", "cqxync", "9", "重庆幸运农场"))
        waitFor { toast() == "暂无该彩种玩法" }
        // With stale-token signed in, the next play request ends with LoginActivity being started.
        signIn("stale-token", "9")
        dialog.setSelectItem(k3)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("co.galrilor.android.test.login.LoginActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun oddsFromNetworkAreSaved() {
        val dialog = betDialog()
        dialog.setSelectItem(k3)
        // Once odds are loaded, a cell reads its name, a newline, then its odds.
        waitFor { dialog.firstCell() == "大\n1.98" }
        assertEquals(3, getPeilvCacheBean("5", "2").list.size)
    }

    @Test
    fun cachedOddsShowThenStaleOnesAreFetched() {
        // This timestamp is current, so the cache is fresh: the odds label shows the cached 9.9
        // and no answer replaces the single entry.
        savePeilvList("5", "2", System.currentTimeMillis(), mutableListOf(Peilvbean("5", 1, "9.9")))
        val dialog = betDialog()
        dialog.setSelectItem(k3)
        waitFor { dialog.firstCell() == "大" }
        assertEquals("(赔率：9.9)", dialog.findViewById<TextView>(R.id.tvPeiLv).text.toString())
        assertEquals(1, getPeilvCacheBean("5", "2").list.size)

        // The entry is one millisecond older than PEILV_CACHE_MS, so it counts as stale and is
        // fetched again, and the cache grows to three entries.
        savePeilvList("5", "2", System.currentTimeMillis() - PEILV_CACHE_MS - 1, mutableListOf(Peilvbean("5", 1, "9.9")))
        val again = betDialog()
        again.setSelectItem(k3)
        waitFor { again.firstCell() == "大\n1.98" }
        assertEquals(3, getPeilvCacheBean("5", "2").list.size)
    }

    @Test
    fun oddsAnswerWithoutListClearsThem() {
        cacheOldPlays()
        // A timestamp of 0 makes the cached odds stale, so the dialog still asks for new ones.
        savePeilvList("5", "2", 0, mutableListOf(Peilvbean("5", 2, "9.9")))
        val bare = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // Paths starting with /lottery/peilv get msg 0 with an empty param. Every other
                // path gets msg 1.
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody(if (request.path.startsWith("/lottery/peilv")) """{"msg":0,"param":""}""" else """{"msg":1,"param":""}""")
            }
            start()
        }
        val dialog = betDialog()
        // This is set only after betDialog, so the room opened against the normal servers and only
        // the dialog's later requests go to bare.
        apiBaseUrl = bare.url("").toString().trimEnd('/')
        dialog.setSelectItem(k3)
        // Checked before any idle: the cached odds show at once, and they are gone only after
        // bare's answer lands.
        assertEquals("(赔率：9.9)", dialog.text(R.id.tvPeiLv))
        waitFor { dialog.findViewById<View>(R.id.tvPeiLv).visibility == View.GONE }
        bare.shutdown()
    }

    @Test
    fun signedOutWithoutBindParamGetsNoOdds() {
        val dialog = betDialog()
        // Clears the login_user preferences, so the odds request has no signed-in user to use.
        app.getSharedPreferences("login_user", 0).edit().clear().commit()
        dialog.setSelectItem(k3)
        waitFor { dialog.cells().isNotEmpty() }
        assertEquals("大", dialog.firstCell())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvPeiLv).visibility)
        // Nothing is cached under the key "-1".
        assertTrue(getPeilvCacheBean("5", "-1").list.isEmpty())
    }

    @Test
    fun drawHistoryShowsOrFails() {
        val dialog = betDialog()
        dialog.setSelectItem(k3)
        dialog.findViewById<View>(R.id.tvHistory).performClick()
        val rv = dialog.findViewById<RecyclerView>(R.id.recyclerview_lisikaijiang2)
        // ten draws under the header
        waitFor { rv.adapter?.itemCount == 11 }

        // Nothing listens on port 1 of loopback, so the request fails to connect.
        apiBaseUrl = "http://127.0.0.1:1"
        // needGetKj(true) asks for the draw history again, now against the unreachable address.
        dialog.needGetKj(true)
        waitFor { toast() == "历史开奖数据请求失败" }
    }

    private fun redBag(vararg extras: Pair<String, Any>): RedBagInfoAct {
        val intent = Intent()
        // Only Int and String values are supported. Any other type throws ClassCastException at
        // the cast.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Robolectric.buildActivity(RedBagInfoAct::class.java, intent).setup().get()
    }

    @Test
    fun redBagRecordsOpenDetails() {
        val act = redBag("model" to 2)
        // The screen starts with model 2 and shows the received totals.
        waitFor { act.text(R.id.resMoney) == "0" && act.text(R.id.topName) == "你共收到" }
        // the screen asks for the received bags twice; let both answers land first
        settle()
        act.findViewById<View>(R.id.sendView).performClick()
        val rv = act.findViewById<RecyclerView>(R.id.rv)
        waitFor { act.text(R.id.topName) == "你共发出" && rv.adapter!!.itemCount == 1 }
        assertEquals("1", act.text(R.id.sendMoney))
        // a row opens its bag's details
        shadowOf(android.os.Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Robolectric only records the intent the row started, so the details screen is built from
        // it here.
        val details = Robolectric.buildActivity(RedBagInfoAct::class.java, shadowOf(act).nextStartedActivity).setup().get()
        waitFor { details.text(R.id.topName) == "amy的红包" }
        assertEquals("已领取1/1,共2.0/2.0元", details.text(R.id.resSum))
    }

    @Test
    fun redBagErrors() {
        // stale-token gives the expired-login toast.
        signIn("stale-token", "9")
        redBag("model" to 1, "redId" to "r1")
        waitFor { toast() == "登录已过期，请重新登录" }

        apiBaseUrl = "http://127.0.0.1:1"
        redBag("model" to 1, "redId" to "r1")
        waitFor { toast()?.startsWith("请求失败") == true }

        // Only one response is queued, so only the first request gets the HTML body.
        val html = MockWebServer().apply { enqueue(MockResponse().setBody("<html></html>")); start() }
        apiBaseUrl = html.url("").toString().trimEnd('/')
        redBag("model" to 1, "redId" to "r1")
        waitFor { toast() == "数据格式转换异常！" }
        html.shutdown()
    }

    @Test
    fun welfareListRefreshesThroughBinder() {
        useBinder(true)
        val room = openRoom()
        // r9 is no longer on the server: the refresh marks it as all claimed
        val list = listOf(WelfareBean("r4", "房管", 4.0, 1, 3), WelfareBean("r9", "bob", 1.0, 1, 1))
        // The dialog is given this list itself, and the checks below read its WelfareBeans after
        // the refresh, so it updates them in place.
        val dialog = WelfListDialog(room, list, room.mPresenter!!).also { it.show() }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        dialog.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // r4 has status 1, so its tap toasts straight away, before any idle.
        assertEquals("该红包已领取", toast())
        waitFor { list[1].status == 2 }
        // Once the refresh has landed, r4 is at status 3.
        assertEquals(3, list[0].status)
    }

    /**
     * type 2 opens the welcome-text editor, with 欢迎 as the current text.
     */
    private fun noticeEdit(type: Int) = Robolectric.buildActivity(NoticeEditActivity::class.java, Intent()
            .putExtra("type", type).putExtra("welcomeInfo", "欢迎").putExtra("roomNum", "1001")).setup().get()

    @Test
    fun welcomeTextCopiedByDoubleTapThenSaved() {
        val welcome = noticeEdit(2)
        // a tap 3 s after the first starts a new pair, which copies the old text (the taps read the wall clock)
        val old = welcome.findViewById<View>(R.id.noticeText)
        old.performClick()
        // This really sleeps for 3 s, because the taps are timed by the wall clock and not by the
        // looper.
        Thread.sleep(3000)
        old.performClick()
        old.performClick()
        assertEquals("欢迎", welcome.text(R.id.editText))
        welcome.findViewById<TextView>(R.id.editText).text = "新欢迎语"
        welcome.findViewById<View>(R.id.send).performClick()
        waitFor { welcome.isFinishing }
        assertEquals("编辑成功", toast())
        // The new text is read back from the server, not from the screen.
        assertEquals("新欢迎语", api(talkingInfoReq("1001"))["data"].asJsonObject["welcome_info"].asString)
    }
}
