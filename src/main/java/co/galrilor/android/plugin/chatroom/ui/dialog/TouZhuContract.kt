/*
 * Declares two nested interfaces for a betting dialog. P asks for play lists, odds config and draw
 * logs, keyed by game id or tag. V takes back those results through its fresh and success methods.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import co.galrilor.android.plugin.chatroom.bean.Prev
import co.galrilor.android.plugin.chatroom.bean.Wanfa
import co.galrilor.ui.tocleanmvp.base.BasePresenter

interface TouZhuContract : BasePresenter {
    interface P {
        fun refreshWanfaList(gameId: String, js_tag: String)//2.刷新玩法列表

        fun getPeilvConfig(gameId: String, playid: Int?)

        fun getKjCpLog(tag: String, date: String, pcount: Int, ncount: Int, pageid: Int)
    }


    interface V {
        fun isActive(): Boolean
        fun freshWanFaView(data: MutableList<Wanfa>)
        fun freshPeiLv(peilv: String)
        /**
         * Hands the view the current period, its lock flag and a settle value.
         */
        fun freshTimerView(qishu: String, lock: Boolean, settle: Long)
        fun dismissLoading(playid: Int, ball: String, peilv: String)
        fun onSuccessKjCpLog(data: MutableList<Prev>?)

    }
}
