/*
 * The room screen works with its presenter in one loop. onResume asks the presenter to load the
 * room, and the answer shows the room and joins its socket once. Socket frames then come back as
 * TalkEvents on the main thread, where they change the notice or add broadcast bets to the list.
 * Taps open the bet, follow and welfare dialogs or the admin screens, passing along the room info
 * last shown. onDestroy unregisters from EventBus, closes the socket and announces that the room
 * was left.
 */
package co.galrilor.android.plugin.chatroom.ui

import android.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import co.galrilor.adapter.recycler.base.RecyclerViewHolder
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.bean.TalkingInfo
import co.galrilor.android.plugin.chatroom.message.Boardcast1
import co.galrilor.android.plugin.chatroom.sendEvent
import co.galrilor.android.plugin.chatroom.setViewVis
import co.galrilor.android.plugin.chatroom.ui.dialog.GenDanDialog
import co.galrilor.android.plugin.chatroom.ui.dialog.TouZhuDialog
import co.galrilor.android.plugin.chatroom.ui.dialog.WelfListDialog
import co.galrilor.android.plugin.chatroom.utils.getUserToken
import co.galrilor.android.plugin.chatroom.widget.lotteView
import co.galrilor.ui.tocleanmvp.base.BaseActivity
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_chat_room.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor

/**
 * The chat room, the screen the host starts with the extra roomNum: the room's notice and the bets
 * broadcast to it (a tap follows one); betting, the welfare list, the red-bag records, the online
 * list and, for the room's admin, notice editing and room management.
 */
class ChatRoomActivity : BaseActivity() {
    /**
     * Null until initView runs, so code that runs earlier does nothing through the ?. calls.
     */
    var mPresenter: ChatRoomPresenter? = null
    /**
     * Starts empty and is replaced on each showRoom. The buttons always read the latest one.
     */
    private var info = TalkingInfo()
    /**
     * Every bet broadcast since the screen opened, in order of arrival. ChatAdapter draws straight
     * from this list.
     */
    private val boardcasts = mutableListOf<Boardcast1>()
    /**
     * Both dialogs are created on first use and then reused.
     */
    private var touZhuDialog: TouZhuDialog? = null
    private var genDanDialog: GenDanDialog? = null

    override fun bindLayout(): Int = R.layout.activity_chat_room

    override fun initView(view: View?) {
        // Set again here, so the shared helpers start screens from this process's application
        // context.
        CommonInit.ctx = applicationContext
        // Registered before the presenter exists and before onResume connects, so no socket frame
        // can arrive before this screen listens.
        EventBus.getDefault().register(this)
        rvChat.layoutManager = LinearLayoutManager(this)
        rvChat.adapter = ChatAdapter()
        // A missing extra gives an empty room number instead of a crash.
        mPresenter = ChatRoomPresenter(this, intent.getStringExtra("roomNum") ?: "")
    }

    override fun initEvent() {
        tvTouZhu.setOnClickListener { selectCpDialog() }
        tvWelf.setOnClickListener { mPresenter?.getWelfList { WelfListDialog(this, it, mPresenter!!).show() } }
        // Model 2 opens the records list. The admin flag comes from the info shown last.
        tvRedBag.setOnClickListener { startActivity(intentFor<RedBagInfoAct>("model" to 2, "isAdmin" to info.isAdmin())) }
        tvNoticeEdit.setOnClickListener {
            // Passes the room's welcome text, number and message so the editor starts from the
            // current values.
            startActivity(intentFor<NoticeEditActivity>("type" to 0, "welcomeInfo" to info.welcome_info, "roomNum" to info.room,
                    "roomMsg" to info.talk_data))
        }
        tvManage.setOnClickListener { startActivity(intentFor<RoomManageActivity>("isAdmin" to info.isAdmin(), "roomNum" to info.room)) }
    }

    fun showRoom(info: TalkingInfo) {
        // Keeps the info, because the button handlers read it later.
        this.info = info
        tvRoomName.text = info.room_name
        tvNotice.text = info.notice_list.joinToString("\n")
        // Only the room's admin sees the notice edit button.
        tvNoticeEdit.setViewVis(info.isAdmin())
    }

    /** The games in a list; the picked one opens the bet dialog. */
    fun selectCpDialog() {
        // Nothing opens until the game list answer arrives. On failure the presenter only shows a
        // toast.
        mPresenter?.getGames { games ->
            AlertDialog.Builder(this).setTitle("选择彩种").setItems(games.map { it.game_name }.toTypedArray()) { _, i ->
                val dialog = touZhuDialog ?: TouZhuDialog(this).also { touZhuDialog = it }
                dialog.show()
                // The picked game is set after show(), and the countdown is started after that.
                dialog.setSelectItem(games[i])
                dialog.setTimeDown()
            }.show()
        }
    }

    private fun follow(b: Boardcast1, index: Int) {
        // Reuses one GenDanDialog for every follow, filling it with the tapped broadcast and the
        // index that lotteView reports.
        val dialog = genDanDialog ?: GenDanDialog(this).also { genDanDialog = it }
        dialog.show()
        dialog.setData(b.tag, b, index)
    }

    /**
     * MAIN delivery is what makes touching views here allowed, even though socket frames are
     * posted from OkHttp's own thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TalkEvent) {
        // An ac not listed here is ignored. The same event ac is reused as the socket action when
        // a BuyInfo is forwarded.
        when (event.ac) {
            "3618507" -> (event.obj as? BuyInfo)?.let { mPresenter?.sendTokenMess(event.ac, null, null, null, it) }
            "3618537-ui" -> tvNotice.text = event.value
            "boardcast1" -> (event.obj as? Boardcast1)?.let {
                boardcasts.add(it)
                // Example: with three bets shown, the fourth is added at index 3, only that row is
                // inserted and the list scrolls to it.
                rvChat.adapter?.notifyItemInserted(boardcasts.size - 1)
                rvChat.scrollToPosition(boardcasts.size - 1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the room info refreshes when an editor screen closes. The
        // socket still connects only once, because loadRoom checks for an existing socket.
        mPresenter?.loadRoom()
        touZhuDialog?.onResume()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        mPresenter?.close()
        // Posted after this screen has unregistered, so only other subscribers receive
        // Talk_Out_Finish.
        sendEvent(TalkEvent("Talk_Out_Finish"))
        super.onDestroy()
    }

    /** Bets of this user on the right, the others' on the left. */
    private inner class ChatAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
        override fun getItemCount() = boardcasts.size

        /**
         * The layout id itself is the view type, so onCreateViewHolder can inflate it directly.
         */
        override fun getItemViewType(position: Int) =
                if (boardcasts[position].usertoken == getUserToken()) R.layout.item_chat_right else R.layout.item_chat_left

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                RecyclerViewHolder(layoutInflater.inflate(viewType, parent, false))

        override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
            val b = boardcasts[position]
            holder.setText(R.id.chatName, b.username).setText(R.id.chatTime, b.time)
            Glide.with(this@ChatRoomActivity).load(b.head).placeholder(R.mipmap.ic_newme_defaulthead)
                    .into(holder.getView<ImageView>(R.id.chatIcon))
            holder.getView<ViewGroup>(R.id.chatBubble).apply {
                // A recycled bubble still holds the previous bet's view, so it is cleared before a
                // fresh one is added.
                removeAllViews()
                lotteView {}.setData(b) { follow(b, it) }
            }
        }
    }
}
