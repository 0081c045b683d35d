/*
 * Models a red-envelope record on top of BaseResp and converts its stat and type codes into
 * display labels and a bubble color.
 */
package co.galrilor.android.plugin.chatroom.message

import android.graphics.Color
import org.jetbrains.anko.opaque

data class RedBagBean(
    var nickname: String = "",
    var head: String = "",
    var vip: String = "",
    var username: String = "",
    var user_price: String = "",
    var redid: String = "",
    var money: Double = 0.0,
    var mun: Int = 0,
    var type: Int = 0,
    var stat: Int = -1,
    var content: String = "",
    var user_money: String = "",
    var send_name: String = "",
    var head_icon: String = "",
    var total_num: Int = 0,
    var total_send_num: Int = 0,
    var total_receive_num: Int = 0,
    var receive_num: Int = 0,
    var total_money: Double = 0.0,
    var receive_money: Double = 0.0,
    var list: MutableList<RedUser> = mutableListOf()
) : BaseResp() {


    /**
     * Codes 0 to 4 have labels; any other value, including the default -1, gives an empty string.
     */
    fun statusText(): String {
        return when (this.stat) {
            0 -> "领取红包"
            1 -> "已领取"
            2 -> "已抢空"
            3 -> "已过期"
            4 -> "无效红包"
            else -> ""
        }
    }

    fun bubbleColor(): Int {
        // Stat 0 gets the fully opaque color; every other stat reuses 0xFE9B3E with alpha 0xBB.
        return if (stat == 0) 0xFE9B3E.opaque else Color.parseColor("#BBFE9B3E")
    }

    fun typeText(): String {
        // Only type 1 gets the fixed-amount label; every other type, including the default 0, gets
        // the other label.
        return if (type == 1) "固定红包" else "拼手气红包"
    }
}
