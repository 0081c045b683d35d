/*
 * Recycler adapters for the room screens: users, switchable bans, editable system notices and red
 * bag claims. Ban taps hand the item to a callback, and the checkbox changes only when the item
 * changes. Notice edits are written straight back into the adapter's list, and data2String turns
 * that list into text to show or into the JSON the room stores.
 */
package co.galrilor.android.plugin.chatroom.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import co.galrilor.adapter.recycler.BxRecyclerViewAdapter
import co.galrilor.adapter.recycler.base.RecyclerViewHolder
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.message.RedUser
import co.galrilor.android.plugin.chatroom.message.User
import co.galrilor.android.plugin.chatroom.setViewVis
import co.galrilor.android.plugin.chatroom.ui.RedBagInfoAct
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.jetbrains.anko.intentFor

/** The room's users: avatar and name. */
class ChatRoomUserAdapter(context: Context, list: MutableList<User>, isAdmin: Boolean) :
        BxRecyclerViewAdapter<User>(context, R.layout.item_user, list) {
    override fun convert(holder: RecyclerViewHolder, t: User, position: Int) {
        holder.setText(R.id.tvUserName, t.username)
        // The default head is shown while the avatar loads, and it stays when t.head cannot be
        // loaded.
        Glide.with(mContext).load(t.head).placeholder(R.mipmap.ic_newme_defaulthead)
                .into(holder.getView<ImageView>(R.id.ivUserHead))
    }
}

/** A ban that can be switched: type 1 talk, 2 pictures, 3 red bags, 4 bets, 5 out of the room. */
data class RoleItem(val name: String, val type: Int, var time: String, var check: Boolean)

/** The bans with their times; a tap hands the ban to onCheck, and its box follows the reply. */
class RoleItemAdapter(user: User?, context: Context, list: List<RoleItem>, private val onCheck: (RoleItem) -> Unit) :
        BxRecyclerViewAdapter<RoleItem>(context, R.layout.item_role, list) {
    override fun convert(holder: RecyclerViewHolder, t: RoleItem, position: Int) {
        holder.setText(R.id.tvRoleName, t.name).setText(R.id.tvRoleTime, t.time)
        holder.getView<CheckBox>(R.id.cbRole).apply {
            // The box always starts from the model's state, so a recycled box never keeps another
            // row's check.
            isChecked = t.check
            setOnClickListener {
                // A CheckBox toggles itself before its click listener runs, so this line puts the
                // old state back. The box changes only when onCheck's reply updates t.check and
                // the row is bound again.
                isChecked = t.check
                onCheck(t)
            }
        }
    }
}

/** The system notices, each in a box that edits it. */
class SysNoticeAdapter(context: Context, list: MutableList<String>) :
        BxRecyclerViewAdapter<String>(context, R.layout.item_sys_notice, list) {
    override fun convert(holder: RecyclerViewHolder, t: String, position: Int) {
        val et = holder.getView<EditText>(R.id.etNotice)
        (et.tag as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        et.setText(t)
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every keystroke writes the text into the list at the holder's current position,
                // so data2String always reads the latest edits.
                mDatas[holder.adapterPosition] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        et.addTextChangedListener(watcher)
        et.tag = watcher
    }

    /** The filled notices: one a line to show, else as the JSON list that the room keeps. */
    fun data2String(show: Boolean): String = mDatas.map { it.trim() }.filter { it.isNotEmpty() }
            .let { if (show) it.joinToString("\n") else Gson().toJson(it) }
}

/**
 * The claims of a red bag, or the bags of the records, where a tap opens the bag's details; the
 * largest claim is marked while showPeak.
 */
class RedBagInfoAdapter(context: Context, list: MutableList<RedUser>, private val isHistory: () -> Boolean,
                        private val isAdmin: () -> Boolean) :
        BxRecyclerViewAdapter<RedUser>(context, R.layout.item_red_user, list) {
    /**
     * Off by default, so no claim is marked until the caller turns it on.
     */
    var showPeak = false

    override fun convert(holder: RecyclerViewHolder, t: RedUser, position: Int) {
        holder.setText(R.id.tvRedName, t.nickname).setText(R.id.tvRedTime, t.time).setText(R.id.tvRedMoney, "${t.money}元")
        holder.getView<android.view.View>(R.id.tvPeak).setViewVis(showPeak && t.peak)
        Glide.with(mContext).load(t.head).placeholder(R.mipmap.ic_newme_defaulthead)
                .into(holder.getView<ImageView>(R.id.ivRedHead))
        // Only history rows get a click listener, and it opens the bag's details in model 1 with
        // the room's current admin flag. A recycled holder keeps any listener it already had,
        // because nothing here removes one.
        if (isHistory()) holder.convertView.setOnClickListener {
            mContext.startActivity(mContext.intentFor<RedBagInfoAct>("model" to 1, "redId" to t.redid, "isAdmin" to isAdmin()))
        }
    }
}
