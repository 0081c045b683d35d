/*
 * Presenter for the betting dialog that loads draw history, odds and the play-type list, and
 * pushes each result to the nullable view. Each request first re-fetches the cross-plugin HTTP
 * binder from RePlugin and copies it into a local value. It then builds a BXRequest and runs the
 * call on ThreadPoolUtils. The call goes through the binder, or through bx.exec when no binder is
 * available. Callbacks move back through HttpUtils.post before they touch mView. Odds and play
 * lists are read from cache first and only fetched over the network when the cache is empty or a
 * refresh is due.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import lib.http.ext.exec
import a.b.c.d.e.http.utils.HttpUtils
import a.b.c.d.e.http.utils.ThreadPoolUtils
import android.util.Log
import co.galrilor.android.plugin.chatroom.bean.LottoResult
import co.galrilor.android.plugin.chatroom.bean.Peilvbean
import co.galrilor.android.plugin.chatroom.bean.PlayList
import co.galrilor.android.plugin.chatroom.bean.Submenu
import co.galrilor.android.plugin.chatroom.bean.Wanfa
import co.galrilor.android.plugin.chatroom.getPeilvReq
import co.galrilor.android.plugin.chatroom.getWanfaParam
import co.galrilor.android.plugin.chatroom.getKjCpLogParam
import co.galrilor.android.plugin.chatroom.getPlayConfigUpdateParam
import co.galrilor.android.plugin.chatroom.isTimeOut
import co.galrilor.android.plugin.chatroom.utils.getCacheLottery
import co.galrilor.android.plugin.chatroom.utils.getCacheLotteryWanfa
import co.galrilor.android.plugin.chatroom.utils.getPeilvCacheBean
import co.galrilor.android.plugin.chatroom.utils.getPeilvList
import co.galrilor.android.plugin.chatroom.utils.getUserBindParam
import co.galrilor.android.plugin.chatroom.utils.getUserToken
import co.galrilor.android.plugin.chatroom.utils.getUserUid
import co.galrilor.android.test.login.LoginUtil
import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin

/**
 * mView is mutable and every use goes through ?., so setting it to null makes pending results be
 * dropped instead of delivered.
 */
