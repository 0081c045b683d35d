/*
 * Builds one chat message row from XML attributes. The init block first reads the attributes into
 * a ChatBuilder, then adds a centered time label and a relative layout. That layout holds an
 * avatar column (round icon above a one-line name) and a single bubble. The isLeft flag decides
 * the row's padding, which edge the avatar column sticks to, and which bubble type is created. The
 * builder is handed to that bubble, so its fields are set before the bubble is made.
 */
package co.galrilor.android.plugin.chatroom.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import co.galrilor.android.commonlib.widget.CircleImageView
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.bean.ChatType
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.opaque
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * When created from code with no attrs, the builder keeps its defaults: left side, notice type and
 * white bubble.
 */
class ChatBaseView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val builder = ChatBuilder()

    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ChatBaseView)
            val isLeft = a.getBoolean(R.styleable.ChatBaseView_isLeft, true)
            // The raw int (0 when absent) is turned into a ChatType by ChatType.int2Val.
            val msgType = a.getInt(R.styleable.ChatBaseView_msgType, 0)
            val bubbleColor = a.getColor(R.styleable.ChatBaseView_msgColor, Color.WHITE)
            builder.isLeft = isLeft
            builder.bubbleColor = bubbleColor
            builder.msgType = ChatType.int2Val(msgType)
            // Every read happens before recycle, since the TypedArray must not be used after it.
            a.recycle()
        }

        textView {
            id = R.id.chatTime
            gravity = Gravity.CENTER
            setPadding(dip(8), dip(2), dip(8), dip(2))
            textSize = 12f
            textColor = 0x929292.opaque
            setViewSelector(0xe6e6e6.opaque, 3)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = dip(6)
                bottomMargin = dip(6)
                leftMargin = dip(10)
                // This copies leftMargin after it is set, so both side margins are 10dp.
                rightMargin = leftMargin
                gravity = Gravity.CENTER
            }
        }
        relativeLayout {
            // The side with the avatar gets 5dp and the far side 30dp, so the bubble stops short
            // of the opposite edge.
            setPadding(if (builder.isLeft) dip(5) else dip(30), 0, if (builder.isLeft) dip(30) else dip(5), 0)
            verticalLayout {
                // The bubble anchors to this id through rightOf or leftOf.
                id = R.id.chatIconParent
                //子单元
                addView(CircleImageView(context).apply {
                    id = R.id.chatIcon
                    borderColor = Color.TRANSPARENT
                    layoutParams = LinearLayout.LayoutParams(dip(44), dip(44)).apply {
                        topMargin = dip(2)
                    }
                })
                textView {
                    id = R.id.chatName
                    gravity = Gravity.CENTER
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1
                    textSize = 11f
                }.lparams(dip(44), wrapContent) {
                    gravity = Gravity.CENTER
                    topMargin = dip(5)
                }
            }.lparams(wrapContent, wrapContent) {
                if (builder.isLeft)
                    alignParentLeft()
                else
                    alignParentRight()
            }

            // Only one bubble is added, chosen by isLeft.
            if (builder.isLeft)
            //左边气泡
                baseChatLeftView(builder) {}.lparams(wrapContent, wrapContent) {
                    rightOf(R.id.chatIconParent)
                }
            else
            //右边气泡
                baseChatRightView(builder) {}.lparams(wrapContent, wrapContent) {
                    leftOf(R.id.chatIconParent)
                }
        }
    }
}
