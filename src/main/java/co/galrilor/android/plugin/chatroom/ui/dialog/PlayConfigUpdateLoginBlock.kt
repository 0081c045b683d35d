/*
 * Posted for on40000Page responses; invoking it only calls jumpLogin, leaving the stored callback
 * and request unused.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import co.galrilor.android.plugin.chatroom.jumpLogin

internal class PlayConfigUpdateLoginBlock(private val callback:PlayConfigUpdateTimeCallBack,private val reqObj:String):()->Unit{
    override fun invoke() {
        jumpLogin()

    }
}
