/*
 * Fills a TalkEvent in place with a fixed action code and the captured BuyInfo, and leaves every
 * other field unchanged.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.android.plugin.chatroom.bean.TalkEvent

class TouZhuDialogTalkEventAction(val buyInfo: BuyInfo) : (TalkEvent) -> Unit {
    override fun invoke(talkEvent: TalkEvent) {
        talkEvent.ac = "3618507"
        talkEvent.obj = buyInfo

    }
}
