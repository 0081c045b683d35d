// Stand-in for the sibling HTTP plugin (not served): its request, its callback and its binder, which
// runs each request in this process with the same client as lib.http.ext.exec.
package a.b.c.d.e.http

import android.os.Binder
import android.os.IBinder
import lib.http.ext.exec

/** A form POST to url. */
class BXRequest(val url: String, val params: Map<String, String>) {
    override fun toString(): String = "$url $params"
}

interface HttpCallBack {
    fun onSuccess(reqObj: String?, res: String)
    fun onFail(reqObj: String?, errorString: String)
    fun on40000Page(reqObj: String)

    abstract class Stub : HttpCallBack
}

interface IHttp {
    fun callHttp(req: BXRequest, cb: HttpCallBack)

    abstract class Stub : Binder(), IHttp {
        companion object {
            /**
             * AIDL's asInterface wraps a remote binder in a proxy, but this cast needs an
             * in-process IHttp.
             */
            @JvmStatic
            fun asInterface(binder: IBinder): IHttp = binder as IHttp
        }
    }
}

/** The binder that the HTTP plugin hands the host. */
class HttpPluginBinder : IHttp.Stub() {
    override fun callHttp(req: BXRequest, cb: HttpCallBack) = req exec cb
}
