/*
 * Holds a failure's error text and callback as a postable no-argument function.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

internal class PlayConfigUpdateFailBlock(private val callback:PlayConfigUpdateTimeCallBack,private val errorString:String):()->Unit{
    override fun invoke() {
    }
}