class TouZhuPresenter(var mView: TouZhuContract.V?=null) :
    TouZhuContract.P {

    /**
     * The binder stays null when the http plugin binder could not be fetched, and then requests
     * fall back to bx.exec.
     */
    private var iHttpBinder: IHttp? = null

    /**
     * Fetches the binder at construction so the first request can already use it.
     */
    init {
        checkHttp()
    }

    fun onStart() {
        checkHttp()
    }

    /**
     * Only drops the binder, and onStart fetches it again; mView is left as it is.
     */
    fun onDestory() {
        iHttpBinder = null
    }

    private fun checkHttp() {
        // The field is only overwritten when a binder comes back, so a failed lookup keeps any
        // earlier binder.
        RePlugin.fetchBinder(
            "a.b.c.d.e.http",
            "pluginHttpBinder"
        )?.let {
            iHttpBinder = IHttp.Stub.asInterface(it)
        }
    }

    override fun getKjCpLog(
        tag: String,
        date: String,
        pcount: Int,
        ncount: Int,
        pageid: Int
    ) {
        checkHttp()
        // The local copy lets the worker lambda keep the binder seen at call time, even if
        // onDestory clears the field meanwhile.
        val iHttpBinder = iHttpBinder
        val bx: BXRequest = getKjCpLogParam(tag, pcount)
        try {
            // The callback runs off the main thread; every branch hops through HttpUtils.post
            // before calling the view.
            ThreadPoolUtils.execute {
                val b = object : HttpCallBack.Stub() {
                    override fun onSuccess(reqObj: String?, res: String) {
                        try {
                            if (LottoResult::class.java == String::class.java) {
                                HttpUtils.post {
                                    val it = res as LottoResult
                                    if (it != null && it.msg == 0 && it.data != null) {
                                        mView?.onSuccessKjCpLog(it.data)
                                    }
                                }
                            } else {
                                // Parses on the worker thread; only msg 0 with non-null data
                                // reaches the view, and any other response is dropped without
                                // notice.
                                val it = Gson().fromJson(res, LottoResult::class.java)
                                HttpUtils.post {
                                    if (it != null && it.msg == 0 && it.data != null) {
                                        mView?.onSuccessKjCpLog(it.data)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Parse errors are reported to the view with the same code 998 and
                            // text as a network failure.
                            HttpUtils.post {
                                Log.d("errLog",  e.message)
                                mView?.dismissLoading(
                                    998,
                                    "历史开奖数据请求失败",
                                    ""
                                )
                            }
                        }
                    }

                    override fun onFail(reqObj: String?, errorString: String) {
                        HttpUtils.post {
                            mView?.dismissLoading(
                                998,
                                "历史开奖数据请求失败",
                                ""
                            )
                        }
                    }

                    // This callback reports code 997 instead of 998.
                    override fun on40000Page(reqObj: String) {
                        HttpUtils.post {
                            mView?.dismissLoading(
                                997,
                                "历史开奖请求超时",
                                ""
                            )
                        }
                    }
                }
                // Without a binder the request is executed directly through bx.exec with the same
                // callback.
                if (iHttpBinder == null) {
                    bx.exec(b)
                } else {
                    iHttpBinder.callHttp(bx, b)
                }
            }
        } catch (e: Exception) {
            // Only failures while submitting the task land here, and this runs on the caller's
            // thread.
            mView?.dismissLoading(
                998,
                "历史开奖数据请求失败",
                ""
            )
        }
    }


    override fun getPeilvConfig(
        gameId: String,
        playid: Int?
    ) {
        // A user who is not logged in and has no bind param gets an empty odds display and no
        // request.
        if (!LoginUtil.isLogin() && getUserBindParam().isNullOrEmpty()) {
            mView?.freshPeiLv("")
            return
        }
        // uid stays "-1" unless a token exists; it is passed to both the cache lookup and the
        // network request.
        var uid = "-1"
        if (getUserToken().isNotEmpty()) {
            uid = getUserUid("-1")
        }
        val cacheBean = getPeilvCacheBean(gameId, uid)
        val list: List<Peilvbean> = getPeilvList(cacheBean)
        if (list.isNotEmpty()) {
            var has = false
            for (p in list) {
                // The gameid is concatenated with "" so it is compared as text, for example gameid
                // 12 matches gameId "12".
                if (("" + p.gameid) == gameId) {
                    if (playid == p.playid) {
                        mView?.freshPeiLv(p.peilv)
                        has = true
                        break
                    }
                }
            }
            // When the cache has entries but none for this game and play, the display is cleared
            // instead of left stale.
            if (!has) {
                mView?.freshPeiLv("")
            }
            // The cached value is shown first, then isTimeOut gets the network refresh and the
            // cache time; the return skips the unconditional fetch below.
            isTimeOut({
                getPeilvByNet(gameId, uid, playid)
            }, cacheBean.time)
            return
        }
        // An empty cache goes straight to the network.
        getPeilvByNet(gameId, uid, playid)
    }

    private fun getPeilvByNet(gameId: String, uid: String, playid: Int?) {
        checkHttp()
        val iHttpBinder = iHttpBinder
        val bx: BXRequest = getPeilvReq(gameId)
        try {
            ThreadPoolUtils.execute(
                PeilvHttpRunnable(
                    iHttpBinder,
                    bx,
                    this,
                    gameId,
                    playid,
                    uid,
                    this
                )
            )
        } catch (e: Exception) {
            // If the task cannot be submitted, the odds display is cleared.
            mView?.freshPeiLv("")
        }
    }


    override fun refreshWanfaList(
        gameId: String,
        js_tag: String
    ) {
        // Only js_tag is used to load the list.
        getWanfa(js_tag)
    }

    fun getWanfa(js_tag: String) {
        // A non-empty cache is rendered at once, and then an update check uses the first entry's
        // time; a null or empty cache goes to the network.
        getCacheLottery(js_tag)?.let { cache ->
            if (cache.isNotEmpty()) {
                fitterWanFaUpdateUI(getCacheLotteryWanfa(cache))
                getPlayConfigUpdateTime(js_tag, cache[0].time)
            }else {
                getLotteryWanfaByNet(js_tag)
            }
        }?:getLotteryWanfaByNet(js_tag)
    }

    private fun getPlayConfigUpdateTime(js_tag: String, time: Long) {
        checkHttp()
        val iHttpBinder = iHttpBinder
        val bx: BXRequest = getPlayConfigUpdateParam(time, js_tag)
        try {
            ThreadPoolUtils.execute(
                PlayConfigUpdateTimeRunnable(
                    iHttpBinder,
                    bx,
                    this,
                    js_tag
                )
            )
        } catch (e: Exception) {
        }
    }

    internal fun getLotteryWanfaByNet(js_tag: String) {
        checkHttp()
        val iHttpBinder = iHttpBinder
        val bx: BXRequest = getWanfaParam(js_tag)
        try {
            ThreadPoolUtils.execute(
                LotteryWanfaHttpRunnable(
                    iHttpBinder,
                    bx,
                    this
                )
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Entries with showofficial 1 are not shown themselves; their submenus' playlists are gathered
     * into one list, and all other entries are kept in order.
     */
    internal fun fitterWanFaUpdateUI(list: List<Wanfa>) {
        var wanFaList: MutableList<Wanfa> = mutableListOf()
        var playlist: MutableList<PlayList> = mutableListOf()
        list.forEach {
            if(it.showofficial == 1) {
                if(it.submenu.size > 0) {
                    it?.submenu?.forEach {
                        playlist.addAll(it.playlist)
                    }
                }
            }else {
                wanFaList.add(it)
            }
        }
        // If any plays were gathered, the first is flagged and a synthetic Wanfa is put at the
        // front, using the first input entry's js_tag and one Submenu that holds every gathered
        // play. For example, input [A(official, submenus with 2 and 3 plays), B] becomes
        // [synthetic with 5 plays, B].
        if(playlist.size > 0) {
            playlist[0].playListFlag = true
            wanFaList.add(0,
                Wanfa(0
                    ,
                    0
                    ,
                    0
                    ,
                    list?.get(0)!!.js_tag
                    ,
                    "双面玩法"
                    ,
                    0
                    ,
                    1
                    ,
                    true
                    ,
                    mutableListOf(Submenu(
                        list?.get(0)!!.js_tag
                        ,
                        0
                        ,
                        0
                        ,
                        "综合"
                        ,
                        0
                        ,
                        1
                        ,
                        playlist)
                    )
                )
            )
        }
        // This is also reached from TouZhuPresenterLotteryWanfaByNetResult after a network load.
        mView?.freshWanFaView(wanFaList);
    }
}
