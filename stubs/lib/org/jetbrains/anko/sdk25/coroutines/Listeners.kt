// Stand-in for Anko's coroutine listeners (not served): a click runs the suspend handler at once.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Unlike Anko's, this takes no coroutine context, and a handler's exception is rethrown.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v ->
        val scope = object : CoroutineScope {}
        suspend { scope.handler(v) }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
    }
}
