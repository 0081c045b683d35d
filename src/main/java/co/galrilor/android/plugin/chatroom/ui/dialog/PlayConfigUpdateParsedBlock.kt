/*
 * Handles a Gson-parsed bean on the posted path: msg 0 with data.update equal to 1 makes the
 * presenter refetch through getLotteryWanfaByNet with the runnable's jsTag.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.widget.Toast
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.bean.PlayConfigUpdateBean

internal class PlayConfigUpdateParsedBlock(private val callback:PlayConfigUpdateTimeCallBack,private val item:PlayConfigUpdateBean):()->Unit{
    override fun invoke() {
        if (item.msg == 0) {
            if (item.data != null) {
                if (item.data?.update == 1) {
                    callback.outer.presenter.getLotteryWanfaByNet(callback.outer.jsTag)
                }
            }
        } else {
            // Any nonzero msg toasts param; a null param shows as the text null.
            Toast.makeText(CommonInit.ctx, "" + item.param, Toast.LENGTH_SHORT).show()
        }

    }
}
