/*
 * Runs one room for ChatRoomActivity. API answers come back through call, which reads JSON on the
 * worker thread and passes the data member to the main thread. The room socket is joined once
 * after the first room load. Each frame becomes a TalkEvent on EventBus, and outgoing actions are
 * JSON frames with ac and the user's token. Building the presenter also points SocketHttpUtils at
 * its send, so other screens act through this socket.
 */
package co.galrilor.android.plugin.chatroom.ui

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.utils.HttpUtils
import co.galrilor.android.commonlib.db.table.GameListInfo
import co.galrilor.android.plugin.chatroom.SocketHttpUtils
import co.galrilor.android.plugin.chatroom.dispatch
import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.bean.TalkingInfo
import co.galrilor.android.plugin.chatroom.bean.WelfareBean
import co.galrilor.android.plugin.chatroom.bean.WelfareList
import co.galrilor.android.plugin.chatroom.gameListReq
import co.galrilor.android.plugin.chatroom.message.Boardcast1
import co.galrilor.android.plugin.chatroom.message.OnlineRoom
import co.galrilor.android.plugin.chatroom.message.RedBagBean
import co.galrilor.android.plugin.chatroom.readBagInfoReq
import co.galrilor.android.plugin.chatroom.talkingInfoReq
import co.galrilor.android.plugin.chatroom.utils.getUserToken
import co.galrilor.android.plugin.chatroom.welfListReq
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

/**
 * The chat room's presenter: loads the room from the API, joins its socket, turns each frame into a
 * TalkEvent on EventBus and sends the room's actions, its own and those of SocketHttpUtils.
 */
class ChatRoomPresenter(private val view: ChatRoomActivity, private val room: String) : ChatRoomContract.Presenter {
    /**
     * Null until the first room answer arrives, and while it is null every send is dropped.
     */
    private var socket: WebSocket? = null

    init {
        SocketHttpUtils.banHold = { roomNum, type, action, time -> send("3963357", "room" to roomNum, "type" to type, "action" to action, "time" to time) }
        // The page request always uses this presenter's room, whatever room the caller is in.
        SocketHttpUtils.userListEvent = { send("3118513", "room" to room, "page" to it) }
        SocketHttpUtils.banUserEvent = { usertoken, username, roomNum, type, action, time ->
            send("2618503", "touser" to usertoken, "username" to username, "room" to roomNum, "type" to type, "action" to action, "time" to time)
        }
        SocketHttpUtils.noticeEvent = { roomNum, type, msgCode, content ->
            send("5315537", "room" to roomNum, "type" to type, "code" to msgCode, "content" to content)
        }
    }

    /** Loads the room's info and shows it; the first answer joins the room's socket. */
    fun loadRoom() = call(talkingInfoReq(room)) {
        val info = Gson().fromJson(it, TalkingInfo::class.java)
        view.showRoom(info)
        // Only the first answer connects, so later loadRoom calls refresh the view without opening
        // another socket.
        if (socket == null) connect(info.talk_url)
    }

    /** An API call whose data reaches onData on the main thread; a failure is shown as a toast. */
    private fun call(bx: BXRequest, onData: (JsonElement) -> Unit) {
        bx.dispatch(object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) {
                // Any body that is not a JSON object fails here on the worker thread, for example
                // "[]", which makes asJsonObject throw. That failure becomes a null.
                val json = try { JsonParser.parseString(res).asJsonObject } catch (e: Exception) { null }
                HttpUtils.post {
                    when {
                        json == null -> view.toast("数据格式转换异常！")
                        // A missing msg counts as failure. Example: {"msg":1,"param":"x"} shows
                        // the toast "x".
                        json["msg"]?.asInt == 0 -> onData(json["data"])
                        else -> view.toast("" + json["param"]?.asString)
                    }
                }
            }

            override fun onFail(reqObj: String?, errorString: String) {
                HttpUtils.post { view.toast(errorString) }
            }

            override fun on40000Page(reqObj: String) {
                HttpUtils.post { view.toast(reqObj) }
            }
        })
    }

    private fun connect(url: String) {
        // The room and the user's token go in the query string, and the token is read when
        // connecting.
        val request = Request.Builder().url("$url?room=$room&usertoken=${getUserToken()}").build()
        socket = OkHttpClient().newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Runs on OkHttp's socket thread. EventBus hands the event on to main-thread
                // subscribers.
                EventBus.getDefault().post(toEvent(text))
            }
        })
    }

    /** A frame as a TalkEvent; the online list and bet broadcasts carry their payload in obj. */
    private fun toEvent(text: String): TalkEvent {
        // The whole frame fills TalkEvent's fields. Only obj is added by hand.
        val json = JsonParser.parseString(text).asJsonObject
        val event = Gson().fromJson(json, TalkEvent::class.java)
        event.obj = when (event.ac) {
            "3118513" -> Gson().fromJson(json, OnlineRoom::class.java)
            "boardcast1" -> Gson().fromJson(json["data"], Boardcast1::class.java)
            else -> null
        }
        return event
    }

    private fun send(ac: String, vararg params: Pair<String, Any?>) {
        // ac and usertoken come first, so a parameter with the same key would override them.
        // Gson's default settings leave null values out, so sendTokenMess sends only the fields it
        // was given.
        socket?.send(Gson().toJson(mapOf("ac" to ac, "usertoken" to getUserToken()) + params))
    }

    override fun sendTokenMess(ac: String, content: String?, toUser: String?, type: String?, buyInfo: BuyInfo?) =
            send(ac, "content" to content, "touser" to toUser, "type" to type, "data" to buyInfo)

    override fun readBagStatus(redId: String, s: String, cb: (status: Int) -> Unit) =
            call(readBagInfoReq("redBagInfo", redId, -1)) { cb(Gson().fromJson(it, RedBagBean::class.java).status) }

    override fun roomNum(): String = room

    fun getGames(cb: (List<GameListInfo>) -> Unit) = call(gameListReq()) { cb(Gson().fromJson(it, Array<GameListInfo>::class.java).toList()) }

    /**
     * A missing list becomes an empty one, so cb never gets null.
     */
    fun getWelfList(cb: (List<WelfareBean>) -> Unit) = call(welfListReq(room)) { cb(Gson().fromJson(it, WelfareList::class.java).list ?: listOf()) }

    fun close() {
        // 1000 is the WebSocket normal-closure code. The socket field stays set after closing.
        socket?.close(1000, null)
    }
}
