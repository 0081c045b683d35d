/*
 * Tests chat widgets on the bare application context. An emoji tap must reach EmojiView's
 * listener, and PageIndicatorView must paint only the selected dot red. A ChatBaseView must take
 * its side, type and colour from item_chat_right, or use defaults when built in code.
 */
package co.galrilor.android.plugin.chatroom

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import co.galrilor.android.plugin.chatroom.bean.ChatType
import co.galrilor.android.plugin.chatroom.widget.ChatBaseLeftView
import co.galrilor.android.plugin.chatroom.widget.ChatBaseRightView
import co.galrilor.android.plugin.chatroom.widget.ChatBaseView
import co.galrilor.android.plugin.chatroom.widget.Colors
import co.galrilor.android.plugin.chatroom.widget.emoji.EmojiView
import co.galrilor.android.plugin.chatroom.widget.pagegrid.PageIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Without an exact measure and layout the RecyclerView binds no rows, and
     * findViewHolderForAdapterPosition would give null.
     */
    private fun View.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    @Test
    fun emojiTapReachesListener() {
        val view = EmojiView(context)
        // Stays empty if the listener is never called, so the assertion shows that case.
        var got = ""
        view.setOnEmojiListener(object : EmojiView.EmojiListener {
            override fun onEmoji(emojiText: String) {
                got = emojiText
            }
        })
        view.layOut()
        val rv = view.findViewById<RecyclerView>(R.id.recyclerview)
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("\uD83D\uDE0A", got)
    }

    @Test
    fun pageIndicatorMarksSelectedPage() {
        val view = PageIndicatorView(context)
        // The selection is zero-based, so of three dots page 2 is the third, and only that one
        // turns red.
        view.initIndicator(3)
        view.setSelectedPage(2)
        // GradientDrawable.getColor is null for a gradient, so each dot must have a solid colour.
        val colors = (0 until view.childCount).map { (view.getChildAt(it).background as GradientDrawable).color!!.defaultColor }
        assertEquals(listOf(Colors.ball_gray, Colors.ball_gray, Colors.ball_red), colors)
        // Re-initialising with 0 removes the earlier dots instead of adding to them.
        view.initIndicator(0)
        assertEquals(0, view.childCount)
    }

    @Test
    fun chatBaseViewFollowsAttributes() {
        // With a null parent the root gets no layout params, but its child views keep theirs.
        val right = LayoutInflater.from(context).inflate(R.layout.item_chat_right, null) as ChatBaseView
        val bubble = right.findViewById<ChatBaseRightView>(R.id.chatBubble)
        assertEquals(Color.parseColor("#FFB8E986"), bubble.builder.bubbleColor)
        assertEquals(ChatType.lotte, bubble.builder.msgType)
        // RelativeLayout stores a set rule as TRUE, so the icon sits at the right edge.
        val rules = (right.findViewById<View>(R.id.chatIconParent).layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT])
        // with no attributes: left, a notice, white
        val plain = ChatBaseView(context).findViewById<View>(R.id.chatBubble) as ChatBaseLeftView
        assertEquals(Color.WHITE, plain.builder.bubbleColor)
        assertEquals(ChatType.notice, plain.builder.msgType)
    }
}
