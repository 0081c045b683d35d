// Stand-ins for the lottery web API server and the chat server, which can't be had: two plain servers on
// 127.0.0.1 (port 0) that answer every request the plugin makes from standin-data.json (games, plays,
// odds, draws, issues, users, the room, red bags) and keep what requests change.
package standin

import android.os.SystemClock
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.logging.Level
import java.util.logging.Logger

class StandInServers {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(
            StandInServers::class.java.getResource("/standin-data.json")!!.readText()).asJsonObject
    private val api = MockWebServer()
    private val chat = MockWebServer()
    /** The open sockets: room and user token of each. */
    private val sockets = LinkedHashMap<WebSocket, Pair<String, String>>()
    /** The API paths asked for, in order. */
    val requested: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    val apiUrl: String get() = "http://127.0.0.1:${api.port}"
    val chatUrl: String get() = "ws://127.0.0.1:${chat.port}/chat"

    fun start(): StandInServers {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        api.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(synchronized(data) { answer(request) }.toString())
        }
        chat.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val query = params(request.path.substringAfter('?', ""))
                return MockResponse().withWebSocketUpgrade(RoomSocket(query["room"] ?: "", query["usertoken"] ?: ""))
            }
        }
        api.start(InetAddress.getByName("127.0.0.1"), 0)
        chat.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun shutdown() {
        synchronized(sockets) { sockets.keys.toList() }.forEach { it.close(1000, null) }
        api.shutdown()
        chat.shutdown()
    }

    private fun params(s: String): Map<String, String> = s.split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun list(name: String): List<JsonObject> = data.getAsJsonArray(name).map { it.asJsonObject }
    private fun user(token: String?) = list("users").firstOrNull { it["usertoken"].asString == token }
    private fun room(room: String?) = list("rooms").firstOrNull { it["room"].asString == room }
    private fun JsonObject.str(key: String) = get(key)?.asString ?: ""
    private fun ok(data: Any?) = JsonObject().apply { addProperty("msg", 0); addProperty("param", ""); add("data", gson.toJsonTree(data)) }
    private fun fail(msg: Int, param: String) = JsonObject().apply { addProperty("msg", msg); addProperty("param", param) }
    private fun obj(vararg pairs: Pair<String, Any?>) = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun answer(request: RecordedRequest): JsonElement {
        val p = params(request.body.readUtf8())
        val token = p["token"] ?: ""
        val me = user(token)
        val path = request.path.substringBefore('?').also { requested += it }
        if (token.isNotEmpty() && me == null) return fail(40000, "登录已过期，请重新登录")
        if (me == null && !path.startsWith("/lottery/")) return fail(40000, "请先登录")
        return when (path) {
            "/lottery/games" -> ok(data["games"])
            "/lottery/wanfa" -> data.getAsJsonObject("wanfa")[p["js_tag"]]?.let { ok(it) } ?: fail(1, "暂无该彩种玩法")
            "/lottery/playConfigUpdate" -> {
                val stamp = data.getAsJsonObject("wanfa").getAsJsonObject(p["js_tag"])?.get("timestamp")?.asLong ?: 0
                ok(obj("update" to if (stamp > (p["time"]?.toLongOrNull() ?: 0)) 1 else 0))
            }
            "/lottery/peilv" -> ok(data.getAsJsonObject("peilv")[p["game_id"]] ?: JsonArray())
            "/lottery/kjLog" -> ok(data.getAsJsonObject("draws").getAsJsonArray(p["tag"])?.take(p["pcount"]?.toIntOrNull() ?: 10) ?: listOf<Any>())
            "/lottery/kjTime" -> data.getAsJsonObject("issues").getAsJsonObject(p["tag"])?.let { issue(it) } ?: fail(1, "暂无该彩种")
            "/room/info" -> room(p["room"])?.let { roomInfo(it, me!!) } ?: fail(1, "房间不存在")
            "/room/sysNotice" -> room(p["room"])?.let { ok(obj("list" to it["notice_list"])) } ?: fail(1, "房间不存在")
            "/room/welcome" -> room(p["room"])?.let { it.addProperty("welcome_info", p["msg"]); ok(null) } ?: fail(1, "房间不存在")
            "/redbag/welfList" -> ok(obj("list" to list("bags").filter { it.str("room") == p["room"] }
                    .map { obj("id" to it.str("redid"), "username" to name(it.str("usertoken")), "total_money" to it["total_money"],
                            "type" to it["type"], "status" to status(it, token)) }))
            "/redbag/redBagInfo" -> bag(p["redid"])?.let { ok(bagInfo(it, token)) } ?: fail(4, "红包不存在")
            "/redbag/receiveRedBag" -> bag(p["redid"])?.let { receive(it, me!!) } ?: fail(4, "红包不存在")
            "/redbag/redBagLog" -> ok(bagLog(token, p["type"] == "1"))
            else -> fail(404, "未知接口 $path")
        }
    }

    // Wall time that runs on with the Android host's clock (Robolectric's, which tests move on), its seconds
    // turning with the host clock's: a countdown in whole seconds then ends in the second that it counts to.
    private val wallAtStart = System.currentTimeMillis() / 1000 * 1000 - SystemClock.elapsedRealtime()

    /**
     * The current issue: issues follow each other every period seconds; the last lock seconds are locked.
     * time counts to the closing of bets while open, and to the next issue while locked.
     */
    private fun issue(it: JsonObject): JsonElement {
        val now = (wallAtStart + SystemClock.elapsedRealtime()) / 1000
        val period = it["period"].asLong
        val left = period - now % period
        val lock = it["lock"].asLong
        val locked = left <= lock
        return ok(obj("qishu" to "${it["base"].asLong + now / period % 100000}", "lock" to if (locked) 1 else 0,
                "time" to if (locked) left else left - lock))
    }

    private fun roomInfo(room: JsonObject, me: JsonObject): JsonElement = ok(obj(
            "talk_url" to chatUrl, "room" to room.str("room"), "room_name" to room.str("room_name"),
            "welcome_info" to room.str("welcome_info"), "talk_data" to room.str("talk_data"), "notice_list" to room["notice_list"],
            "admin" to me["admin"].asInt, "nickname" to me.str("username"), "usertoken" to me.str("usertoken"),
            "online" to synchronized(sockets) { sockets.values.count { it.first == room.str("room") } }))

    private fun name(token: String) = user(token)?.str("username") ?: ""
    private fun bag(redid: String?) = list("bags").firstOrNull { it.str("redid") == redid }
    private fun claims(bag: JsonObject) = bag.getAsJsonArray("claims").map { it.asJsonObject }

    /** 0 open, 1 claimed by token, 2 all claimed, 3 expired. */
    private fun status(bag: JsonObject, token: String) = when {
        claims(bag).any { it.str("usertoken") == token } -> 1
        bag["expired"]?.asBoolean == true -> 3
        claims(bag).size >= bag["total_num"].asInt -> 2
        else -> 0
    }

    private fun bagInfo(bag: JsonObject, token: String): JsonObject {
        val claims = claims(bag)
        val status = status(bag, token)
        return obj("redid" to bag.str("redid"), "username" to name(bag.str("usertoken")), "content" to bag.str("content"),
                "type" to bag["type"].asInt, "status" to status, "stat" to status, "total_num" to bag["total_num"].asInt,
                "receive_num" to claims.size, "total_money" to bag["total_money"].asDouble,
                "receive_money" to claims.sumOf { it["money"].asDouble },
                "money" to (claims.firstOrNull { it.str("usertoken") == token }?.get("money")?.asDouble ?: 0.0),
                "user_price" to (user(token)?.str("price") ?: ""),
                "list" to claims.map { obj("nickname" to name(it.str("usertoken")), "money" to it["money"].asDouble, "time" to it.str("time")) })
    }

    /** An open bag gives this user the next equal share; any other status is answered as it is. */
    private fun receive(bag: JsonObject, me: JsonObject): JsonElement {
        val token = me.str("usertoken")
        if (status(bag, token) == 0) {
            val share = Math.round(bag["total_money"].asDouble / bag["total_num"].asInt * 100) / 100.0
            bag.getAsJsonArray("claims").add(obj("usertoken" to token, "money" to share, "time" to SimpleDateFormat("HH:mm").format(Date())))
            me.addProperty("price", "%.2f".format(me.str("price").toDouble() + share))
            return ok(bagInfo(bag, token).apply { addProperty("status", 0); addProperty("receive_money", share) })
        }
        return ok(bagInfo(bag, token).apply { addProperty("receive_money", 0) })
    }

    /** The bags this user received (or sent), each with its id and the money it brought (or held). */
    private fun bagLog(token: String, sent: Boolean): JsonElement {
        val received = list("bags").filter { b -> claims(b).any { it.str("usertoken") == token } }
        val sentBags = list("bags").filter { it.str("usertoken") == token }
        val rows = if (sent) sentBags.map { obj("redid" to it.str("redid"), "nickname" to it.str("content"), "money" to it["total_money"].asDouble) }
        else received.map { b -> obj("redid" to b.str("redid"), "nickname" to name(b.str("usertoken")), "money" to claims(b).first { it.str("usertoken") == token }["money"].asDouble) }
        return obj("money" to rows.sumOf { it["money"].asDouble }, "total_receive_num" to received.size, "total_send_num" to sentBags.size, "list" to rows)
    }

    /** One member in the room: answers the room actions and broadcasts bets. */
    private inner class RoomSocket(private val roomNum: String, private val token: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(sockets) { sockets[webSocket] = roomNum to token }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(sockets) { sockets.remove(webSocket) }
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(sockets) { sockets.remove(webSocket) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val m = JsonParser.parseString(text).asJsonObject
            val reply = synchronized(data) { act(m) } ?: return
            webSocket.send(reply.toString())
        }

        /** Acts on the room that the frame names, else on the socket's. */
        private fun act(m: JsonObject): JsonObject? {
            val room = room(m["room"]?.asString ?: roomNum) ?: return null
            val ac = m.str("ac")
            val banKeys = listOf("chatroom_talk_ban", "chatroom_pic_ban", "chatroom_gift_ban", "chatroom_touzhu_ban")
            return when (ac) {
                "3618507", "3618509" -> {
                    broadcast(m.getAsJsonObject("data"))
                    null
                }
                "3118513" -> {
                    val members = room.getAsJsonArray("members").mapNotNull { user(it.asString) }
                    obj("ac" to ac, "page" to m["page"].asInt, "online" to members.size, "list" to members).apply {
                        banKeys.forEach { k -> add(k, room[k]); add(k + "_expire_time", room[k + "_expire_time"] ?: gson.toJsonTree(0)) }
                    }
                }
                "3963357" -> {
                    val key = banKeys[m["type"].asInt - 1]
                    room.addProperty(key, if (m.str("action") == "1") 1 else 0)
                    room.addProperty(key + "_expire_time", m.str("time").toIntOrNull() ?: 0)
                    obj("ac" to ac, "status" to 0, "ban_type" to m["type"].asInt, "action_type" to m["action"].asInt, "time" to m.str("time"))
                }
                "2618503" -> {
                    val type = m["type"].asInt
                    val target = user(m.str("touser"))
                    if (type == 5) room.getAsJsonArray("members").remove(JsonParser.parseString("\"${m.str("touser")}\""))
                    else target?.apply {
                        val (flag, time) = listOf("talk_on" to "user_talk_time", "user_talk_jpg" to "user_jpg_time",
                                "gift_on" to "user_regBox_time", "touzhu_on" to "user_touZhu_time")[type - 1]
                        addProperty(flag, if (m.str("action") == "1") 1 else 0)
                        addProperty(time, m.str("time"))
                    }
                    obj("ac" to ac, "status" to 0, "ban_type" to type, "action_type" to m["action"].asInt, "time" to m.str("time"))
                }
                "5315537" -> {
                    if (m.str("type") == "1") room.add("notice_list", JsonParser.parseString(m.str("content")))
                    else room.addProperty("talk_data", m.str("content"))
                    obj("ac" to ac, "status" to 0)
                }
                else -> obj("ac" to ac, "status" to 1, "msg" to "未知操作")
            }
        }

        /** A bet as the room sees it: the game, the issue, the member and one line a bet, its balls from data's entries. */
        private fun broadcast(buy: JsonObject) {
            val bets = buy.getAsJsonArray("chatList").map { it.asJsonObject }
            // each entry of data is "playid#price#balls", the balls joined by "+"
            val balls = JsonParser.parseString(buy.str("data")).asJsonArray.map { it.asString.split('#').last() }
            val game = list("games").firstOrNull { it.str("game_id") == buy.str("gameid") }
            val me = user(token)
            val b = obj("gameName" to bets.firstOrNull()?.str("gameName"), "gameid" to buy.str("gameid").toInt(), "tag" to game?.str("tag"),
                    "qishu" to buy.str("qishu"), "username" to me?.str("username"), "usertoken" to token,
                    "time" to SimpleDateFormat("HH:mm").format(Date()),
                    "list" to bets.mapIndexed { i, it -> obj("playid" to it["playid"], "wanfa" to it["wanfa"], "xiangqing" to balls[i].replace('+', '|'),
                            "zhushu" to it["zhushu"], "per_price" to it["per_price"], "price" to it["price"], "balls" to balls[i].replace('+', ' ')) })
            val frame = obj("ac" to "boardcast1", "data" to b).toString()
            synchronized(sockets) { sockets.filter { it.value.first == roomNum }.keys.toList() }.forEach { it.send(frame) }
        }
    }
}
