/*
 * Starts the play-config update request with a fresh callback per run, sent through the IHttp
 * binder when present, otherwise executed via the exec extension on bx.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.IHttp
import lib.http.ext.exec

class PlayConfigUpdateTimeRunnable(val iHttpBinder:IHttp?, val  bx: BXRequest, val presenter: TouZhuPresenter, val jsTag: String):Runnable{

    override fun run() {
        val callBack =  PlayConfigUpdateTimeCallBack(this)
        if (iHttpBinder == null) {
            bx exec callBack
        } else {
            iHttpBinder.callHttp(bx, callBack)
        }
    }
}
