// Stand-in for the maker's common library (not served): the application context, set at start.
package co.galrilor.android.commonlib.utils

import android.content.Context

object CommonInit {
    lateinit var ctx: Context
}
