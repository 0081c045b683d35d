/*
 * Runs the chat room under Robolectric on the Harness base class. One test signs in, opens room
 * 1001, bets through the TouZhuDialog and expects the bet back as the room's first row, a
 * right-side bubble naming the open issue. The other checks that destroying the room finishes its
 * management screen. Each waitFor lets replies and UI updates settle before a step reads them.
 */
package co.galrilor.android.plugin.chatroom

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.plugin.chatroom.ui.RoomManageActivity
import co.galrilor.android.plugin.chatroom.ui.dialog.TouZhuDialog
import co.galrilor.android.plugin.chatroom.widget.ChatBaseRightView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RoomTest : Harness() {
    /**
     * Passes once the data.online count in room 1001's talking-info reply equals n.
     */
    private fun waitOnline(n: Int) = waitFor { api(talkingInfoReq("1001"))["data"].asJsonObject["online"].asInt == n }

    @Test
    fun betFromDialogComesBackAsRow() {
        signIn("tok-admin", "1")
        val room = openRoom()
        waitOnline(1)
        room.findViewById<View>(R.id.tvTouZhu).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        // The bet button first shows a chooser AlertDialog, and item 0 of it opens the
        // TouZhuDialog cast below.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        val bet = ShadowDialog.getLatestDialog() as TouZhuDialog
        val open = openIssue(bet)
        val cells = bet.findViewById<LinearLayout>(R.id.bettingRl)
        // Tapping must wait for the odds, so the first cell of the first row has to show 1.98
        // first.
        waitFor { cells.childCount > 0 && (cells.getChildAt(0) as ViewGroup).getChildAt(0).let { it as android.widget.TextView }.text.contains("1.98") }
        (cells.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        bet.findViewById<EditText>(R.id.etMoney).setText("2")
        bet.findViewById<View>(R.id.tvBetting).performClick()
        waitFor { room.rows().findViewHolderForAdapterPosition(0) != null }
        val row = room.rows().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("房管", row.text(R.id.chatName))
        assertTrue(row.findViewById<View>(R.id.chatBubble) is ChatBaseRightView)
        // The bubble's first group starts with a text that holds the issue openIssue returned.
        assertTrue(row.findViewById<ViewGroup>(R.id.chatBubble).getChildAt(0).let { it as ViewGroup }.text(0).contains(open.toString()))
    }

    private fun ViewGroup.text(i: Int) = (getChildAt(i) as android.widget.TextView).text.toString()

    @Test
    fun leavingTellsOtherScreens() {
        val controller = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent().putExtra("roomNum", "1001")).setup()
        val manage = Robolectric.buildActivity(RoomManageActivity::class.java, Intent().putExtra("roomNum", "1001")).setup().get()
        // Destroying the room must finish the management screen that was opened for the same
        // roomNum.
        controller.pause().stop().destroy()
        assertTrue(manage.isFinishing)
    }
}
