// Stand-in for the maker's common library (not served): a built PopupWindow that can dim its screen.
package co.galrilor.android.commonlib.popwindow

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

class CustomPopWindow private constructor(val popupWindow: PopupWindow, private val dark: Boolean) {

    fun dissmiss() = popupWindow.dismiss()

    fun isShow(): Boolean = popupWindow.isShowing

    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int): CustomPopWindow {
        popupWindow.showAsDropDown(anchor, xoff, yoff, gravity)
        val window = (anchor.context as? Activity)?.window
        if (dark && window != null) {
            window.attributes = window.attributes.apply { alpha = 0.7f }
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            popupWindow.setOnDismissListener { window.attributes = window.attributes.apply { alpha = 1f } }
        }
        return this
    }

    class PopupWindowBuilder(private val context: Context) {
        private var view: View? = null
        private var animation = -1
        private var dark = false
        private var width = WindowManager.LayoutParams.WRAP_CONTENT
        private var height = WindowManager.LayoutParams.WRAP_CONTENT

        fun setView(view: View?) = apply { this.view = view }
        fun setAnimationStyle(animation: Int) = apply { this.animation = animation }
        fun enableBackgroundDark(dark: Boolean) = apply { this.dark = dark }
        fun size(width: Int, height: Int) = apply { this.width = width; this.height = height }

        fun create(): CustomPopWindow {
            val window = PopupWindow(view ?: View(context), width, height, true)
            if (animation != -1) window.animationStyle = animation
            window.isOutsideTouchable = true
            return CustomPopWindow(window, dark)
        }
    }
}
