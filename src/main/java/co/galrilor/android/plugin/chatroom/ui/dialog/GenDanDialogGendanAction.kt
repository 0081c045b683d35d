/*
 * Places a follow bet for the given period. It closes the dialog and reads the amount, then sends
 * one BuyInfo through the activity's presenter. That BuyInfo is built from the dialog's list entry
 * at gendanIndex and carries a single summary entry in chatList.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.android.plugin.chatroom.bean.CommitSubmitBean

import unnamed.fatchBall2String

class GenDanDialogGendanAction(val dialog: GenDanDialog) :(String)->Unit  {
    override fun invoke(mQishu:String) {
        dialog.dismiss()


        // The amount is read after dismiss, so the field is assumed to keep its text once the
        // dialog is closed.
        val mPrice = dialog.moneyEd.text.toString().toDouble()
        // If the presenter is null, the safe call skips the whole send and nothing is submitted.
        dialog.activity.mPresenter?.sendTokenMess("3618509", null, null, null, BuyInfo() {
            this.playid = dialog.mData?.list!![dialog.gendanIndex].playid
            this._dj = "2"

            this.qishu = mQishu
            this.gameid = dialog.mData?.gameid.toString()
            // The formatted ball string is wrapped in square brackets, so the data field holds a
            // one-element list.
            this.data = "[${dialog.mData?.list!![dialog.gendanIndex].balls.fatchBall2String(
                dialog.mData?.list!![dialog.gendanIndex].playid,
                "${mPrice}"
            )}]"

            this.chatList = arrayListOf<CommitSubmitBean>().apply {
                add(CommitSubmitBean() {
                    gameName = dialog.mData?.gameName!!
                    wanfa = dialog.mData?.list!![dialog.gendanIndex].wanfa
                    qishu = mQishu
                    gameid = dialog.mData?.gameid!!
                    playid = dialog.mData?.list!![dialog.gendanIndex].playid
                    // Per-bet price and total price are both set to the entered amount.
                    per_price = mPrice
                    price = mPrice
                    zhushu = dialog.mData?.list!![dialog.gendanIndex].zhushu
                    // Pipes become commas inside 【】, so "1|2|3" turns into "【1,2,3】".
                    xiangqing = "【${dialog.mData?.list!![dialog.gendanIndex].xiangqing.replace("|", ",")}】"

                })
            }
        })




    }
}
