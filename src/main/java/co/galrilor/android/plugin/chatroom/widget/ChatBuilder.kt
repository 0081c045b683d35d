/*
 * Holds the side, message type and bubble color that a chat row passes to its bubble.
 */
package co.galrilor.android.plugin.chatroom.widget

import android.graphics.Color
import co.galrilor.android.plugin.chatroom.bean.ChatType

class ChatBuilder(var isLeft: Boolean = true
                  , var msgType: ChatType = ChatType.notice
                  , var bubbleColor: Int = Color.WHITE)
