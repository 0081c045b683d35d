/*
 * Handles a raw play-list response as a no-argument function: it parses the response as
 * LotteryTime and, on msg 0, caches the list with its timestamp and passes it to the presenter for
 * filtering and display. Otherwise it shows the server's param as a toast.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.widget.Toast
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.bean.LotteryTime
import co.galrilor.android.plugin.chatroom.utils.saveCacheLotteryWanfa
import com.google.gson.Gson

class TouZhuPresenterLotteryWanfaByNetResult(private val presenter: TouZhuPresenter, private val res:String) : () -> Unit {

    override fun invoke() {
        val it = Gson().fromJson(res, LotteryTime::class.java)
        when {
            // A msg of 0 with null data does nothing. The unfiltered list is cached before the
            // presenter reshapes it for display.
            it.msg == 0 -> {
                it.data?.let {
                    saveCacheLotteryWanfa(
                        it.timestamp,
                        it.list
                    )
                    presenter.fitterWanFaUpdateUI(it.list)
                }
            }
            else -> {
                // Toast.show needs a thread with a Looper, so invoke must run on one, such as the
                // main thread.
                Toast.makeText(
                    CommonInit.ctx
                    ,
                    "" + it.param
                    ,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
