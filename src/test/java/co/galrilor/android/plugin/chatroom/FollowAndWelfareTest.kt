/*
 * Drives the follow-bet dialog and the welfare red-bag list end to end. Each follow test puts
 * bob's bet in room 1001 through roomWithBobsBet and taps its bet line to open GenDanDialog. It
 * then waits on the dialog's countdown with openIssue or lockedIssue, confirms, and reads the row
 * the room adds at position 1. The welfare test swaps in an HTTP binder that holds back list
 * answers, so it can count how many lists have landed around a claim and see which status the
 * dialog keeps.
 */
package co.galrilor.android.plugin.chatroom

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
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
import lib.http.ext.exec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class FollowAndWelfareTest : Harness() {
    /** The current issue, once it stays open for bets for more than 30 seconds: a follow on it is not stale by the time the dialog counts. */
    private fun current(): String {
        var issue = api(getKjTimeParam("jsk3"))["data"].asJsonObject
        // The loop runs while the issue is locked or has 30 seconds or fewer left. Each round
        // idles the main looper for the seconds shown and asks the API again. For example, time 12
        // idles 12 s and then re-reads the issue.
        while (issue["lock"].asInt == 1 || issue["time"].asLong <= 30) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(issue["time"].asLong))
            issue = api(getKjTimeParam("jsk3"))["data"].asJsonObject
        }
        return issue["qishu"].asString
    }

    /** Taps the bet line of the row at position: the follow dialog opens for it. */
    private fun ChatRoomActivity.follow(position: Int): GenDanDialog {
        // The position counts adapter rows, and the !! throws if that row is not laid out yet. The
        // click goes to the second child of the bubble's first child group.
        val bubble = rows().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ViewGroup>(R.id.chatBubble)
        (bubble.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        return ShadowDialog.getLatestDialog() as GenDanDialog
    }

    /**
     * Looks for a TextView anywhere under the window whose text equals the given text exactly.
     * first throws NoSuchElementException when none matches, which fails the test.
     */
    private fun GenDanDialog.tap(text: String) =
            window!!.decorView.views().filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()

    /**
     * Takes the first EditText found in a depth-first walk of the dialog's views.
     */
    private fun GenDanDialog.amount() = window!!.decorView.views().filterIsInstance<EditText>().first()

    /** The row that the room lists at position once the follow comes back, as its bet line reads. */
    private fun ChatRoomActivity.followedRow(position: Int): String {
        // The follow's answer arrives asynchronously, so the row may not be bound yet. The row is
        // fetched again after the wait because the holder can change while the looper idles.
        waitFor { rows().findViewHolderForAdapterPosition(position) != null }
        val row = rows().findViewHolderForAdapterPosition(position)!!.itemView
        // The follow must show in a ChatBaseRightView, unlike bob's bet, which roomWithBobsBet
        // checks is a ChatBaseLeftView.
        assertTrue(row.findViewById<View>(R.id.chatBubble) is ChatBaseRightView)
        val lotte = row.findViewById<ViewGroup>(R.id.chatBubble).getChildAt(0) as ViewGroup
        // Joins the text of every child with " | ", so one string can be matched for both the
        // header and the play line. Every child must be a TextView, or the cast throws.
        return (0 until lotte.childCount).joinToString(" | ") { (lotte.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun confirmOnCurrentIssueFollows() {
        val room = roomWithBobsBet(current())
        val dialog = room.follow(0)
        val issue = openIssue(dialog)
        // The amount starts at 10.0, the same as the price in bob's bet.
        assertEquals("10.0", dialog.amount().text.toString())
        // After the preset, the row must read 50.0元 instead of bob's 10.0.
        dialog.tap("￥50")
        dialog.tap("确认跟单")
        val row = room.followedRow(1)
        // The issue comes from the dialog's countdown, not from bob's bet, so the follow lands on
        // the issue that is open now.
        assertTrue(row, row.startsWith("江苏快三 第${issue}期"))
        assertTrue(row, row.contains("二不同号 1|2 50.0元"))
    }

    @Test
    fun staleIssueAsksThenFollowsCurrent() {
        // Issue 100 differs from the open issue the dialog counts down to, so confirming goes
        // through the AlertDialog and its positive button follows on that open issue.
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
        // The checks answer one at a time in this order: empty amount, then zero (the text "0."
        // counts as zero), then the issue.
        dialog.amount().setText("")
        dialog.tap("确认跟单")
        assertEquals("请输入金额", toast())
        dialog.amount().setText("0.")
        dialog.tap("确认跟单")
        assertEquals("金额不能0元", toast())
        dialog.amount().setText("20")
        dialog.tap("确认跟单")
        // This confirm is tapped with no looper idled since the dialog opened.
        assertEquals("当前期数获取失败,请重试！", toast())
        // lockedIssue leaves the dialog at zero, so the issue it asks for again comes back locked
        // and confirm gives the last toast.
        lockedIssue(dialog)
        dialog.tap("确认跟单")
        assertEquals("当前期数锁定,请选择下一期！", toast())
    }

    @Test
    fun presetFillsAmount() {
        val dialog = roomWithBobsBet(current()).follow(0)
        dialog.tap("￥500")
        assertEquals("500", dialog.amount().text.toString())
        // The cursor sits at 3, just after the three characters of "500".
        assertEquals(3, dialog.amount().selectionStart)
    }

    @Test
    fun claimedBagStaysClaimedAfterRefresh() {
        // the HTTP plugin's binder, with each answer to /redbag/welfList held back 600 ms, as on a slower network
        val lists = AtomicInteger()
        // Only /redbag/welfList is wrapped. Every other URL goes through exec with the original
        // callback.
        useBinder(true, object : IHttp.Stub() {
            override fun callHttp(req: BXRequest, cb: HttpCallBack) {
                if (!req.url.endsWith("/redbag/welfList")) return req exec cb
                // Delegation with "by cb" forwards every callback method except onSuccess straight
                // to cb.
                req exec object : HttpCallBack by cb {
                    override fun onSuccess(reqObj: String?, res: String) {
                        Thread.sleep(600)
                        cb.onSuccess(reqObj, res)
                        // The counter rises after the answer is handed on, so lists counts
                        // delivered lists, not requests sent.
                        lists.incrementAndGet()
                    }
                }
            }
        })
        val room = openRoom()
        room.findViewById<View>(R.id.tvWelf).performClick()
        waitFor { ShadowDialog.getLatestDialog() is WelfListDialog }
        val dialog = ShadowDialog.getLatestDialog() as WelfListDialog
        // Idling lets the RecyclerView bind its rows before findViewHolderForAdapterPosition is
        // called.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, 0, 2, 3), dialog.list.map { it.status })
        // tvSize shows the number of bags at status 0: two now, and one after the claim.
        assertEquals("2", dialog.text(R.id.tvSize))
        val rv = dialog.findViewById<RecyclerView>(R.id.rv)
        // Tapping row 0 claims bag r1, and a new list request goes out at the tap.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { toast() == "领取成功,红包金额5.0元" }
        // the list asked for at the tap, before the claim, lands after it
        assertEquals(1, lists.get())
        // The held-back list was asked for before the claim. The checks below show that it does
        // not put r1 back at status 0.
        waitFor { lists.get() == 2 }
        settle()
        assertEquals(1, dialog.list[0].status)
        assertEquals("已领取", rv.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tvBtn))
        assertEquals("1", dialog.text(R.id.tvSize))
        // The server also records r1 as claimed, not just the dialog.
        assertEquals(1, api(readBagInfoReq("redBagInfo", "r1", -1))["data"].asJsonObject["status"].asInt)
    }
}
