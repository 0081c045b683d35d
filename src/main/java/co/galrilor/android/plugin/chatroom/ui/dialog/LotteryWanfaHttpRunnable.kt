/*
 * Fetches the lottery play-type list over HTTP, caches it and hands it to the presenter, with each
 * response handled inside HttpUtils.post. run builds an anonymous HttpCallBack.Stub and sends the
 * request through the bound IHttp or, when that binder is null, with bx.exec. When msg is 0 and
 * data is non-null, the timestamp and list are saved before fitterWanFaUpdateUI is called, so the
 * cache holds the list the UI receives. Any other msg shows its param as a toast, and a 40000-page
 * response triggers jumpLogin.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import lib.http.ext.exec
import a.b.c.d.e.http.utils.HttpUtils
import android.util.Log
import android.widget.Toast
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.bean.LotteryTime
import co.galrilor.android.plugin.chatroom.jumpLogin
import co.galrilor.android.plugin.chatroom.utils.saveCacheLotteryWanfa
import com.google.gson.Gson

/**
 * The presenter is used only when a response succeeds with data.
 */
class LotteryWanfaHttpRunnable(private val iHttpBinder: IHttp?, private val bx: BXRequest, private val presenter: TouZhuPresenter) : Runnable {
    override fun run() {
        ((object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) {
                try {
                    // a String result type takes the raw response without JSON parsing
                    if (LotteryTime::class.java == String::class.java) {
                        HttpUtils.post {
                            val pvb: LotteryTime = res as LotteryTime
                            if (pvb.msg == 0) {
                                val lottery = pvb.data
                                if (lottery != null) {
                                    saveCacheLotteryWanfa(
                                        lottery.timestamp,
                                        lottery.list
                                    )
                                    presenter.fitterWanFaUpdateUI(lottery.list)
                                }
                            } else {
                                Toast.makeText(
                                    CommonInit.ctx,
                                    "" + pvb.param, Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        // Parsing runs before posting, so a malformed body throws here and goes to
                        // the catch, with no cache write and no toast.
                        val pvb: LotteryTime = Gson().fromJson(
                            res,
                            LotteryTime::class.java
                        )
                        HttpUtils.post {
                            // msg 0 counts as success, but null data on success leaves the cache
                            // and UI untouched and shows no toast.
                            if (pvb.msg == 0) {
                                val lottery = pvb.data
                                if (lottery != null) {
                                    saveCacheLotteryWanfa(
                                        lottery.timestamp,
                                        lottery.list
                                    )
                                    presenter.fitterWanFaUpdateUI(lottery.list)
                                }
                            } else {
                                // String concatenation means a null param still shows a toast,
                                // reading null.
                                Toast.makeText(
                                    CommonInit.ctx,
                                    "" + pvb.param, Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only logged, so the presenter is not told and keeps its previous
                    // list.
                    HttpUtils.post {
                        Log.d("errLog", e.message)
                    }
                }
            }
            override fun onFail(reqObj: String?, errorString: String) {
                // failures are ignored here
                HttpUtils.post { }
            }
            override fun on40000Page(reqObj: String) {
                HttpUtils.post {
                    jumpLogin.invoke()
                }
            }
        })).run {
            // The stub is the receiver of run, so this passes it as the callback to whichever
            // transport is used.
            if (iHttpBinder == null) bx.exec(this) else iHttpBinder.callHttp(bx, this)
        }
    }
}
