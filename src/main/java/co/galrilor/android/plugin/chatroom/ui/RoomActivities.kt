package co.galrilor.android.plugin.chatroom.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import co.galrilor.adapter.recycler.base.OnItemClickListener
import co.galrilor.android.plugin.chatroom.adapter.ChatRoomUserAdapter
import co.galrilor.android.plugin.chatroom.message.User
import com.google.gson.Gson
import org.jetbrains.anko.editText
import org.jetbrains.anko.intentFor

/** Picks how long a ban lasts: returns resultCode 1001 with banTime in minutes, "0" for good. */
class BanTimeActivity : Activity() {
    private val times = linkedMapOf("10分钟" to "10", "1小时" to "60", "1天" to "1440", "永久" to "0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, times.keys.toList())
            setOnItemClickListener { _, _, position, _ ->
                setResult(1001, Intent().putExtra("banTime", times.values.elementAt(position)))
                finish()
            }
        })
    }
}

/** A grid of users, of which onPick gets the tapped one. */
private fun Activity.userGrid(root: LinearLayout, users: MutableList<User>, onPick: (User) -> Unit) =
        ChatRoomUserAdapter(this, users, true).also { adapter ->
            adapter.setOnItemClickListener(object : OnItemClickListener() {
                override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) = onPick(users[position])
            })
            root.addView(RecyclerView(this).apply {
                layoutManager = GridLayoutManager(context, 4)
                this.adapter = adapter
            })
        }

/** The users handed in as JSON in the extra userListStr. */
private fun Activity.usersExtra(): List<User> = Gson().fromJson(intent.getStringExtra("userListStr") ?: "[]", Array<User>::class.java).toList()

/** The room's users whose name holds the typed text; a pick of a member opens the member's settings. */
class SearchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val users = usersExtra()
        val shown = users.toMutableList()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val search = root.editText { hint = "输入昵称" }
        val adapter = userGrid(root, shown) {
            if (it.admin != 1) startActivity(intentFor<UserSettingActivity>("onePerson" to it, "roomNum" to intent.getStringExtra("roomNum")))
        }
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                shown.clear()
                shown.addAll(users.filter { it.username.contains(s.toString().trim()) })
                adapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        setContentView(root)
    }
}

/** All the room's users; an admin's tap on a member opens the member's settings. */
class ChatRoomAllPersonActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isAdmin = intent.getBooleanExtra("isAdmin", false)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        userGrid(root, usersExtra().toMutableList()) {
            if (isAdmin && it.admin != 1) startActivity(intentFor<UserSettingActivity>("onePerson" to it, "roomNum" to intent.getStringExtra("roomNum")))
        }
        setContentView(root)
    }
}
