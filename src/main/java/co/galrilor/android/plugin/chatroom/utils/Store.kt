package co.galrilor.android.plugin.chatroom.utils

import android.content.Context
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.chatroom.bean.Lottery
import co.galrilor.android.plugin.chatroom.bean.Peilvbean
import co.galrilor.android.plugin.chatroom.bean.Wanfa
import com.google.gson.Gson

// The signed-in user, as the host's sign-in keeps it.
private fun userPrefs() = CommonInit.ctx.getSharedPreferences("login_user", Context.MODE_PRIVATE)

private fun cachePrefs() = CommonInit.ctx.getSharedPreferences("chatroom_cache", Context.MODE_PRIVATE)

fun getUserToken(): String = userPrefs().getString("token", null) ?: ""

fun getUserUid(default: String): String = userPrefs().getString("uid", null) ?: default

fun getUserBindParam(): String? = userPrefs().getString("bind_param", null)

/** The user's balance. */
val userPrice: String get() = cachePrefs().getString("user_price", null) ?: "0"

fun setUserPrice(price: String) = cachePrefs().edit().putString("user_price", price).apply()

/** The play list of one lottery family, cached with the server's timestamp. */
class LotteryCache(val time: Long, val list: MutableList<Wanfa>)

fun getCacheLottery(js_tag: String): List<LotteryCache>? =
        cachePrefs().getString("wanfa_$js_tag", null)?.let {
            val lottery = Gson().fromJson(it, Lottery::class.java)
            listOf(LotteryCache(lottery.timestamp, lottery.list))
        }

fun getCacheLotteryWanfa(cache: List<LotteryCache>): List<Wanfa> = cache.flatMap { it.list }

/** Saved under the js_tag of the list's first family. */
fun saveCacheLotteryWanfa(timestamp: Long, list: MutableList<Wanfa>) {
    val js_tag = list.firstOrNull()?.js_tag ?: return
    cachePrefs().edit().putString("wanfa_$js_tag", Gson().toJson(Lottery(timestamp, list))).apply()
}

/** The odds of one game for one user, with the time they were fetched; time 0 when none are. */
class PeilvCache(var time: Long = 0, var list: MutableList<Peilvbean> = mutableListOf())

fun getPeilvCacheBean(gameId: String, uid: String): PeilvCache =
        cachePrefs().getString("peilv_${gameId}_$uid", null)?.let { Gson().fromJson(it, PeilvCache::class.java) } ?: PeilvCache()

fun getPeilvList(cache: PeilvCache): List<Peilvbean> = cache.list

fun savePeilvList(gameId: String?, uid: String?, time: Long, list: MutableList<Peilvbean>) {
    cachePrefs().edit().putString("peilv_${gameId}_$uid", Gson().toJson(PeilvCache(time, list))).apply()
}
