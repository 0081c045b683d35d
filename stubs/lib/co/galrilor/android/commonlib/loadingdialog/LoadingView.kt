// Stand-in for the maker's common library (not served): one loading dialog with a spinner.
package co.galrilor.android.commonlib.loadingdialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

object LoadingView {
    private var dialog: Dialog? = null

    fun init(context: Context) {
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun cancel() {
        dialog?.cancel()
        dialog = null
    }
}
