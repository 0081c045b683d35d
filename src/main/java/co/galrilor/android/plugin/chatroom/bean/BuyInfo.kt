/*
 * Data holders for betting. BuyInfo is one bet sent to the room, and CommitSubmitBean is one line
 * of it. There are also a selection, hand-typed bets and a labelled button. Classes that take an
 * init lambda are built in a builder style. Their property initializers run before the init block,
 * so the values the lambda sets are not overwritten by the defaults.
 */
package co.galrilor.android.plugin.chatroom.bean

import com.google.gson.Gson

/**
 * One bet as it goes to the room: data holds the entries "playid#price#balls", chatList the bets
 * as the room shows them.
 */
class BuyInfo(init: BuyInfo.() -> Unit = {}) {
    var playid: Int = 0
    var _dj: String = ""
    var qishu: String = ""
    var gameid: String = ""
    var data: String = ""
    var chatList: MutableList<CommitSubmitBean> = mutableListOf()

    init {
        init()
    }
}

/**
 * Built like BuyInfo: the init lambda runs after the defaults are set.
 */
class CommitSubmitBean(init: CommitSubmitBean.() -> Unit = {}) {
    var gameName: String = ""
    var wanfa: String = ""
    var qishu: String = ""
    var gameid: Int = 0
    var playid: Int = 0
    var per_price: Double = 0.0
    var price: Double = 0.0
    var zhushu: Int = 0
    var balls: String = ""
    var peilv: String = ""
    var xiangqing: String = ""
    /** The bet's odds, as the chase totals read them. */
    val mPeilv: String get() = peilv

    init {
        init()
    }

    override fun toString(): String = Gson().toJson(this)
}

/** One selection of a play: its balls, their detail text, the play's title and the odds. */
data class SelectBall(val ballIn: String, val xqIn: String, val titleIn: String, val peilvIn: String)

/** Bets typed by hand: edText holds them, split by config_singleTag. */
data class SingModel(val edText: String, val peilv: String)

/**
 * A button label with the action it runs. There is no default lambda, so the caller must always
 * supply one.
 */
class ButtonBtnBean(init: ButtonBtnBean.() -> Unit) {
    var name: String = ""
    var func: () -> Unit = {}

    init {
        init()
    }
}

enum class ChatType {
    notice, lotte;

    companion object {
        /**
         * Out-of-range indexes, negative ones too, fall back to notice. Example: 1 gives lotte,
         * and 5 or -1 give notice.
         */
        fun int2Val(i: Int): ChatType = values().getOrElse(i) { notice }
    }
}
