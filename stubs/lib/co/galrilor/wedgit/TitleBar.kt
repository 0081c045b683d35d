// Stand-in for the maker's title bar (not served): back arrow, title and a "more" button.
package co.galrilor.wedgit

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import co.galrilor.wedgit.drawable.TitleArrowDrawable

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    val leftImg: View = ImageView(context).apply { setImageDrawable(TitleArrowDrawable()) }
    val rightImg: View = TextView(context).apply { text = "更多"; setTextColor(Color.DKGRAY); gravity = Gravity.CENTER }
    private val title = TextView(context).apply { textSize = 18f; setTextColor(Color.BLACK) }

    init {
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(leftImg, LayoutParams(size, size).apply { addRule(ALIGN_PARENT_LEFT) })
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })
        addView(rightImg, LayoutParams(size, size).apply { addRule(ALIGN_PARENT_RIGHT) })
    }

    fun setTitleText(text: String) {
        title.text = text
    }

    fun setOnLeftImageClick(listener: View.OnClickListener) = leftImg.setOnClickListener(listener)
}
