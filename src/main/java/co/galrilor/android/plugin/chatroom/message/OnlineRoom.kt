/*
 * Holds a chat room's state in mutable fields: page and online counts, four ban values each paired
 * with an Int expire time, and two nullable User lists.
 */
package co.galrilor.android.plugin.chatroom.message

/**
 * Every parameter has a default, so it can be built with no arguments; equals, hashCode and copy
 * cover all thirteen fields, so changing a var changes the hash.
 */
data class OnlineRoom(var ac:String="",
                      var page:Int=0,
                      var online:Int=0,
                      var chatroom_talk_ban:Int=0,
                      var chatroom_pic_ban:Int=0,
                      var chatroom_gift_ban:Int=0,
                      var chatroom_touzhu_ban:Int=0,
                      var chatroom_pic_ban_expire_time:Int=0,
                      var chatroom_gift_ban_expire_time:Int=0,
                      var chatroom_talk_ban_expire_time:Int=0,
                      var chatroom_touzhu_ban_expire_time:Int=0,
                      var list:List<User>?=null,
                      var userinfo:List<User>?=null
)
