/*
 * Requests the odds list and shows the odds of the entry matching this runnable's gameId and
 * playid, or clears the display when none matches. run wraps the handlers in an HttpCallBack.Stub
 * and sends the request through the IHttp binder, or with bx.exec when the binder is null. Each
 * handler does its work inside HttpUtils.post. All outcomes other than a match or a login redirect
 * end in freshPeiLv with an empty string, including failures and parse errors. On success with
 * data, the whole list is cached with savePeilvList, whether or not an entry matched.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import lib.http.ext.exec
import a.b.c.d.e.http.utils.HttpUtils
import android.util.Log
import co.galrilor.android.plugin.chatroom.bean.PeilvList
import co.galrilor.android.plugin.chatroom.jumpLogin
import co.galrilor.android.plugin.chatroom.utils.savePeilvList
import com.google.gson.Gson

/**
 * mView is read at each update through a safe call, so a null view turns the update into a no-op.
 */
class PeilvHttpRunnable(private val iHttpBinder: IHttp?, private val bx: BXRequest, private val presenter: TouZhuPresenter, private val gameId: String?, private val playid: Int?, private val uid: String?, outerPresenter: TouZhuPresenter) : Runnable {
    override fun run() {
        ((object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, res: String) {
                try {
                    // a String result type takes the raw response without JSON parsing
                    if (PeilvList::class.java == String::class.java) {
                        HttpUtils.post {
                            val datas: PeilvList = res as PeilvList
                            if (datas.msg == 0 && datas.data != null) {
                                var tag: Boolean = false
                                // A msg of 0 without data clears the odds, as any other msg does.
                                for (peilv in datas.data!!) {
                                    // gameid is compared as text, so a numeric gameid of 12
                                    // matches a gameId of "12".
                                    if ("" + peilv.gameid == gameId && peilv.playid == playid) {
                                        presenter.mView?.freshPeiLv(peilv.peilv)
                                        tag = true
                                        break
                                    }
                                }
                                if (!tag) {
                                    presenter.mView?.freshPeiLv("")
                                }
                                savePeilvList(gameId, uid, System.currentTimeMillis(), datas.data!!)
                            } else {
                                presenter.mView?.freshPeiLv("")
                            }
                        }
                    } else {
                        val pvb: PeilvList = Gson().fromJson(
                            res,
                            PeilvList::class.java
                        )
                        HttpUtils.post {
                            if (pvb.msg == 0 && pvb.data != null) {
                                // tag records whether any entry matched, and the loop stops at the
                                // first match, so among duplicate gameid and playid pairs the
                                // earliest entry's odds are shown.
                                var tag: Boolean = false
                                for (peilv in pvb.data!!) {
                                    if ("" + peilv.gameid == gameId && peilv.playid == playid) {
                                        presenter.mView?.freshPeiLv(peilv.peilv)
                                        tag = true
                                        break
                                    }
                                }
                                if (!tag) {
                                    presenter.mView?.freshPeiLv("")
                                }
                                // The cache timestamp is the time the response is handled, not a
                                // server value, and the full list is stored, not only the matched
                                // entry.
                                savePeilvList(gameId, uid, System.currentTimeMillis(), pvb.data!!)
                            } else {
                                presenter.mView?.freshPeiLv("")
                            }
                        }
                    }
                } catch (e: Exception) {
                    HttpUtils.post {
                        Log.d("errLog", e.message)
                        // A malformed body therefore leaves an empty odds display rather than an
                        // earlier value.
                        presenter.mView?.freshPeiLv("")
                    }
                }
            }
            override fun onFail(reqObj: String?, errorString: String) {
                HttpUtils.post {
                    // A failed request also clears the odds, so the view does not keep showing an
                    // earlier value.
                    presenter.mView?.freshPeiLv("")
                }
            }
            override fun on40000Page(reqObj: String) {
                // A 40000-page response only redirects to login and leaves the odds display as it
                // was.
                HttpUtils.post {
                    jumpLogin.invoke()
                }
            }
        })).run {
            // The stub itself is the receiver of run and is handed to bx.exec or callHttp as the
            // callback.
            if (iHttpBinder == null) bx.exec(this) else iHttpBinder.callHttp(bx, this)
        }
    }
}
