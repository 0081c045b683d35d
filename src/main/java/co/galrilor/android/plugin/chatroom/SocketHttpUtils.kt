/*
 * Holds the room actions as swappable lambdas. The defaults do nothing, so a screen can call them
 * when no room is open. Because this is a single object, whichever ChatRoomPresenter was created
 * last owns every action.
 */
package co.galrilor.android.plugin.chatroom

/**
 * Room actions that other screens send over the chat room's socket. The chat room's presenter sets
 * them while the room is open.
 */
object SocketHttpUtils {
    var banHold: (roomNum: String, type: String, action: String, time: String?) -> Unit = { _, _, _, _ -> }
    var userListEvent: (page: Int) -> Unit = {}
    var banUserEvent: (usertoken: String, username: String, roomNum: String, type: String, action: String, time: String) -> Unit =
            { _, _, _, _, _, _ -> }
    /** type "0": the room message msgCode, "1": the system notices (a JSON list). */
    var noticeEvent: (roomNum: String, type: String, msgCode: String, content: String) -> Unit = { _, _, _, _ -> }
}
