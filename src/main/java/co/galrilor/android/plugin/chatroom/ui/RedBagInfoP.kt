package co.galrilor.android.plugin.chatroom.ui

import a.b.c.d.e.http.IHttp
import a.b.c.d.e.http.utils.ThreadPoolUtils
import a.b.c.d.e.http.ext.exec
import co.galrilor.android.plugin.chatroom.readBagInfoReq
import co.galrilor.android.plugin.chatroom.welfListReq
import com.qihoo360.replugin.RePlugin

class RedBagInfoP(private val mView: RedBagInfoMVP.V) : RedBagInfoMVP.P { //MVP中P层
    private var iHttpBinder: IHttp? = null

    init {
        //获取http插件提供的可远端调用的IBinder
        val iHttp = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        // Without a binder, iHttpBinder stays null: receiveRedBag then uses exec, and getWelfList
        // sends nothing.
        if (iHttp != null) {
            iHttpBinder = IHttp.Stub.asInterface(iHttp)//iHttp返回的IBinder类型，调用Stub的asInterface()转换为我们所需要的接口类型
        }
        this.mView.setPresenter(this) //MVP将P设置给V中。
    }

    override fun onDestory() {
        iHttpBinder = null
    }

    override fun start() {
    }

    /**
     * type获取红包的类型，-1:红包信息,other红包领取记录
     */
    override fun receiveRedBag(ac: String, redId: String, type: Int) {
        println("******* redbag ")
        // Loading is shown only when the binder exists; the exec fallback runs without it.
        if (iHttpBinder != null) mView.showLoading()
        // Copy the field now so the queued task keeps this binder even if onDestory clears it
        // before the task runs.
        val http = iHttpBinder
        val bx = readBagInfoReq(ac, redId, type)
        // The catch only covers handing the task to the pool; errors thrown inside the task are
        // not caught here.
        try {
            ThreadPoolUtils.execute(Runnable {
                val callBack = redBagCallBack(mView)
                if (http == null) {
                    exec(bx, callBack)
                } else {
                    http.callHttp(bx, callBack)
                }
            })
        } catch (e: Exception) {
            mView.disLoading("请求失败，请重试！")
        }
    }

    override fun getRedBagInfo(redId: String, type: Int) {
        val ac = if (type == -1) {
            "redBagInfo"
        } else {
            "redBagLog"
        }
        receiveRedBag(ac, redId, type)
    }

    override fun getWelfList(roomNum: String) {
        if (iHttpBinder != null) {
            val http = iHttpBinder
            val bx = welfListReq(roomNum)
            try {
                ThreadPoolUtils.execute(Runnable {
                    val callBack = welfListCallBack(mView)
                    if (http == null) {
                        exec(bx, callBack)
                    } else {
                        http.callHttp(bx, callBack)
                    }
                })
            } catch (e: Exception) {
            }
        }
    }

}
