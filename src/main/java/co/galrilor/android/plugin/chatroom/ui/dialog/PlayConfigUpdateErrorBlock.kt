/*
 * Posted after parsing or result handling throws; invoking it logs the exception message under the
 * errLog tag.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.util.Log

internal class PlayConfigUpdateErrorBlock(private val callback:PlayConfigUpdateTimeCallBack,private val e:Exception):()->Unit{
    override fun invoke() {
        Log.d("errLog", e.message)

    }
}
