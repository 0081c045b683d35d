/*
 * Screen for editing one of three texts for a room: the room message (mode 0), the list of system
 * notices (mode 1) or the welcome message (mode 2). initView reads the room data and the starting
 * mode from the intent, creates the presenter, then calls changeType, which sets which views show
 * and the input limits. The popup menu from the title bar switches modes later. Send passes the
 * text for the current mode to the presenter, which reports back through the V callbacks. Results
 * also arrive as TalkEvents on EventBus, which is registered in initView and unregistered in
 * onDestroy.
 */
package co.galrilor.android.plugin.chatroom.ui

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import co.galrilor.android.commonlib.loadingdialog.LoadingView
import co.galrilor.android.commonlib.popwindow.CustomPopWindow
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.adapter.SysNoticeAdapter
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.conf.setDefLoginBtnSelector
import co.galrilor.android.plugin.chatroom.sendEvent
import co.galrilor.android.plugin.chatroom.setViewVis
import co.galrilor.android.plugin.chatroom.widget.askBaseDialog
import co.galrilor.ui.tocleanmvp.base.BaseMvpActivity
import a.b.c.d.e.http.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_notice_edit.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip

/**
 * 公告编辑
 */
class NoticeEditActivity : BaseMvpActivity<NoticeEditMvp.P>(), NoticeEditMvp.V {
    /**
     * Presenter callback. The new welcome text is re-broadcast as the value of a TalkEvent through
     * sendEvent. The screen stays open.
     */
    override fun setWelcomeSucc(text: String) {
        sendEvent(TalkEvent { value = text })
    }

    /**
     * Built on the first popViewShow call and reused after that; popView is its inflated content.
     */
    private var popWin: CustomPopWindow? = null
    private var popView: View? = null

    override fun showLoading() {
        LoadingView.show()
    }

    /**
     * Replaces the shared list in place. An empty result gets one "" entry, so mData never ends up
     * empty. This also adds the entry to the caller's list.
     */
    override fun sysNoticeList(list: MutableList<String>) {
        mData.clear()
        if (list.size == 0) {
            list.add("")
        }
        mData.addAll(list)
        mAdapter?.notifyDataSetChanged()

    }

    override fun setPresenter(presenter: NoticeEditMvp.P?) {
        // checkNotNull throws IllegalStateException when presenter is null.
        mPresenter = checkNotNull(presenter)
    }

    override fun initPresenter() {
    }

