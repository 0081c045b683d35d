// Stand-in for Anko (not served): the context a view manager builds its children in.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ViewGroup
import android.view.ViewManager

object AnkoInternals {
    /**
     * An AnkoContext manager throws ClassCastException here, where Anko returns its ctx.
     */
    fun getContext(manager: ViewManager): Context = (manager as ViewGroup).context
}
