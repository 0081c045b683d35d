/*
 * Shows one chat-room member's settings screen with four restriction rows and sends ban or unban
 * requests for that member through SocketHttpUtils. initView reads the user and room from the
 * intent, fills roleList from the user's flags and binds it to RoleItemAdapter with checkClick as
 * the row callback. Choosing a ban time goes through BanTimeActivity and comes back in
 * onActivityResult. Rows change only when a TalkEvent arrives over EventBus, which is registered
 * in initView and unregistered in onDestroy.
 */
package co.galrilor.android.plugin.chatroom.ui

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.SocketHttpUtils
import co.galrilor.android.plugin.chatroom.adapter.RoleItem
import co.galrilor.android.plugin.chatroom.adapter.RoleItemAdapter
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.conf.setDefLoginBtnSelector
import co.galrilor.android.plugin.chatroom.message.User
import co.galrilor.android.plugin.chatroom.widget.askBanUnlockDialog
import co.galrilor.ui.tocleanmvp.base.BaseActivity

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_user_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult

class UserSettingActivity : BaseActivity(), View.OnClickListener {

    var dataUser: User? = null
    var roomNum = ""
    val REQ_BANTIME = 200

    override fun bindLayout(): Int {
        return R.layout.activity_user_setting
    }

    override fun initView(rootView: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        dataUser = intent.getSerializableExtra("onePerson") as User
        roomNum = intent?.getStringExtra("roomNum") ?: ""
        dataUser?.run {
            name.text = username
            Glide.with(this@UserSettingActivity)
                    .load(head)
                    .error(R.mipmap.ic_newme_defaulthead)
                    .into(img_touxiang)
            // Types 1 to 4 match the four roleList entries; each row gets the user's stored time
            // and is checked when the matching flag equals 1.
            uploadRole(1, "$user_talk_time", talk_on == 1)
            uploadRole(2, "$user_jpg_time", user_talk_jpg == 1)
            uploadRole(3, "$user_regBox_time", gift_on == 1)
            uploadRole(4, "$user_touZhu_time", touzhu_on == 1)
        }
        roleRv.layoutManager = LinearLayoutManager(this)
        // The adapter holds this same roleList instance, so later in-place edits show up after
        // notifyDataSetChanged.
        roleRv.adapter = RoleItemAdapter(dataUser, this, roleList, checkClick)
        tv_out.setDefLoginBtnSelector()
    }

    override fun initEvent() {
        super.initEvent()
        titleBar.setOnLeftImageClick { onBackPressed() }
        tv_out.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_out -> {
                checkClick(RoleItem("", 5, "", false)
                )
            }
        }
    }

    val roleList by lazy {
        mutableListOf(
                RoleItem("禁止他发言", 1, "", false),
                RoleItem("禁止他发图片", 2, "", false),
                RoleItem("禁止他发红包", 3, "", false),
                RoleItem("禁止他投注", 4, "", false)
        )
    }

    /**
     * Test users (user_test == 1) get no action. A checked row means a restriction is active, so
     * confirming sends action "2" with an empty time. Otherwise the request code carries the type,
     * for example type 3 gives 203.
     */
    val checkClick: (RoleItem) -> Unit = {
        if (dataUser?.user_test != 1) {//不是测试用户
            if (it.check) {//时间还不到  需要弹框
                askBanUnlockDialog {//确定解除限制
                    SocketHttpUtils.banUserEvent("${dataUser?.usertoken}", "${dataUser?.username}", roomNum, "${it.type}", "2", "")
                }
            } else {//去选时间
                startActivityForResult<BanTimeActivity>(REQ_BANTIME + it.type)
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TalkEvent) {
        when (event.ac) {
            "2618503" -> {
                // A ban_type of -1 is ignored.
                if (event.ban_type == -1) return
                for (index in 0 until roleList.size) {
                    if (roleList[index].type == event.ban_type) {
                        // action_type 1 checks the row and keeps the event's time; any other value
                        // unchecks it and clears the time.
                        roleList[index].check = event.action_type == 1
                        roleList[index].time = if (roleList[index].check) event.time else ""
                    }
                }
                Toast.makeText(this@UserSettingActivity, "操作成功!", Toast.LENGTH_SHORT).show()
                roleRv?.adapter?.notifyDataSetChanged()
            }
            "Talk_Out_Finish" -> {
                finish()
            }
        }
    }

    fun uploadRole(type: Int, time: String, check: Boolean) {
        // Types in roleList are distinct, so at most one row is updated here.
        for (role in roleList.filter { it.type == type }) {
            role.time = time
            role.check = check
        }
        roleRv?.adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only resultCode 1001 with data is handled. For example, requestCode 204 gives type 4,
        // which is in roleList. 205 gives type 5, sent from tv_out, which has no row and is
        // accepted explicitly.
        if (resultCode == 1001 && data != null) {
            // the request code is REQ_BANTIME plus the role type
            if (roleList.filter { it.type == requestCode - REQ_BANTIME }.isNotEmpty() ||
                    requestCode - REQ_BANTIME == 5) {
                val time: String = data.getStringExtra("banTime")
                // Action "1" applies the ban using the time returned in the "banTime" extra.
                SocketHttpUtils.banUserEvent("${dataUser?.usertoken}", "${dataUser?.username}", roomNum, "${requestCode - REQ_BANTIME}", "1", time)
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here matches the registration in initView, so events stop reaching this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
