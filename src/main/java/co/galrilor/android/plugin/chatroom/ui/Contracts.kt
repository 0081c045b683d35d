package co.galrilor.android.plugin.chatroom.ui

import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.ui.tocleanmvp.base.BasePresenter
import co.galrilor.ui.tocleanmvp.base.BaseView

interface ChatRoomContract {
    interface Presenter {
        /** Sends action ac of this user over the room socket, with what it carries. */
        fun sendTokenMess(ac: String, content: String?, toUser: String?, type: String?, buyInfo: BuyInfo?)

        /** Asks the status of a red bag and calls cb with it. */
        fun readBagStatus(redId: String, s: String, cb: (status: Int) -> Unit)

        fun roomNum(): String
    }
}

interface CpLogTimerMVP {
    interface V {
        fun isActive(): Boolean
        fun needGetKj(flag: Boolean)
        fun freshTimerView(qishu: String, lock: Boolean, cnt: Long)
    }
}

interface NoticeEditMvp {
    interface P : BasePresenter {
        fun upWelcomeMsg(r: String, msg: String)
        fun getSysList(r: String)
        fun setRoomMsg(roomNum: String, msgCode: String, content: String)
        fun setSysNotice(roomNum: String, notices: String)
    }

    interface V : BaseView<P> {
        fun setWelcomeSucc(text: String)
        fun showLoading()
        fun sysNoticeList(list: MutableList<String>)
        fun dismissLoading(msg: String)
        fun finish()
    }
}
