package co.galrilor.android.plugin.chatroom

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.ui.dialog.TouZhuDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BetDialogTest : Harness() {
    private val events = mutableListOf<TalkEvent>()

    @Subscribe
    fun onTalk(event: TalkEvent) {
        events += event
    }

    /** The bet dialog for the game at index of the chat room's game list, its plays and odds loaded. */
    private fun openBet(index: Int): TouZhuDialog {
        openRoom().selectCpDialog()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(index)
        val dialog = ShadowDialog.getLatestDialog() as TouZhuDialog
        waitFor { dialog.cells().isNotEmpty() && dialog.cells()[0].text.contains("\n") || dialog.text(R.id.tvPeiLv).contains("：") }
        return dialog
    }

    private fun TouZhuDialog.bet(money: String) {
        findViewById<EditText>(R.id.etMoney).setText(money)
        findViewById<View>(R.id.tvBetting).performClick()
    }

    private fun RecyclerView.tap(position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun pickedPlayAndSelectionBet() {
        EventBus.getDefault().register(this)
        val dialog = openBet(0)
        openIssue(dialog)
        // the second group, its first play: two of the chosen numbers make a bet
        dialog.findViewById<View>(R.id.tvWanFaName).performClick()
        dialog.findViewById<RecyclerView>(R.id.wanFaTopRV).tap(1)
        val menu = dialog.findViewById<RecyclerView>(R.id.wanFaButtonRV)
        shadowOf(Looper.getMainLooper()).idle()
        val plays = menu.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(R.id.llPlays)
        (plays.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        waitFor { dialog.text(R.id.tvPeiLv) == "(赔率：7.5)" }
        assertEquals("二不同号", dialog.text(R.id.tvWanFaName))
        dialog.cells().take(3).forEach { it.performClick() }
        dialog.bet("2")
        val info = events.single { it.ac == "3618507" }.obj as BuyInfo
        assertEquals("[\"2#2#1+2+3\"]", info.data)
        assertEquals(3, info.chatList[0].zhushu)
        assertEquals(6.0, info.chatList[0].price, 0.0)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun betChecksToastInOrder() {
        val dialog = openBet(0)
        dialog.cells()[0].performClick()
        dialog.bet("")
        assertEquals("请输入金额", toast())
        dialog.bet("0.")
        assertEquals("金额不能0元", toast())
        dialog.setSelectItem(dialog.gameInfo!!)
        dialog.bet("2")
        assertEquals("当前期数获取失败,请重试！", toast())
        // the next tick shows the issue again; left open, the dialog counts into its lock
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        lockedIssue(dialog)
        dialog.bet("2")
        assertEquals("当前期数锁定,请选择下一期！", toast())

        app.getSharedPreferences("login_user", 0).edit().clear().commit()
        dialog.bet("2")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("co.galrilor.android.test.login.LoginActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun chaseCarriesTotals() {
        val dialog = openBet(0)
        val qishu = openIssue(dialog)
        // big and odd: one bet each, at their own odds
        dialog.cells()[0].performClick()
        dialog.cells()[2].performClick()
        dialog.findViewById<EditText>(R.id.etMoney).setText("2")
        dialog.findViewById<View>(R.id.tvChasNumber).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("co.galrilor.android.plugin.lottery.ui.ZhuiHaoActivity", intent.component!!.className)
        assertEquals(2, intent.getIntExtra("zhushu", 0))
        assertEquals(4.0, intent.getDoubleExtra("totalPrice", 0.0), 1e-9)
        assertEquals(7.88, intent.getDoubleExtra("totalPriceAddPeilv", 0.0), 1e-9)
        assertTrue(intent.getStringExtra("qishu")!!.endsWith("$qishu"))
        assertEquals(5, intent.getIntExtra("gameId", 0))
    }

    @Test
    fun elevenChooseFiveHistoryCountsRepeats() {
        val dialog = openBet(1)
        dialog.findViewById<View>(R.id.tvHistory).performClick()
        val rv = dialog.findViewById<RecyclerView>(R.id.recyclerview_lisikaijiang2)
        // ten draws, each paired with the one before it, under the header
        waitFor { rv.adapter?.itemCount == 11 }
        shadowOf(Looper.getMainLooper()).idle()
        val header = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("重号个数", header.text(R.id.tv_five_dx))
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("01 02 03 04 05", row.text(R.id.tvHisBalls))
        assertEquals("4  3  15", row.text(R.id.tvHisExtra))
    }

    @Test
    fun moreShowsDetailsAndTrend() {
        val dialog = openBet(0)
        dialog.findViewById<View>(R.id.tvMore).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("返利: 0.5%\n从大起选号，每1个为一注", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        dialog.findViewById<View>(R.id.tvMore).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("co.galrilor.android.plugin.lottery.ui.TrendHistoryActivity", intent.component!!.className)
        assertEquals("jsk3", intent.getStringExtra("tag"))
        assertEquals("2", intent.getStringExtra("showType"))
    }
}
