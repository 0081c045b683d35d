/*
 * Exercises room management as the admin (tok-admin, uid 1) and as the default member: banning the
 * whole room or one user for a picked time, lifting a ban through a confirm dialog, listing and
 * searching members, putting a user out, and editing the room message and system notices. Screens
 * open each other with startActivity, so opened builds the target from the last intent that was
 * started. pickBanTime hands BanTimeActivity's result back by hand. Server state is read back
 * through api after each change.
 */
package co.galrilor.android.plugin.chatroom

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.message.OnlineRoom
import co.galrilor.android.plugin.chatroom.message.User
import co.galrilor.android.plugin.chatroom.ui.BanTimeActivity
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.plugin.chatroom.ui.ChatRoomAllPersonActivity
import co.galrilor.android.plugin.chatroom.ui.NoticeEditActivity
import co.galrilor.android.plugin.chatroom.ui.RoomManageActivity
import co.galrilor.android.plugin.chatroom.ui.SearchActivity
import co.galrilor.android.plugin.chatroom.ui.UserSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RoomManageTest : Harness() {
    /** The room as its admin, with its socket open. */
    private fun adminRoom(): ChatRoomActivity {
        // Signing in comes before openRoom so that the room opens as the admin.
        signIn("tok-admin", "1")
        val room = openRoom()
        // The server must report the room's socket as online before management requests are made.
        waitFor { api(talkingInfoReq("1001"))["data"].asJsonObject["online"].asInt == 1 }
        return room
    }

    /** The screen that activity started last, created as Android would. */
    private fun <T : Activity> Activity.opened(cls: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each started screen can be opened
        // only once.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun manage(): RoomManageActivity {
        val room = adminRoom()
        room.findViewById<View>(R.id.tvManage).performClick()
        val manage = room.opened(RoomManageActivity::class.java)
        waitFor { manage.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
        return manage
    }

    private fun Activity.roles(): List<CheckBox> {
        // Idling lets every role row bind, and !! throws for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = findViewById<RecyclerView>(R.id.roleRv)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.cbRole) }
    }

    /** Picks the first ban time in the BanTimeActivity that screen asked for, and hands the result back. */
    private fun Activity.pickBanTime() {
        val asked = shadowOf(this).nextStartedActivityForResult
        val banTime = Robolectric.buildActivity(BanTimeActivity::class.java, asked.intent).setup().get()
        // The ListView is taken as the first child of the content view, and item 0 is the first
        // ban time.
        shadowOf(banTime.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(0)
        assertEquals(1001, shadowOf(banTime).resultCode)
        // receiveResult delivers code 1001 and BanTimeActivity's intent to the screen's
        // onActivityResult.
        shadowOf(this).receiveResult(asked.intent, 1001, shadowOf(banTime).resultIntent)
    }

    private fun unlock() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun banAllWithTimeThenUnlock() {
        val manage = manage()
        manage.roles()[0].performClick()
        manage.pickBanTime()
        waitFor { manage.roles()[0].isChecked }
        // tvRoleTime shows 10 after the first ban time is picked.
        assertEquals("10", manage.findViewById<RecyclerView>(R.id.roleRv).findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tvRoleTime))
        // the room keeps the ban: a reload shows it again
        Robolectric.buildActivity(RoomManageActivity::class.java, manage.intent).setup().get().let { again ->
            waitFor { again.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
            // The second screen reads the ban from the server, not from the first screen.
            assertTrue(again.roles()[0].isChecked)
        }
        // Tapping a checked role asks for confirmation, and unlock answers it.
        manage.roles()[0].performClick()
        unlock()
        waitFor { !manage.roles()[0].isChecked }
    }

    @Test
    fun usersGridMoreAndMemberSettings() {
        val manage = manage()
        // The grid shows eight members while the find-more link is visible. The full list opened
        // from it has ten.
        assertEquals(8, manage.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, manage.findViewById<View>(R.id.ll_find_more).visibility)
        manage.findViewById<View>(R.id.ll_find_more).performClick()
        val all = manage.opened(ChatRoomAllPersonActivity::class.java)
        val grid = all.findViewById<ViewGroup>(android.R.id.content).views().filterIsInstance<RecyclerView>().single()
        assertEquals(10, grid.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idle()
        // Position 8 in the full grid is hal.
        grid.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        val hal = all.opened(UserSettingActivity::class.java)
        assertEquals("hal", hal.dataUser!!.username)
        // a ban set here goes out for the room, which keeps it
        hal.roles()[3].performClick()
        hal.pickBanTime()
        waitFor { hal.roles()[3].isChecked }
        // The reload expects hal's touzhu_on to be 1 after role 3 was banned.
        Robolectric.buildActivity(RoomManageActivity::class.java, manage.intent).setup().get().let { again ->
            waitFor { again.userList.any { it.username == "hal" && it.touzhu_on == 1 } }
        }
        // in the room's grid: an admin's tap on a member
        manage.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Position 1 in the room's grid is amy.
        assertEquals("amy", manage.opened(UserSettingActivity::class.java).dataUser!!.username)
    }

    @Test
    fun memberSeesOnlineList() {
        val room = openRoom()
        // A member still sees tvManage but not tvNoticeEdit.
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.tvManage).visibility)
        assertEquals(View.GONE, room.findViewById<View>(R.id.tvNoticeEdit).visibility)
        room.findViewById<View>(R.id.tvManage).performClick()
        val online = room.opened(RoomManageActivity::class.java)
        waitFor { online.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 8 }
        assertTrue(online.findViewById<View>(R.id.titleBar).views().any { (it as? android.widget.TextView)?.text.toString() == "在线人员" })
        assertEquals(View.GONE, online.findViewById<View>(R.id.rl_search).visibility)
        // a later page adds to the whole list; the grid keeps its first eight
        sendEvent(TalkEvent { ac = "3118513"; obj = OnlineRoom(page = 1, list = listOf(User(username = "ivy"))) })
        // The later page adds ivy, taking the whole list from 10 to 11.
        assertEquals(11, online.userList.size)
        assertEquals(8, online.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun searchFindsUserByName() {
        val manage = manage()
        manage.findViewById<View>(R.id.rl_search).performClick()
        val search = manage.opened(SearchActivity::class.java)
        val content = search.findViewById<ViewGroup>(android.R.id.content)
        val grid = content.views().filterIsInstance<RecyclerView>().single()
        // the admin is found, but gets no settings
        content.views().filterIsInstance<EditText>().single().setText("房")
        shadowOf(Looper.getMainLooper()).idle()
        // 房 matches only the admin, and tapping the admin starts nothing.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertNull(shadowOf(search).nextStartedActivity)
        content.views().filterIsInstance<EditText>().single().setText("bo")
        // The filter is already applied when setText returns, before any idle.
        assertEquals(1, grid.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idle()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val setting = search.opened(UserSettingActivity::class.java)
        assertEquals("bob", setting.dataUser!!.username)
        // roomNum 1001 is carried from the search screen into the settings screen.
        assertEquals("1001", setting.roomNum)
    }

    @Test
    fun userBanThenPutOut() {
        val room = adminRoom()
        // The User is built locally, with only bob's token and name.
        val bob = User(usertoken = "tok-bob", username = "bob")
        val setting = Robolectric.buildActivity(UserSettingActivity::class.java,
                Intent().putExtra("onePerson", bob).putExtra("roomNum", "1001")).setup().get()
        setting.roles()[3].performClick()
        setting.pickBanTime()
        waitFor { setting.roles()[3].isChecked }
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast())
        setting.roles()[3].performClick()
        unlock()
        waitFor { !setting.roles()[3].isChecked }

        setting.findViewById<View>(R.id.tv_out).performClick()
        setting.pickBanTime()
        // Waits for the third toast shown in this test, which comes after the put-out answer.
        waitFor { ShadowToast.shownToastCount() == 3 }
        // out of the room: no longer among its users
        room.findViewById<View>(R.id.tvManage).performClick()
        val manage = room.opened(RoomManageActivity::class.java)
        // With bob put out, 10 users drop to 9.
        waitFor { manage.userList.size == 9 }
        assertFalse(manage.userList.any { it.username == "bob" })
    }

    private fun noticeEdit(room: ChatRoomActivity): NoticeEditActivity {
        room.findViewById<View>(R.id.tvNoticeEdit).performClick()
        return room.opened(NoticeEditActivity::class.java)
    }

    @Test
    fun roomMessageGoesToRoom() {
        val room = adminRoom()
        val edit = noticeEdit(room)
        // The editor opens with the room's current message.
        assertEquals("文明聊天", edit.text(R.id.editText))
        edit.findViewById<EditText>(R.id.editText).setText("禁止刷屏")
        edit.findViewById<View>(R.id.send).performClick()
        waitFor { edit.isFinishing }
        assertEquals("公告修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("禁止刷屏", api(talkingInfoReq("1001"))["data"].asJsonObject["talk_data"].asString)
        // back in the room, the editor opens with the new message; the room is not joined again
        val asked = servers.requested.size
        // Pausing and resuming the room sends at least one new request. asked is the count taken
        // before, so the wait can see it grow.
        roomController.pause().resume()
        waitFor { servers.requested.size > asked }
        settle()
        assertEquals("禁止刷屏", noticeEdit(room).text(R.id.editText))
        // Online stays at 1, so resuming did not join the room a second time.
        assertEquals(1, api(talkingInfoReq("1001"))["data"].asJsonObject["online"].asInt)
    }

    @Test
    fun systemNoticesGoToRoomAndItsNotice() {
        val room = adminRoom()
        val edit = noticeEdit(room)
        // The title bar's right image opens a popup, and ll_sys_msg in it switches the editor to
        // system notices.
        edit.findViewById<View>(R.id.titleBar).let { (it as co.galrilor.wedgit.TitleBar).rightImg.performClick() }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_sys_msg).performClick()
        val rows = edit.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows.adapter!!.itemCount == 1 && rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.etNotice).setText("周末加倍")
        edit.findViewById<View>(R.id.send).performClick()
        // Sending must also update the room's own notice text, not only the server's list.
        waitFor { edit.isFinishing && room.text(R.id.tvNotice) == "周末加倍" }
        assertEquals("周末加倍", api(sysNoticeReq("1001"))["data"].asJsonObject["list"].asJsonArray.single().asString)
    }
}
