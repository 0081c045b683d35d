/*
 * Receives the HTTP outcome for a PlayConfigUpdateTimeRunnable and hands each case to a block
 * posted through HttpUtils. Success responses become a PlayConfigUpdateBean, while failures and
 * on40000Page each get their own block. Every block keeps this callback, whose outer field reaches
 * the presenter and jsTag.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.utils.HttpUtils
import co.galrilor.android.plugin.chatroom.bean.PlayConfigUpdateBean
import com.google.gson.Gson

class PlayConfigUpdateTimeCallBack(val outer:PlayConfigUpdateTimeRunnable) : HttpCallBack.Stub() {

    override fun onSuccess(reqObj: String?, res: String) {
        try {
            // The response is parsed here; only the handling of the result is posted
            if(PlayConfigUpdateBean::class.java== String::class.java){
                HttpUtils post PlayConfigUpdateSuccessBlock(this, res)
            } else {
                val item:PlayConfigUpdateBean = Gson().fromJson(res, PlayConfigUpdateBean::class.java)
                HttpUtils post PlayConfigUpdateParsedBlock(this, item)
            }
        } catch (e: Exception) {
            // Exceptions from Gson parsing or block construction are posted to the error block
            // instead of escaping onSuccess to the HTTP caller.
            HttpUtils post PlayConfigUpdateErrorBlock(this, e)
        }


    }

    override fun onFail(reqObj: String?, errorString: String) {
        HttpUtils post PlayConfigUpdateFailBlock(this, errorString)
    }

    override fun on40000Page(reqObj: String) {
        HttpUtils post PlayConfigUpdateLoginBlock(this, reqObj)
    }
}
