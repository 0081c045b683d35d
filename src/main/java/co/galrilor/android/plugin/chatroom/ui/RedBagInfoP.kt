/*
 * Presenter for a chat-room red-bag screen: it fetches one red bag's details or record and the
 * room's welfare list, then pushes the results to the view. Requests go through an HTTP binder
 * from another RePlugin plugin when one is found, and otherwise through the request's own exec.
 * Each request is built on the calling thread and dispatched on ThreadPoolUtils. JSON is parsed
 * with Gson on the callback thread. Every view update is wrapped in HttpUtils.post.
 */
package co.galrilor.android.plugin.chatroom.ui

import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import lib.http.ext.exec
import a.b.c.d.e.http.utils.HttpUtils
import a.b.c.d.e.http.utils.ThreadPoolUtils

import android.util.Log

import co.galrilor.android.plugin.chatroom.bean.BagInfoRes
import co.galrilor.android.plugin.chatroom.bean.WelfareRes
import co.galrilor.android.plugin.chatroom.readBagInfoReq
import co.galrilor.android.plugin.chatroom.welfListReq

import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin

/**
 * The constructor fetches the binder and then registers itself with the view, so the view holds
 * this presenter as soon as construction finishes.
 */
class RedBagInfoP(internal val mView: RedBagInfoMVP.V) : RedBagInfoMVP.P {

    /**
     * Null when fetchBinder found nothing, or after onDestory; receiveRedBag and getWelfList both
     * branch on it.
     */
    private var iHttpBinder: IHttp? = null

    init {
        val iHttp = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        if (iHttp != null) {
            iHttpBinder = IHttp.Stub.asInterface(iHttp)
        }
        mView.setPresenter(this)
    }

    override fun start() {}

    /**
     * After this runs, receiveRedBag falls back to exec and getWelfList does nothing.
     */
    override fun onDestory() {
        this.iHttpBinder = null
    }

    /**
     * Shared by getRedBagInfo: it builds the request, sends it off the calling thread and ends
     * each callback path with disLoading, passing an empty string on success and a message
     * otherwise.
     */
    override fun receiveRedBag(ac: String, redId: String, type: Int) {
        System.out.println("******* redbag ")
        // The loading indicator is shown only when the binder exists, but the request is sent in
        // both cases.
        if (iHttpBinder != null) {
            mView.showLoading()
        }
        val bx = readBagInfoReq(ac, redId, type)
        // Snapshot of the field, taken before dispatch; the worker thread uses this copy, so an
        // onDestory call after dispatch doesn't change which path it takes.
        val iHttpBinder = this.iHttpBinder
        try {
            ThreadPoolUtils.execute(Runnable {
                val b = object : HttpCallBack.Stub() {
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            if (BagInfoRes::class.java == String::class.java) {
                                HttpUtils.post {
                                    val bagInfoRes = res as BagInfoRes
                                    val bag = bagInfoRes.data
                                    if (bagInfoRes.msg == 0 && bag != null) {
                                        mView.disLoading("")
                                        bag.redid = redId
                                        mView.upUIByBagInfo(bag)
                                    } else {
                                        mView.disLoading(bagInfoRes.param)
                                    }
                                }
                            } else {
                                // Parsing runs on the callback thread, outside the posted block; a
                                // malformed body throws into the catch below.
                                val bagInfoRes = Gson()
                                        .fromJson(res, BagInfoRes::class.java)
                                HttpUtils.post {
                                    val bag = bagInfoRes.data
                                    // Success needs msg == 0 and non-null data; redid is then set
                                    // to the requested id before the view gets the bag. Otherwise
                                    // the server's param becomes the message.
                                    if (bagInfoRes.msg == 0 && bag != null) {
                                        mView.disLoading("")
                                        bag.redid = redId
                                        mView.upUIByBagInfo(bag)
                                    } else {
                                        mView.disLoading(bagInfoRes.param)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any parse or view exception is logged under errLog, and the view
                            // gets a fixed format-error message.
                            HttpUtils.post {
                                Log.d("errLog", e.message)
                                mView.disLoading("数据格式转换异常！")
                            }
                        }

                    }

                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post {
                            mView.disLoading(errorString)
                        }

                    }

                    // On this callback the reqObj string itself is shown as the message.
                    override fun on40000Page(reqObj: String) {
                        HttpUtils.post {
                            mView.disLoading(reqObj)
                        }
                    }
                }
                // Without the plugin binder, the request runs locally
                if (iHttpBinder == null) {
                    bx.exec(b)
                } else {
                    iHttpBinder.callHttp(bx, b)
                }
            })
        } catch (e: Exception) {
            // This catches only a failure to submit the task; request errors arrive through the
            // callbacks above.
            mView.disLoading("请求失败，请重试！")
        }

    }

    /**
     * @param type  -1 红包信息，其他为红包记录
     */
    override fun getRedBagInfo(redId: String, type: Int) {
        // type -1 gives "redBagInfo", and any other value such as 2 gives "redBagLog"; type is
        // also passed through into the request.
        val ac = if (type == -1) "redBagInfo" else "redBagLog"
        receiveRedBag(ac, redId, type)

    }

    override fun getWelfList(roomNum: String) {
        // With no binder, the whole request is skipped and the view gets no callback.
        if (iHttpBinder != null) {
            val bx = welfListReq(roomNum)
            val iHttpBinder = this.iHttpBinder
            try {
                ThreadPoolUtils.execute(Runnable {
                    val b = object : HttpCallBack.Stub() {
                        override fun onSuccess(reqObj: String?, res: String) {
                            try {
                                if (WelfareRes::class.java == String::class.java) {
                                    HttpUtils.post {
                                        val welfareRes = res as WelfareRes
                                        if (welfareRes.msg == 0) {
                                            mView.upUIByBagInfoList(welfareRes.data?.list)
                                        }
                                    }
                                } else {
                                    val welfareRes = Gson()
                                            .fromJson(res, WelfareRes::class.java)
                                    HttpUtils.post {
                                        // The list is pushed only when msg == 0, and it may be
                                        // null when data is null. Other msg values leave the view
                                        // untouched.
                                        if (welfareRes.msg == 0) {
                                            mView.upUIByBagInfoList(welfareRes.data?.list)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Parse errors here are only logged; the view is not told.
                                HttpUtils.post {
                                    Log.d("errLog", e.message)
                                }
                            }

                        }

                        // Failures post an empty block, so the view isn't notified of failed list
                        // loads.
                        override fun onFail(reqObj: String?, errorString: String) {
                            HttpUtils.post {
                            }

                        }

                        override fun on40000Page(reqObj: String) {
                            HttpUtils.post {
                            }
                        }
                    }
                    if (iHttpBinder == null) {
                        bx.exec(b)
                    } else {
                        iHttpBinder.callHttp(bx, b)
                    }
                })
            } catch (e: Exception) {
            }

        }
    }
}
