// Stand-in for the host's sign-in service: the signed-in user's token and uid, kept in the host's
// "login_user" preferences, which the plugin's user store reads.
package co.galrilor.android.test.login

import android.content.Context
import co.galrilor.android.commonlib.utils.CommonInit

object LoginUtil {
    private fun prefs() = CommonInit.ctx.getSharedPreferences("login_user", Context.MODE_PRIVATE)

    fun isLogin(): Boolean = !prefs().getString("token", null).isNullOrEmpty()

    fun signIn(token: String, uid: String) {
        prefs().edit().putString("token", token).putString("uid", uid).apply()
    }
}
