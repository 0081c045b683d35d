// Stand-in for Anko (not served): only the view DSL and helpers that the plugin calls, building real views.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.custom.ankoView
import java.io.Serializable

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

val Int.opaque: Int get() = this or 0xFF000000.toInt()

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.lines: Int
    get() = maxLines
    set(v) = setLines(v)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("write only")
    set(v) = setBackgroundResource(v)

/**
 * Reading margin gives leftMargin in this stub, while Anko's margin property has no usable getter.
 */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(v) = setMargins(v, v, v, v)

fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)
fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
fun RelativeLayout.LayoutParams.rightOf(id: Int) = addRule(RelativeLayout.RIGHT_OF, id)
fun RelativeLayout.LayoutParams.leftOf(id: Int) = addRule(RelativeLayout.LEFT_OF, id)

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** Runs at once on the main thread, else posts to it. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        Intent(this, T::class.java).putParams(params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(intentFor<T>(*params), requestCode)

/**
 * Only Int, Long, Boolean, Double, String and Serializable values fit here. A Float, Parcelable,
 * Bundle or non-String CharSequence throws, though Anko puts all of these as extras.
 */
fun Intent.putParams(params: Array<out Pair<String, Any?>>): Intent {
    params.forEach { (key, value) ->
        when (value) {
            null -> putExtra(key, null as Serializable?)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is String -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return this
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView({ TextView(it) }, 0, init)
inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = ankoView({ EditText(it) }, 0, init)
inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0, init)
inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView({ View(it) }, 0, init)
inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)
inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
        ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)
inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): RelativeLayout = ankoView({ _RelativeLayout(it) }, 0, init)
