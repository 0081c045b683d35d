/*
 * The one event type shared by the room socket, its presenter and the screens over EventBus. ac
 * selects the handling, and the other fields are filled from the frame's JSON.
 */
package co.galrilor.android.plugin.chatroom.bean

/**
 * A room event on EventBus: a frame from the room socket, or an action a screen hands the chat room.
 * obj carries the frame's payload (OnlineRoom, Boardcast1) or the bet's BuyInfo.
 */
class TalkEvent(
    var ac: String = "",
    var value: String = "",
    var status: Int = 0,
    var msg: String = "",
    var obj: Any? = null,
    var ban_type: Int = -1,
    var action_type: Int = 0,
    var time: String = ""
) {
    /**
     * Builder-style constructor: all defaults are set first, then the lambda overrides them.
     * Fields a socket frame lacks keep their defaults, so ban_type stays at -1.
     */
    constructor(init: TalkEvent.() -> Unit) : this() {
        init()
    }
}
