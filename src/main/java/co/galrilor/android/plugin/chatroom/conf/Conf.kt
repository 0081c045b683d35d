/*
 * Shared styling: the chase colour, a rounded red state button and loading images from the API
 * host into an ImageView.
 */
package co.galrilor.android.plugin.chatroom.conf

import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import co.galrilor.android.plugin.chatroom.apiBaseUrl
import co.galrilor.android.plugin.chatroom.widget.shape
import com.bumptech.glide.Glide

/** The chase button's colour. */
val defColInt: Int = Color.parseColor("#0E9BE2")

/**
 * Every state of the button below uses the same 8 radius, so only the colour changes between
 * states.
 */
private fun round(color: Int) = shape(color, radius = 8)

/** Red button, darker while pressed, grey while disabled. */
fun View.setDefLoginBtnSelector() {
    // StateListDrawable uses the first state that matches, so the order matters. The disabled
    // state comes first, so it wins even while pressed. The empty default state comes last,
    // because placed earlier it would match every state.
    background = StateListDrawable().apply {
        addState(intArrayOf(-android.R.attr.state_enabled), round(Color.LTGRAY))
        addState(intArrayOf(android.R.attr.state_pressed), round(Color.parseColor("#B32B2B")))
        addState(intArrayOf(), round(Color.parseColor("#E33939")))
    }
}

/** Loads an image of the server's file store into this view, showing placeholder meanwhile. */
fun ImageView.setGlideOssBgDrawble(path: String, placeholder: Int) {
    // The path is appended to apiBaseUrl with no separator added. Example: "/img/a.png" loads
    // apiBaseUrl + "/img/a.png".
    Glide.with(context).load(apiBaseUrl + path).placeholder(placeholder).into(this)
}
