/*
 * Presenter for a notice-editing screen. It sends a welcome-message update and fetches the system
 * notice list over HTTP, and it forwards room and system notices through SocketHttpUtils. Each
 * HTTP method builds an HttpCallBack.Stub and runs the request on ThreadPoolUtils, either through
 * the plugin binder's callHttp or locally through exec. The callbacks parse the reply into SysBean
 * and make every view call inside HttpUtils.post. The binder field is set in init and cleared in
 * onDestory, which sends later requests down the local path.
 */
package co.galrilor.android.plugin.chatroom.ui

import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import lib.http.ext.exec
import a.b.c.d.e.http.utils.HttpUtils
import a.b.c.d.e.http.utils.ThreadPoolUtils
import android.util.Log
import co.galrilor.android.plugin.chatroom.SocketHttpUtils
import co.galrilor.android.plugin.chatroom.message.SysBean
import co.galrilor.android.plugin.chatroom.sysNoticeReq
import co.galrilor.android.plugin.chatroom.upWelcomeReq
import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin

class NoticeEditP(private val mView: NoticeEditMvp.V? = null) : NoticeEditMvp.P {

    override fun start() {
    }

    /**
     * Null when the binder lookup returns nothing or after onDestory. Each request reads it once.
     */
    private var iHttpBinder: IHttp? = null

    init {
        // When fetchBinder returns null, the field stays null and requests go through exec instead
        // of callHttp.
        val iHttp = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        if (iHttp != null) {
            iHttpBinder = IHttp.Stub.asInterface(iHttp)
        }
    }

    /**
     * Init blocks run in declaration order, so the view gets this presenter only after the binder
     * lookup has finished.
     */
    init {
        mView?.setPresenter(this)
    }

    override fun upWelcomeMsg(r: String, msg: String) {
        // Loading is shown only when a binder exists, yet every callback path still calls
        // dismissLoading.
        if (iHttpBinder != null) {
            mView?.showLoading()
        }
        // A SysBean msg of 0 means success: the view gets the edited text, then a success message,
        // then finish. Any other code shows bean.param.
        val b = object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, data: String) {
                try {
                    if (SysBean::class.java == String::class.java) {
                        HttpUtils.post {
                            val bean = data as SysBean
                            if (bean.msg == 0) {
                                mView?.dismissLoading("\u7f16\u8f91\u6210\u529f")
                                mView?.setWelcomeSucc(msg)
                                mView?.finish()
                            } else {
                                mView?.dismissLoading(bean.param)
                            }
                        }
                    } else {
                        // Parsing happens before the post, so a malformed body throws here and
                        // ends in the catch below rather than inside the posted block.
                        val bean = Gson().fromJson(data, SysBean::class.java)
                        HttpUtils.post {
                            if (bean.msg == 0) {
                                mView?.dismissLoading("\u7f16\u8f91\u6210\u529f")
                                mView?.setWelcomeSucc(msg)
                                mView?.finish()
                            } else {
                                mView?.dismissLoading(bean.param)
                            }
                        }
                    }
                } catch (e: Exception) {
                    HttpUtils.post {
                        Log.d("errLog", e.message)
                        mView?.dismissLoading("\u6570\u636e\u683c\u5f0f\u8f6c\u6362\u5f02\u5e38\uff01")
                    }
                }

            }

            override fun onFail(reqObj: String?, errorString: String) {
                HttpUtils.post { mView?.dismissLoading(errorString) }
            }

            override fun on40000Page(reqObj: String) {
                HttpUtils.post { mView?.dismissLoading(reqObj) }
            }
        }
        // Copying the field into a local lets the Runnable use the binder as it was when the
        // request was scheduled. An onDestory during the request does not switch it to the local
        // path.
        val binder = iHttpBinder
        val bx = upWelcomeReq(r, msg)
        try {
            // without the plugin binder the request runs locally
            ThreadPoolUtils.execute(Runnable {
                if (binder == null) {
                    bx.exec(b)
                } else {
                    binder.callHttp(bx, b)
                }
            })
        } catch (e: java.lang.Exception) {
            mView?.dismissLoading("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
        }
    }

    override fun getSysList(r: String) {
        if (iHttpBinder != null) {
            mView?.showLoading()
        }
        val b = object : HttpCallBack.Stub() {
            override fun onSuccess(reqObj: String?, data: String) {
                try {
                    if (SysBean::class.java == String::class.java) {
                        HttpUtils.post {
                            val bean = data as SysBean
                            // On a nonzero msg or missing data the view gets an empty list instead
                            // of nothing. Loading is dismissed with an empty message on both
                            // branches.
                            if (bean.msg == 0 && bean.data != null) {
                                mView?.sysNoticeList(bean.data.list)
                            } else {
                                mView?.sysNoticeList(arrayListOf())
                            }
                            mView?.dismissLoading("")
                        }
                    } else {
                        val bean = Gson().fromJson(data, SysBean::class.java)
                        HttpUtils.post {
                            // Same rule as above: a nonzero msg or null data yields an empty list,
                            // for example msg 3 with data present still gives an empty list.
                            if (bean.msg == 0 && bean.data != null) {
                                mView?.sysNoticeList(bean.data.list)

                            } else {
                                mView?.sysNoticeList(arrayListOf())
                            }
                            mView?.dismissLoading("")
                        }
                    }
                } catch (e: Exception) {
                    HttpUtils.post {
                        Log.d("errLog", e.message)
                        mView?.dismissLoading("\u6570\u636e\u683c\u5f0f\u8f6c\u6362\u5f02\u5e38\uff01")
                    }
                }
            }

            override fun onFail(reqObj: String?, errorString: String) {
                HttpUtils.post { mView?.dismissLoading(errorString) }
            }

            override fun on40000Page(reqObj: String) {
                HttpUtils.post { mView?.dismissLoading(reqObj) }
            }
        }
        // Captured for the same reason as in upWelcomeMsg.
        val binder = iHttpBinder
        val bx = sysNoticeReq(r)
        try {
            // without the plugin binder the request runs locally
            ThreadPoolUtils.execute(Runnable {
                if (binder == null) {
                    bx.exec(b)
                } else {
                    binder.callHttp(bx, b)
                }
            })
        } catch (e: java.lang.Exception) {
            mView?.dismissLoading("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
        }
    }

    override fun setRoomMsg(roomNum: String, msgCode: String, content: String) {
        // This call differs from setSysNotice only in the second argument "0" and in passing
        // msgCode where setSysNotice passes an empty string.
        SocketHttpUtils.noticeEvent(roomNum, "0", msgCode, content)
    }

    override fun setSysNotice(roomNum: String, notices: String) {
        SocketHttpUtils.noticeEvent(roomNum, "1", "", notices)
    }

    /**
     * Requests already in flight keep their captured binder, and their callbacks still reach
     * mView.
     */
    override fun onDestory() {
        iHttpBinder = null
    }
}
