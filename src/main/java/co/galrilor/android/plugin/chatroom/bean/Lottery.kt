/*
 * Gson targets for the lottery API's answers and their payloads. Every constructor parameter has a
 * default, so Kotlin generates a no-argument constructor, and a field missing from the JSON keeps
 * its default. The wrappers carry msg, which ChatRoomPresenter.call treats as success when it is
 * 0.
 */
package co.galrilor.android.plugin.chatroom.bean

/** The play list of one lottery family and the time it last changed. */
class Lottery(var timestamp: Long = 0, var list: MutableList<Wanfa> = mutableListOf())

class LotteryTime(var msg: Int = 0, var param: String? = null, var data: Lottery? = null)

class LottoResult(var msg: Int = 0, var data: MutableList<Prev>? = null)

class PeilvList(var msg: Int = 0, var data: MutableList<Peilvbean>? = null)

class Peilvbean(var gameid: String = "", var playid: Int = 0, var peilv: String = "")

class PlayConfigUpdateBean(var msg: Int = 0, var param: String? = null, var data: PlayConfigUpdate? = null)

class PlayConfigUpdate(var update: Int = 0)

/** The current issue of a game: its number, whether betting is locked and the seconds left. */
class KjTime(var qishu: String = "", var lock: Int = 0, var time: Long = 0)

class KjTimeRes(var msg: Int = 0, var data: KjTime? = null)

/** One draw. chonghao counts its numbers that the draw before it also had. */
class Prev(var qishu: String = "", var balls: String = "", var chonghao: Int = 0)

/**
 * A play group. Its submenus hold the plays themselves.
 */
class Wanfa(
    var id: Int = 0,
    var pid: Int = 0,
    var sort: Int = 0,
    var js_tag: String = "",
    var name: String = "",
    var status: Int = 0,
    var showofficial: Int = 0,
    var checked: Boolean = false,
    var submenu: MutableList<Submenu> = mutableListOf()
)

class Submenu(
    var js_tag: String = "",
    var id: Int = 0,
    var pid: Int = 0,
    var name: String = "",
    var sort: Int = 0,
    var status: Int = 0,
    var playlist: MutableList<PlayList> = mutableListOf()
)

/**
 * One play. ball lists its choices, separated by spaces; num is how many choices make one bet.
 */
class PlayList(
    @JvmField var playListFlag: Boolean = false,
    var playid: Int = 0,
    var wanfa: String = "",
    var playname: String = "",
    var play_fanli: String = "",
    var play_shuoming: String = "",
    var ball: String = "",
    var num: Int = 1
) {
    // @JvmField removes the property's generated accessors, so this explicit setter can exist
    // without clashing with a generated setPlayListFlag.
    fun setPlayListFlag(flag: Boolean) {
        playListFlag = flag
    }
}
