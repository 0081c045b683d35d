/*
 * Tests the TouZhuDialog countdown for a k3 game by advancing the main looper clock. countdown()
 * pairs the issue with its seconds left. One test follows an issue through its open seconds and 30
 * locked seconds to the next issue, counting /lottery/kjLog requests on the way. The other checks
 * that a dismissed dialog's label stops changing.
 */
package co.galrilor.android.plugin.chatroom

import android.os.Looper
import android.view.View
import co.galrilor.android.commonlib.db.table.GameListInfo
import co.galrilor.android.plugin.chatroom.ui.dialog.TouZhuDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest : Harness() {
    private val k3 = GameListInfo().also { it.js_tag = "k3"; it.tag = "jsk3"; it.game_id = "5"; it.game_name = "江苏快三"; it.yearid = "0" }

    private fun TouZhuDialog.label() = findViewById<android.widget.TextView>(R.id.tvTimeDown).text.toString()

    /**
     * Runs the main-looper tasks due within that many seconds, which is what moves the countdown.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun dialog() = TouZhuDialog(openRoom()).also {
        it.show()
        it.setSelectItem(k3)
    }

    @Test
    fun issueCountsDownToItsLockThenTheNextComes() {
        val dialog = dialog()
        val qishu = openIssue(dialog)
        val left = dialog.countdown()!!.second
        idle(1)
        // For example, 45 seconds left becomes (qishu, 44) after one second.
        assertEquals(qishu to left - 1, dialog.countdown())
        // history open: at the closing the draw is asked for again, and the issue counts its 30 locked seconds
        dialog.findViewById<View>(R.id.tvHistory).performClick()
        waitFor { servers.requested.count { it == "/lottery/kjLog" } == 1 }
        // Adding left - 1 reaches the closing, left seconds after the first read.
        idle(left - 1L)
        waitFor { dialog.countdown()!!.second > 0 }
        assertEquals(qishu to 30L, dialog.countdown())
        waitFor { servers.requested.count { it == "/lottery/kjLog" } == 2 }
        idle(30)
        waitFor { dialog.countdown()?.first == qishu + 1 }
    }

    @Test
    fun stoppedDialogStopsTicking() {
        val dialog = dialog()
        waitFor { dialog.countdown() != null }
        dialog.dismiss()
        val label = dialog.label()
        idle(5)
        assertEquals(label, dialog.label())
    }
}
