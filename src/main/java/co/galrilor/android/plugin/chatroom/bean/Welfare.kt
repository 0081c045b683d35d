/*
 * Gson targets for the room's welfare list and a red bag's info. A welfare bag's status is shown
 * in the same text as a full bag's.
 */
package co.galrilor.android.plugin.chatroom.bean

import co.galrilor.android.plugin.chatroom.message.RedBagBean

/** A red bag of the room's welfare list; status as in RedBagBean. */
class WelfareBean(
    var id: String = "",
    var username: String = "",
    var total_money: Double = 0.0,
    var type: Int = 0,
    var status: Int = 0
) {
    /**
     * Builds a RedBagBean with only the status set, so both classes share one status-to-text
     * mapping.
     */
    fun statusText(): String = RedBagBean(stat = status).statusText()
}

class WelfareRes(var msg: Int = 0, var data: WelfareList? = null)

class WelfareList(var list: List<WelfareBean>? = null)

class BagInfoRes(var msg: Int = 0, var param: String = "", var data: RedBagBean? = null)
