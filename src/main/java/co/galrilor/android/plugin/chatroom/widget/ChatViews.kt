package co.galrilor.android.plugin.chatroom.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.message.Boardcast1
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView

/** A chat bubble in builder's colour; its content is added to it. */
open class ChatBubbleView(context: Context, val builder: ChatBuilder) : LinearLayout(context) {
    init {
        id = R.id.chatBubble
        orientation = VERTICAL
        setPadding(dip(10), dip(8), dip(10), dip(8))
        setBg(builder.bubbleColor, Color.LTGRAY, 1, dip(8))
    }
}

class ChatBaseLeftView(context: Context, builder: ChatBuilder) : ChatBubbleView(context, builder)

class ChatBaseRightView(context: Context, builder: ChatBuilder) : ChatBubbleView(context, builder) {
    init {
        gravity = Gravity.END
    }
}

/** A red bag in the chat. */
class ChatRedBagView(context: Context) : LinearLayout(context)

/** A bet in the chat: its game and issue, then one line a bet, which a tap follows. */
class ChatLotteView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    fun setData(b: Boardcast1, onFollow: (index: Int) -> Unit) {
        removeAllViews()
        textView { text = "${b.gameName} 第${b.qishu}期" }
        b.list.forEachIndexed { i, item ->
            textView {
                text = "${item.wanfa} ${item.xiangqing} ${item.price}元  跟单"
                setTextColor(Colors.default_red)
                setOnClickListener { onFollow(i) }
            }
        }
    }
}
