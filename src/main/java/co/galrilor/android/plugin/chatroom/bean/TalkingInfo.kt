/*
 * Holds one user's chat-room settings and answers whether talk, pictures, gifts or touzhu are
 * banned. Each answer ORs per-feature integer flags from the room ban list, the user ban list and,
 * optionally, the vip type list; admins skip the first three checks.
 */
package co.galrilor.android.plugin.chatroom.bean

data class TalkingInfo(
    var talk_url: String = "",
    var talk_delay: Int = 0,
    var pic_delay: Int = 0,
    var talking_vip: Int = 0,

    var  vip: Int = 0,
    var  nickname: String = "",
    var room: String = "",
    var room_name: String = "",
    var  alias: String = "",
    var chatroom_ban_list: MutableList<Int> = mutableListOf(),
    var chatroom_ban_list_time: MutableList<String> = mutableListOf(),
    var chatroom_user_ban_list: MutableList<Int> = mutableListOf(),
    var chatroom_user_ban_list_time: MutableList<String> = mutableListOf(),
    var vip_type_list: MutableList<Int> = mutableListOf(),
    var notice_list: MutableList<String> = mutableListOf(),
    var welcome_info: String = "",
    var broadcast_money: String = "",

    var  favorite: String = "0",

    var talk_data: String = "",

    var token: String = "",
    var admin: Int = 0,
    var online: Int = 0,
    var usertoken: String = ""
) {

    /**
     * Passing vip=false leaves out the vip type list, so only room and user bans count.
     */
    fun isTalkOn(vip: Boolean=true): Boolean = if (!isAdmin()) getBan(0,vip) else false
    fun isPicOn(): Boolean = if (!isAdmin()) getBan(1) else false
    fun isGiftOn(): Boolean = if (!isAdmin()) getBan(2) else false
    /**
     * Unlike the other three checks, this one applies to admins too.
     */
    fun isTouzhuOn(): Boolean = getBan(3)

    // Index i selects the feature (0 talk, 1 pic, 2 gift, 3 touzhu); a flag of 1 means banned.
    private fun getBan(i: Int,vip: Boolean=true): Boolean = getRoomOn(i) || getUserOn(i) || if (vip) getVipOn(i) else false
    /**
     * The size check turns a short or empty list into "not banned": with [0,1], index 3 gives
     * false.
     */
    private fun getRoomOn(i: Int): Boolean = chatroom_ban_list.size > i && chatroom_ban_list?.get(i) == 1
    private fun getUserOn(i: Int): Boolean = chatroom_user_ban_list.size > i && chatroom_user_ban_list?.get(i) == 1
    fun getVipOn(i: Int): Boolean = vip_type_list.size > i && vip_type_list?.get(i) == 1

    fun isAdmin(): Boolean = admin == 1

    /**
     * When isUser is true but the user list is too short, the room list is written instead; if
     * both are too short, nothing changes.
     */
    fun setBan(isUser: Boolean,i: Int,isBan: Boolean){
        if (isUser&&chatroom_user_ban_list.size > i) chatroom_user_ban_list[i] = if (isBan) 1 else 0
        else if (chatroom_ban_list.size > i) chatroom_ban_list[i] = if (isBan) 1 else 0
    }

}
