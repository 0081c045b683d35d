/*
 * Draws a centred row of dots, one per page, and paints one of them in the select colour.
 * initIndicator builds the dots and must run before setSelectedPage, which only repaints the dots
 * that already exist. The colour setters affect only dots painted after they are called.
 */
package co.galrilor.android.plugin.chatroom.widget.pagegrid

import android.content.Context
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import co.galrilor.android.plugin.chatroom.widget.Colors
import co.galrilor.android.plugin.chatroom.widget.setOvalBg

import org.jetbrains.anko.dip

/**
 * 翻页器
 */

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var indicatorViews: MutableList<View>? = null
    private var dotSize = 6 //dp
    private var margins = 3 //dp
    @ColorInt
    private var selectColor = Colors.ball_red
    @ColorInt
    private var defaultColor = Colors.ball_gray

    /**
     * The sizes are given in dp and converted to pixels once here. At density 2 this gives 12 px
     * dots with 6 px margins.
     */
    init {
        this.gravity = Gravity.CENTER
        this.orientation = LinearLayout.HORIZONTAL

        dotSize = getContext().dip(dotSize)
        margins = getContext().dip(margins)
    }

    fun setSelectorColor(@ColorInt select: Int): PageIndicatorView {
        selectColor = select
        return this
    }

    fun setDefaultColor(@ColorInt defaultColor: Int): PageIndicatorView {
        this.defaultColor = defaultColor
        return this
    }

    /**
     * Old dots are cleared first, so a second call replaces the row instead of adding to it. A
     * count of 0 leaves the row empty; otherwise dot 0 starts selected.
     */
    fun initIndicator(count: Int) {
        if (indicatorViews == null) {
            indicatorViews = ArrayList<View>()
        } else {
            indicatorViews!!.clear()
            removeAllViews()
        }
        val params = LinearLayout.LayoutParams(dotSize, dotSize)
        params.setMargins(margins, margins, margins, margins)

        for (i in 0 until count) {
            val view = View(getContext())
            setOvalBg(view, defaultColor)
            addView(view, params)
            indicatorViews!!.add(view)
        }
        if (indicatorViews!!.size > 0) {
            setOvalBg(indicatorViews!![0], selectColor)
        }
    }

    /**
     * Repaints every dot. A selected index outside 0 until size leaves all dots in the default
     * colour.
     */
    fun setSelectedPage(selected: Int) {
        val size = indicatorViews!!.size
        for (i in 0 until size) {
            if (i == selected) {
                setOvalBg(indicatorViews!![i], selectColor)
            } else {
                setOvalBg(indicatorViews!![i], defaultColor)
            }
        }
    }

}
