/*
 * On click, opens the more-options dialog from the dialog's context, linking its two choices to
 * showing play details and jumping to the trend view.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.view.View

import co.galrilor.android.plugin.chatroom.widget.askMoreDialog

class TouZhuDialogMoreListener(val dialog: TouZhuDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.context.askMoreDialog(showwanfa = {
            dialog?.showWanFaDetall()
        }, jumptrend = {
            dialog?.jumpTrend()

        })
    }
}
