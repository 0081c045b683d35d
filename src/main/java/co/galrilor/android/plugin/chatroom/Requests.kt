/*
 * Builds the lottery API's requests and runs them. Each request is apiBaseUrl plus a path, with
 * the user's token and the call's parameters, all as strings. dispatch sends a request to a worker
 * thread, either through the HTTP plugin's binder or in this process. So apiBaseUrl and the
 * signed-in user must both be in place before a request is built.
 */
package co.galrilor.android.plugin.chatroom

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import a.b.c.d.e.http.utils.ThreadPoolUtils
import co.galrilor.android.plugin.chatroom.utils.getUserToken
import com.qihoo360.replugin.RePlugin
import lib.http.ext.exec

/** The lottery API's base address, handed in by the host. */
var apiBaseUrl = ""

/**
 * The token and apiBaseUrl are read when the request is built, not when it runs. Parameters are
 * added after the token, so a parameter with the same key would replace it. Example:
 * getKjCpLogParam("ssc", 10) posts to apiBaseUrl + "/lottery/kjLog" with token, tag "ssc" and
 * pcount "10".
 */
private fun apiReq(path: String, vararg params: Pair<String, Any>) =
        BXRequest(apiBaseUrl + path, mapOf("token" to getUserToken()) + params.map { it.first to "${it.second}" })

/** Runs this request on a worker: through the HTTP plugin's binder, or in this process without it. */
fun BXRequest.dispatch(cb: HttpCallBack) {
    // The binder is looked up on the calling thread for each request. When the HTTP plugin has not
    // registered it, the request runs in this process through exec. Callbacks are not posted to
    // the main thread here; ChatRoomPresenter.call does that itself.
    val binder = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")?.let { IHttp.Stub.asInterface(it) }
    ThreadPoolUtils.execute(Runnable { if (binder == null) exec(cb) else binder.callHttp(this, cb) })
}

fun getWanfaParam(js_tag: String) = apiReq("/lottery/wanfa", "js_tag" to js_tag)

fun getPlayConfigUpdateParam(time: Long, js_tag: String) =
        apiReq("/lottery/playConfigUpdate", "time" to time, "js_tag" to js_tag)

fun getPeilvReq(gameId: String) = apiReq("/lottery/peilv", "game_id" to gameId)

fun getKjCpLogParam(tag: String, pcount: Int) = apiReq("/lottery/kjLog", "tag" to tag, "pcount" to pcount)

fun getKjTimeParam(tag: String) = apiReq("/lottery/kjTime", "tag" to tag)

fun gameListReq() = apiReq("/lottery/games")

fun talkingInfoReq(roomNum: String) = apiReq("/room/info", "room" to roomNum)

/** ac: redBagInfo, redBagLog or receiveRedBag. */
fun readBagInfoReq(ac: String, redId: String, type: Int) = apiReq("/redbag/$ac", "redid" to redId, "type" to type)

fun welfListReq(roomNum: String) = apiReq("/redbag/welfList", "room" to roomNum)

fun sysNoticeReq(roomNum: String) = apiReq("/room/sysNotice", "room" to roomNum)

fun upWelcomeReq(roomNum: String, msg: String) = apiReq("/room/welcome", "room" to roomNum, "msg" to msg)
