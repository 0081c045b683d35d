// The start: does the host's part under Robolectric (Android's host here) and no more. It starts both
// stand-in servers on 127.0.0.1, hands the plugin the API's address and the HTTP plugin's binder,
// signs a test user in, starts ChatRoomActivity with the room's extras and prints what the screen shows.
// Run it with the README's start command.
package host

import a.b.c.d.e.http.HttpPluginBinder
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.apiBaseUrl
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.test.login.LoginUtil
import com.qihoo360.replugin.RePlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class HostStart {
    @Test
    fun start() {
        val servers = StandInServers().start()
        apiBaseUrl = servers.apiUrl
        RePlugin.registerBinder("a.b.c.d.e.http", "pluginHttpBinder", HttpPluginBinder())
        CommonInit.ctx = RuntimeEnvironment.getApplication()
        LoginUtil.signIn("tok-admin", "1")
        val room = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent().putExtra("roomNum", "1001")).setup().get()
        val title = room.findViewById<TextView>(R.id.tvRoomName)
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (title.text.isEmpty()) Thread.sleep(20)
        }
        println("API ${servers.apiUrl}, chat ${servers.chatUrl}")
        println("ChatRoomActivity shows:")
        print(room.window.decorView, "  ")
        servers.shutdown()
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
