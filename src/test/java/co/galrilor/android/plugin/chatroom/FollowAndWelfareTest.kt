package co.galrilor.android.plugin.chatroom

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.plugin.chatroom.ui.dialog.GenDanDialog
import co.galrilor.android.plugin.chatroom.ui.dialog.WelfListDialog
import co.galrilor.android.plugin.chatroom.widget.ChatBaseRightView
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FollowAndWelfareTest : Harness() {
    private var bob: WebSocket? = null

    @After
    fun leave() {
        bob?.close(1000, null)
    }

    private fun current() = api(WanfaPressenter_getKjTimeParam("jsk3"))["data"].asJsonObject["qishu"].asString

    /** The room, once bob's bet on issue qishu is listed in it. */
    private fun roomWithBobsBet(qishu: String): ChatRoomActivity {
        val room = openRoom()
        waitFor { api(talkingInfoReq("1001"))["data"].asJsonObject["online"].asInt == 1 }
        bob = OkHttpClient().newWebSocket(Request.Builder().url("${servers.chatUrl}?room=1001&usertoken=tok-bob").build(), object : WebSocketListener() {})
        bob!!.send("""{"ac":"3618507","usertoken":"tok-bob","data":{"playid":2,"qishu":"$qishu","gameid":"5","data":"[\"2#10#1+2\"]",
            "chatList":[{"gameName":"江苏快三","wanfa":"二不同号","qishu":"$qishu","gameid":5,"playid":2,"per_price":10.0,"price":10.0,"zhushu":1,"balls":"1 2","xiangqing":"【1,2】"}]}}""")
        waitFor { room.rows().findViewHolderForAdapterPosition(0) != null }
        return room
    }

    private fun ChatRoomActivity.rows() = findViewById<RecyclerView>(R.id.rvChat)

    /** Taps the bet line of the row at position: the follow dialog opens for it. */
    private fun ChatRoomActivity.follow(position: Int): GenDanDialog {
        val bubble = rows().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ViewGroup>(R.id.chatBubble)
        (bubble.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        return ShadowDialog.getLatestDialog() as GenDanDialog
    }

    private fun GenDanDialog.tap(text: String) =
            window!!.decorView.views().filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()

    private fun GenDanDialog.amount() = window!!.decorView.views().filterIsInstance<EditText>().first()

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** The row that the room lists at position once the follow comes back, as its bet line reads. */
    private fun ChatRoomActivity.followedRow(position: Int): String {
        waitFor { rows().findViewHolderForAdapterPosition(position) != null }
        val row = rows().findViewHolderForAdapterPosition(position)!!.itemView
        assertTrue(row.findViewById<View>(R.id.chatBubble) is ChatBaseRightView)
        val lotte = row.findViewById<ViewGroup>(R.id.chatBubble).getChildAt(0) as ViewGroup
        return (0 until lotte.childCount).joinToString(" | ") { (lotte.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun confirmOnCurrentIssueFollows() {
        val room = roomWithBobsBet(current())
        val dialog = room.follow(0)
        val issue = openIssue(dialog)
        assertEquals("10.0", dialog.amount().text.toString())
        dialog.tap("￥50")
        dialog.tap("确认跟单")
        val row = room.followedRow(1)
        assertTrue(row, row.startsWith("江苏快三 第${issue}期"))
        assertTrue(row, row.contains("二不同号 1|2 50.0元"))
    }

    @Test
    fun staleIssueAsksThenFollowsCurrent() {
        val room = roomWithBobsBet("100")
        val dialog = room.follow(0)
        val issue = openIssue(dialog)
        dialog.tap("确认跟单")
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("当前 100 期已经停止投注\n是否跟单 $issue 期", shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(room.followedRow(1).startsWith("江苏快三 第${issue}期"))
    }

    @Test
    fun confirmChecksToastInOrder() {
        val room = roomWithBobsBet(current())
        val dialog = room.follow(0)
        dialog.amount().setText("")
        dialog.tap("确认跟单")
        assertEquals("请输入金额", toast())
        dialog.amount().setText("0.")
        dialog.tap("确认跟单")
        assertEquals("金额不能0元", toast())
        dialog.amount().setText("20")
        dialog.tap("确认跟单")
        assertEquals("当前期数获取失败,请重试！", toast())
        lockedIssue(dialog) { dialog.setTimeDown() }
        dialog.tap("确认跟单")
        assertEquals("当前期数锁定,请选择下一期！", toast())
    }

    @Test
    fun presetFillsAmount() {
        val dialog = roomWithBobsBet(current()).follow(0)
        dialog.tap("￥500")
        assertEquals("500", dialog.amount().text.toString())
        assertEquals(3, dialog.amount().selectionStart)
    }

    @Test
    fun claimingOpenBagThenTappingIt() {
        val room = openRoom()
        room.findViewById<View>(R.id.tvWelf).performClick()
        waitFor { ShadowDialog.getLatestDialog() is WelfListDialog }
        val dialog = ShadowDialog.getLatestDialog() as WelfListDialog
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, 0, 2, 3), dialog.list.map { it.status })
        val rv = dialog.findViewById<RecyclerView>(R.id.rv)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { toast() == "领取成功,红包金额2.0元" }
        assertEquals(1, dialog.list[1].status)
        assertEquals("1", dialog.text(R.id.tvSize))
        assertEquals(1, api(readBagInfoReq("redBagInfo", "r2", -1))["data"].asJsonObject["status"].asInt)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("该红包已领取", toast())
    }
}
