/*
 * Declares the red-bag screen's contract: the presenter loads a room's activity list and a red
 * bag's details or claim, and the view gets results through its update and loading callbacks.
 */
package co.galrilor.android.plugin.chatroom.ui

import co.galrilor.android.plugin.chatroom.bean.WelfareBean
import co.galrilor.android.plugin.chatroom.message.RedBagBean
import co.galrilor.ui.tocleanmvp.base.BasePresenter
import co.galrilor.ui.tocleanmvp.base.BaseView

interface RedBagInfoMVP {
    interface P : BasePresenter {
        fun getWelfList(roomNum: String); //获取活动列表

        /**
         * Callers may omit type, which then defaults to -1.
         */
        fun getRedBagInfo(redId: String, type: Int = -1)  //获取红包信息
        fun receiveRedBag(ac: String, redId: String, type: Int = -1) //领取红包
    }

    interface V : BaseView<P> {

        fun upUIByBagInfo(t: RedBagBean); //更新红包信息

        /**
         * The list is nullable, so implementations must handle null as well as empty.
         */
        fun upUIByBagInfoList(list: List<WelfareBean>?);  //更新活动列表

        fun showLoading() //显示红包加载框

        fun disLoading(msg: String) //移除红包加载框
    }
}
