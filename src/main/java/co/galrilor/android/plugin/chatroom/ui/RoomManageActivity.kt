/*
 * Shows a chat room's online members and, for admins, four room-wide bans, keeping both in step
 * with events pushed over EventBus. Each resume asks SocketHttpUtils for user-list page 0. The
 * "3118513" reply rebuilds userList and the eight-user grid and refreshes the ban rows. Tapping a
 * ban row either confirms lifting it or opens BanTimeActivity, whose chosen time returns through
 * onActivityResult and is sent with banHold. The "3963357" reply flips the matching row.
 * Registration in initView is undone in onDestroy.
 */
package co.galrilor.android.plugin.chatroom.ui

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import co.galrilor.adapter.recycler.base.OnItemClickListener
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.SocketHttpUtils
import co.galrilor.android.plugin.chatroom.adapter.ChatRoomUserAdapter
import co.galrilor.android.plugin.chatroom.adapter.RoleItem
import co.galrilor.android.plugin.chatroom.adapter.RoleItemAdapter
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.message.OnlineRoom
import co.galrilor.android.plugin.chatroom.message.User
import co.galrilor.android.plugin.chatroom.setViewVis
import co.galrilor.android.plugin.chatroom.widget.askBanUnlockDialog
import co.galrilor.ui.tocleanmvp.base.BaseActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_room_manage.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class RoomManageActivity : BaseActivity() {

    private var isAdmin = false
    /**
     * Request codes are this base plus a RoleItem type, so types 1–4 become 201–204, and
     * onActivityResult subtracts it back.
     */
    val REQ_BANTIME = 200

    lateinit var chatRoomManageAdapter: ChatRoomUserAdapter
    var userList = mutableListOf<User>()
    /**
     * Holds at most the first eight entries of userList; the grid adapter and its click handler
     * both index into this list, not userList.
     */
    var userListEight = mutableListOf<User>()
    var roomNum = ""

    /**
     * The type values 1–4 are what event.ban_type and uploadRole match against, in the same order
     * as the four ban fields read from OnlineRoom.
     */
    private val roleList: List<RoleItem> by lazy {
        mutableListOf(
                RoleItem("禁止所有会员发言", 1, "", false),
                RoleItem("禁止所有会员发图片", 2, "", false),
                RoleItem("禁止所有会员发红包", 3, "", false),
                RoleItem("禁止所有会员投注", 4, "", false)
        )
    }
    /**
     * A checked row means the ban is active, so confirming the dialog calls banHold with action
     * "2" and time "0"; an unchecked row instead asks for a ban time first.
     */
    private val checkClick: (RoleItem) -> Unit = {
        if (it.check) {
            //解封tips
            askBanUnlockDialog {
                SocketHttpUtils.banHold.invoke(roomNum, "" + it.type, "2", "0")
            }
        } else {
            startActivityForResult<BanTimeActivity>(REQ_BANTIME + it.type)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_room_manage

    override fun initView(view: View?) {
        // The guard keeps a repeated initView from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        isAdmin = intent.getBooleanExtra("isAdmin", false)
        roomNum = intent?.getStringExtra("roomNum") ?: ""


        roleRv.layoutManager = LinearLayoutManager(this)
        // The adapter shares the roleList instances, so the in-place edits below only show after
        // notifyDataSetChanged.
        roleRv.adapter = RoleItemAdapter(null, this, roleList, checkClick)

        //房间人数/在线人数
        chatRoomManageAdapter = ChatRoomUserAdapter(this, userListEight, isAdmin)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)
        recyclerView.adapter = chatRoomManageAdapter

        rl_search.setViewVis(isAdmin)
        ll_set_manage.setViewVis(isAdmin)

        titleBar.setTitleText(if (isAdmin) "聊天室管理" else "在线人员")
    }

    override fun initEvent() {
        super.initEvent()
        titleBar.setOnLeftImageClick(View.OnClickListener { onBackPressed() })
        rl_search.setOnClickListener {
            // Search and the "more" screen receive the whole userList as JSON, not just the eight
            // shown.
            startActivity(intentFor<SearchActivity>("userListStr" to Gson().toJson(userList), "roomNum" to roomNum))
        }
        ll_find_more.setOnClickListener {
            startActivity(intentFor<ChatRoomAllPersonActivity>("userListStr" to Gson().toJson(userList), "isAdmin" to isAdmin, "roomNum" to roomNum))
        }
        chatRoomManageAdapter.setOnItemClickListener(object : OnItemClickListener() {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val user = userListEight[position]
                // Only admins open user settings, and never for a user whose admin field is 1.
                if (isAdmin && user.admin != 1) {
                    startActivity(intentFor<UserSettingActivity>("onePerson" to user, "roomNum" to roomNum))
                }
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a child screen refetches page 0, which clears
        // and rebuilds both lists.
        SocketHttpUtils.userListEvent.invoke(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TalkEvent) {
        when (event.ac) {
            // 聊天室所有用户信息
            "3118513" -> {
                (event.obj as? OnlineRoom)?.let { info ->
                    if (info.page == 0) {
                        // Page 0 starts a fresh list; later pages are appended to userList, and the
                        // grid shows its first eight.
                        userList.clear()
                        userListEight.clear()
                    }

                    info.list?.let { list ->
                        if (list.isNotEmpty()) {
                            // Example: page 0 with 5 users shows 5; page 1 adding 6 makes userList
                            // 11, the grid shows the first 8 and the "more" link appears.
                            userList.addAll(list)
                            userListEight.clear()
                            if (userList.size >= 8) {
                                userListEight.addAll(userList.take(8))
                            } else {
                                userListEight.addAll(userList)
                            }
                        }
                    }
                    // Exactly eight users keeps the link hidden, since all of them already fit the
                    // grid.
                    ll_find_more.setViewVis(userList.size > 8)

                    //设置所有人权限
                    uploadRole(1, "" + info.chatroom_talk_ban_expire_time, info.chatroom_talk_ban == 1)
                    // The expire time is copied as text even when the ban flag is not 1.
                    uploadRole(2, "" + info.chatroom_pic_ban_expire_time, info.chatroom_pic_ban == 1)
                    uploadRole(3, "" + info.chatroom_gift_ban_expire_time, info.chatroom_gift_ban == 1)
                    uploadRole(4, "" + info.chatroom_touzhu_ban_expire_time, info.chatroom_touzhu_ban == 1)
                }
                chatRoomManageAdapter.notifyDataSetChanged()
            }
            "3963357" -> {
                //禁止/解封所有人操作返回
                roleList.forEachIndexed { index: Int, roleItem: RoleItem ->
                    if (roleItem.type == event.ban_type) {
                        // Only action_type 1 marks the ban on with the event's time; any other
                        // value clears the check and blanks the time.
                        roleItem.check = event.action_type == 1
                        roleItem.time = if (roleItem.check) event.time else ""
                    }
                }
                toast("操作成功!")
                roleRv?.adapter?.notifyDataSetChanged()
            }
            "Talk_Out_Finish" -> {
                finish()
            }
        }
    }

    /**
     * Updates every row with that type; an unknown type changes nothing but still refreshes the
     * list.
     */
    fun uploadRole(type: Int, time: String, check: Boolean) {
        roleList.filter { it.type == type }.forEach {
            it.time = time
            it.check = check
        }
        roleRv?.adapter?.notifyDataSetChanged()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without data, or with any code other than 1001, are dropped silently.
        data ?: return
        if (resultCode != 1001) {
            return
        }
        // The filter ignores unrelated request codes: 203 maps to type 3 and sends a ban with
        // action "1", while 199 maps to -4 and matches no row.
        roleList.filter { it.type == requestCode - REQ_BANTIME }.takeIf { it.isNotEmpty() }?.let {
            val banStr = data.getStringExtra("banTime")
            SocketHttpUtils.banHold.invoke(roomNum, "" + (requestCode - REQ_BANTIME), "1", banStr)
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with initView so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
