/*
 * Gson targets for the room's socket and API payloads: users with their bans, red bag claims, bet
 * broadcasts and the system notices. Defaults on every parameter give each class a no-argument
 * constructor, so fields missing from the JSON keep their defaults.
 */
package co.galrilor.android.plugin.chatroom.message

import java.io.Serializable

open class BaseResp(var status: Int = 0)

/** One claim of a red bag, or one bag of the records (redid); peak marks the largest one. */
class RedUser(
    var redid: String = "",
    var nickname: String = "",
    var head: String = "",
    var money: Double = 0.0,
    var time: String = "",
    var peak: Boolean = false
)

/** A member of the room with their bans: a flag of 1 is banned until the time beside it. */
class User(
    var usertoken: String = "",
    var username: String = "",
    var head: String = "",
    var admin: Int = 0,
    var user_test: Int = 0,
    var talk_on: Int = 0,
    var user_talk_jpg: Int = 0,
    var gift_on: Int = 0,
    var touzhu_on: Int = 0,
    var user_talk_time: String = "",
    var user_jpg_time: String = "",
    var user_regBox_time: String = "",
    var user_touZhu_time: String = ""
) : Serializable

/** A bet broadcast to the room. */
class Boardcast1(
    var gameName: String = "",
    var gameid: Int = 0,
    var tag: String = "",
    var qishu: String = "",
    var username: String = "",
    var usertoken: String = "",
    var head: String = "",
    var time: String = "",
    var list: List<BoardcastItem> = listOf()
)

/**
 * One play of a broadcast bet. The price is given both per bet (per_price) and as the total
 * (price).
 */
class BoardcastItem(
    var playid: Int = 0,
    var wanfa: String = "",
    var xiangqing: String = "",
    var zhushu: Int = 0,
    var per_price: Double = 0.0,
    var price: Double = 0.0,
    var balls: String = ""
)

class SysBean(val msg: Int = 0, val param: String = "", val data: SysList? = null)

class SysList(var list: MutableList<String> = mutableListOf())
