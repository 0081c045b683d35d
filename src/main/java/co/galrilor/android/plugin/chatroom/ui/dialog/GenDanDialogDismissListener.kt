/*
 * Closes the follow-bet dialog when the view this listener is attached to is clicked.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.view.View

class GenDanDialogDismissListener(private val dip4: Int, val dialog: GenDanDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()

    }
}
