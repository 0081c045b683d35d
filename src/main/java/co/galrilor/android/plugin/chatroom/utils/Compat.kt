/*
 * Resolves a View's start and end padding on devices both before and after API 17. The
 * implementation is chosen once, when the object first initializes, and every call is delegated to
 * it. Newer devices get direction-aware start/end padding, and older ones fall back to left/right.
 */
package co.galrilor.android.plugin.chatroom.utils

import android.annotation.TargetApi
import android.os.Build
import android.view.View

object Compat {
    /**
     * The choice is made from SDK_INT, and JELLY_BEAN_MR1 is API 17, the level where paddingStart
     * and paddingEnd appeared.
     */
    private val impl: CompatPlusImpl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        JbMr1CompatPlusImpl()
    } else {
        BaseCompatPlusImpl()
    }

    fun getPaddingStart(view: View): Int {
        return impl.getPaddingStart(view)
    }

    fun getPaddingEnd(view: View): Int {
        return impl.getPaddingEnd(view)
    }

    private interface CompatPlusImpl {
        fun getPaddingStart(view: View): Int

        fun getPaddingEnd(view: View): Int
    }

    private open class BaseCompatPlusImpl : CompatPlusImpl {
        override fun getPaddingStart(view: View): Int {
            return view.paddingLeft
        }

        override fun getPaddingEnd(view: View): Int {
            return view.paddingRight
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private class JbMr1CompatPlusImpl : BaseCompatPlusImpl() {
        override fun getPaddingStart(view: View): Int {
            return view.paddingStart
        }

        override fun getPaddingEnd(view: View): Int {
            return view.paddingEnd
        }
    }
}
