// Stand-in for the maker's common library (not served): a dialog that loads a layout.
package co.galrilor.android.commonlib.dialog

import android.app.Dialog
import android.content.Context
import android.view.View

open class BxDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    fun loadLayout(layoutId: Int) = setContentView(layoutId)

    fun setGCCanceledOnTouchOutside(cancel: Boolean) = setCanceledOnTouchOutside(cancel)

    fun getView(id: Int): View = findViewById(id)
}
