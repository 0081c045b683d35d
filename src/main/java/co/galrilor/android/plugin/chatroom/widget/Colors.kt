package co.galrilor.android.plugin.chatroom.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View

object Colors {
    val ball_red = Color.parseColor("#E33939")
    val ball_gray = Color.parseColor("#CCCCCC")
    val default_red = Color.parseColor("#E33939")
    val white = Color.WHITE
    val tv_touzhu = Color.parseColor("#F5A623")
}

internal fun shape(color: Int, strokeColor: Int = color, strokeW: Int = 0, radius: Int = 0) = GradientDrawable().apply {
    setColor(color)
    setStroke(strokeW, strokeColor)
    cornerRadius = radius.toFloat()
}

/** A filled, stroked and rounded background. */
fun View.setBg(color: Int = Colors.white, strokeColor: Int = Colors.white, strokeW: Int = 1, radius: Int = 6) {
    background = shape(color, strokeColor, strokeW, radius)
}

fun setBg(view: View, color: Int, strokeColor: Int, radius: Int) = view.setBg(color, strokeColor, radius = radius)

fun setOvalBg(view: View, color: Int) {
    view.background = shape(color).apply { shape = GradientDrawable.OVAL }
}

/** Rounded background in enabledColor, or disabledColor while the view is disabled. */
fun View.setRoundBg(enabledColor: Int, disabledColor: Int) {
    background = StateListDrawable().apply {
        addState(intArrayOf(-android.R.attr.state_enabled), shape(disabledColor, radius = 8))
        addState(intArrayOf(), shape(enabledColor, radius = 8))
    }
}

/** Rounded background in color, darker while pressed. */
fun View.setViewSelector(color: Int, radius: Int) {
    background = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), shape(Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5), radius = radius))
        addState(intArrayOf(), shape(color, radius = radius))
    }
}
