/*
 * Adapter that binds each string in the list to the emoji_text view of one item_emoji row and
 * shows the string unchanged.
 */
package co.galrilor.android.plugin.chatroom.widget.emoji

import android.content.Context

import co.galrilor.adapter.recycler.BxRecyclerViewAdapter
import co.galrilor.adapter.recycler.base.RecyclerViewHolder
import co.galrilor.android.plugin.chatroom.R

class EmojiAdapter(context: Context, emojiList: MutableList<String>?) :
        BxRecyclerViewAdapter<String>(context, R.layout.item_emoji, emojiList) {

    override fun convert(holder: RecyclerViewHolder?, t: String?, position: Int) {
        holder?.setText(R.id.emoji_text, t)
    }
}