    /**
     * An empty msg closes the loading view without a toast.
     */
    override fun dismissLoading(msg: String) {
        if (msg.isNotEmpty()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
        LoadingView.dismiss()
    }

    override fun isActive(): Boolean {
        return !this.isFinishing
    }

    override fun bindLayout(): Int {
        return R.layout.activity_notice_edit
    }

    /**
     * Starts at -1, which is not a valid mode, so the first changeType call always applies.
     */
    private var curType = -1
    /**
     * Indexed by mode 0..2. A mode outside that range throws IndexOutOfBoundsException in
     * changeType.
     */
    private val titleArr = arrayListOf("房间公告", "编辑系统公告", "欢迎语句")
    lateinit var roomMsg: String
    lateinit var msgCode: String
    lateinit var welcomeInfo: String
    lateinit var roomNum: String
    /**
     * The adapter is given this same list object, so sysNoticeList changes it in place and then
     * notifies the adapter.
     */
    private val mData: MutableList<String> = ArrayList()
    var mAdapter: SysNoticeAdapter? = null

    override fun initView(root: View?) {
        // EventBus throws if an object registers twice, so registration only happens when not
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A missing extra starts the screen in mode 0.
        val type = intent.getIntExtra("type", 0)
        welcomeInfo = intent.getStringExtra("welcomeInfo")
        roomNum = intent.getStringExtra("roomNum")
        // msgCode and roomMsg fall back to "" when their extras are absent.
        msgCode = intent.getStringExtra("msgCode") ?: ""
        roomMsg = intent.getStringExtra("roomMsg") ?: ""

        noticeText.text = welcomeInfo

        noticeText.setOnClickListener {
            considerCopyNoticeTextToEditBox()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = SysNoticeAdapter(this, mData)
        recyclerView.adapter = mAdapter

        // Created before changeType because mode 1 calls mPresenter at once, and in this class
        // mPresenter is only assigned in setPresenter.
        NoticeEditP(this)

        LoadingView.init(mContext)
        changeType(type)

        send.setDefLoginBtnSelector()
    }

    /**
     * -1 means no first tap is pending.
     */
    private var mNoticeLastClickTime = -1L

    // Two taps on the notice text within 3 seconds copy it into the edit box
    private fun considerCopyNoticeTextToEditBox() {
        // The first tap only records its time. A second tap within 3000 ms copies, e.g. taps at
        // 10000 and 12500 ms differ by 2500. The timestamp then resets to -1, so a third tap
        // starts a new pair; so does a tap 3000 ms or more after the first.
        if (mNoticeLastClickTime == -1L) {
            mNoticeLastClickTime = System.currentTimeMillis()
        } else {
            var cur = System.currentTimeMillis()
            if (cur - mNoticeLastClickTime < 3000) {
                mNoticeLastClickTime = -1
                // A box that is empty or holds only whitespace is overwritten directly. Otherwise
                // a confirmation dialog runs the replacement.
                if (TextUtils.isEmpty(editText.text?.trim())) {
                    editText.setText(noticeText.text)
                } else {
                    askBaseDialog("是否替换输入框内的内容?") { editText.setText(noticeText.text) }
                }
            } else {
                mNoticeLastClickTime = cur
            }
        }

    }

    override fun initEvent() {
        titleBar.rightImg.setOnClickListener {
            popViewShow()
        }
        titleBar.leftImg.setOnClickListener {
            finish()
        }
        // Returns true, consuming the action, only when the event's key is ENTER. IME actions with
        // a null event return false.
        editText.setOnEditorActionListener { _, _, event -> event?.keyCode == KeyEvent.KEYCODE_ENTER }
        send.setOnClickListener {
            // Modes 0 and 2 send this trimmed text. Mode 1 ignores it and sends the adapter's list
            // through data2String(false).
            val content = editText.text.toString().trim()
            when (curType) {
                0 -> mPresenter.setRoomMsg(roomNum, msgCode, content)
                1 -> mPresenter.setSysNotice(roomNum, mAdapter?.data2String(false) ?: "")
                2 -> mPresenter.upWelcomeMsg(roomNum, content)
            }
        }
    }


    @SuppressLint("ResourceAsColor")
    private fun changeType(type: Int) {
        // Choosing the mode that is already active does nothing, so it neither clears the edit box
        // nor fetches the list again.
        if (type != curType) {
            // Modes 1 and 2 replace this title right away with their own text. Only mode 0 keeps
            // titleArr's entry.
            titleBar.setTitleText(titleArr[type])
            when (type) {
                0 -> {
                    setViewVis(recyclerView, false)
                    setViewVis(noticeText, false)
                    setViewVis(editText, true)
                    editText.hint = "请输入消息文字(100字以内)"
                    // Assigning filters replaces the previous ones, so switching between modes 0
                    // and 2 swaps the 100 and 300 limits. TextView applies filters in setText, so
                    // a roomMsg longer than 100 characters is cut to 100.
                    editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                    // Text typed in another mode is dropped here. Mode 2 clears the box without
                    // restoring anything.
                    editText.editableText.clear()
                    editText.setText(roomMsg)
                }
                1 -> {
                    setViewVis(recyclerView, true)
                    titleBar.setTitleText("系统公告")
                    setViewVis(noticeText, false)
                    setViewVis(editText, false)
                    // The list is fetched each time mode 1 is entered, and the result arrives in
                    // sysNoticeList.
                    mPresenter.getSysList(roomNum)
                }
                2 -> {
                    setViewVis(recyclerView, false)
                    titleBar.setTitleText("欢迎语句")
                    setViewVis(noticeText, welcomeInfo.isNotEmpty())
                    setViewVis(editText, true)
                    editText.hint = "请输入消息文字(300字以内)"
                    editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(300))
                    editText.editableText.clear()
                }
            }
            // Updated last. The send handler and the popup highlight both read it.
            curType = type
        }
    }

    @SuppressLint("NewApi", "ResourceAsColor")
    private fun popViewShow() {
        // The three rows each switch the mode and then close the popup.
        if (popWin == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.sys_msg_pop, null)
            popView?.findViewById<View>(R.id.ll_room_msg)?.setOnClickListener {
                changeType(0)
                popWin?.dissmiss()
            }

            popView?.findViewById<View>(R.id.ll_sys_msg)?.setOnClickListener {
                changeType(1)
                popWin?.dissmiss()
            }
            popView?.findViewById<View>(R.id.ll_welcome_msg)?.setOnClickListener {
                changeType(2)
                popWin?.dissmiss()
            }
            popWin = CustomPopWindow.PopupWindowBuilder(this)
                    .setView(popView)
                    .setAnimationStyle(R.style.popwin_anim_style)
                    .enableBackgroundDark(true)
                    .size(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    .create()
        }
        // The highlight is queued through HttpUtils.post instead of running inline. The row for
        // curType turns ball_red and the other two turn tv_53_black.
        HttpUtils.post {
            when (curType) {
                0 -> {
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_sys)?.setTextColor(resources.getColor(R.color.tv_53_black))
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_room)?.setTextColor(resources.getColor(R.color.ball_red))
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_welcome)?.setTextColor(resources.getColor(R.color.tv_53_black))
                }
                1 -> {
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_sys)?.setTextColor(resources.getColor(R.color.ball_red))
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_room)?.setTextColor(resources.getColor(R.color.tv_53_black))
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_welcome)?.setTextColor(resources.getColor(R.color.tv_53_black))
                }
                2 -> {
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_sys)?.setTextColor(resources.getColor(R.color.tv_53_black))
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_room)?.setTextColor(resources.getColor(R.color.tv_53_black))
                    popWin?.popupWindow?.contentView?.findViewById<TextView>(R.id.tv_welcome)?.setTextColor(resources.getColor(R.color.ball_red))
                }
            }
        }
        // The popup is shown only when it is not already visible. It is anchored under titleBar,
        // aligned to the end and moved up by 18dp.
        if (!popWin!!.isShow()) {
            popWin!!.showAsDropDown(titleBar, 0, dip(-18), Gravity.END)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TalkEvent) {
        // For the "5315537" action, status 0 means success: a toast, a repost of the adapter text,
        // then finish. Any other status shows event.msg and leaves the screen open.
        when (event.ac) {
            "5315537" -> {
                if (event.status == 0) {
                    Toast.makeText(this, "公告修改成功", Toast.LENGTH_SHORT).show()
                    // Any non-empty string compares greater than "", so v is reposted only when it
                    // has content. For example, "a" > "" is true.
                    val v = mAdapter?.data2String(true)!!
                    if (v > "") {
                        EventBus.getDefault().post(TalkEvent("3618537-ui", value = "" + v))
                    }
                    finish()
                } else {
                    Toast.makeText(this, event.msg, Toast.LENGTH_SHORT).show()
                }
            }
            "Talk_Out_Finish" -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Balances the registration made in initView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
