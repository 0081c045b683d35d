// Stand-in for Anko (not served): creates a view in the manager's context, runs its init and adds it.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/**
 * A manager that is not a ViewGroup, such as Anko's AnkoContext, throws here, though Anko accepts
 * it.
 */
inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val ctx = AnkoInternals.getContext(this)
    val view = factory(if (theme == 0) ctx else ContextThemeWrapper(ctx, theme))
    view.init()
    (this as ViewGroup).addView(view)
    return view
}
