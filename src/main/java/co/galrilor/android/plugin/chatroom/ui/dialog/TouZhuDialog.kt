/*
 * Runs a betting dialog for one selected lottery game inside ChatRoomActivity. It shows the
 * current issue countdown, a two-level play menu, a betting panel and a list of recent draws.
 * TouZhuPresenter supplies the play list, odds and draw history through freshWanFaView, freshPeiLv
 * and onSuccessKjCpLog. CpLogTimerPresenter pushes the issue number, lock flag and remaining time
 * into freshTimerView. The chosen play is addressed by three indexes into wanFaList; PlayLayout
 * renders it and builds the bet, which is either posted as a TalkEvent or handed to the follow-up
 * screen. setSelectItem must run first, because it sets gameInfo, which the history, odds and
 * follow-up paths read.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import co.galrilor.adapter.recycler.base.OnItemClickListener
import co.galrilor.adapter.recycler.wrapper.HeaderAndFooterWrapper
import co.galrilor.android.commonlib.db.table.GameListInfo
import co.galrilor.android.commonlib.dialog.BxDialog
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.adapter.HistoryPkNNAdapter
import co.galrilor.android.plugin.chatroom.adapter.HistoryTiZiAdapter
import co.galrilor.android.plugin.chatroom.adapter.LotteryHistoryKaijiangAdapter
import co.galrilor.android.plugin.chatroom.adapter.WanFaSubMenuAdapter
import co.galrilor.android.plugin.chatroom.adapter.WanFaTopAdapter
import co.galrilor.android.plugin.chatroom.bean.PlayList
import co.galrilor.android.plugin.chatroom.bean.Prev
import co.galrilor.android.plugin.chatroom.bean.Submenu
import co.galrilor.android.plugin.chatroom.bean.TalkEvent
import co.galrilor.android.plugin.chatroom.bean.Wanfa
import co.galrilor.android.plugin.chatroom.conf.defColInt
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.plugin.chatroom.ui.CpLogTimerMVP
import co.galrilor.android.plugin.chatroom.ui.CpLogTimerPresenter
import co.galrilor.android.plugin.chatroom.ui.PlayLayout
import co.galrilor.android.plugin.chatroom.utils.CommonUtils
import co.galrilor.android.plugin.chatroom.utils.dataBuild
import co.galrilor.android.plugin.chatroom.utils.userPrice
import co.galrilor.android.plugin.chatroom.widget.Colors
import co.galrilor.android.plugin.chatroom.widget.askBaseDialog
import co.galrilor.android.plugin.chatroom.widget.askWanFaDetailDialog
import co.galrilor.android.plugin.chatroom.widget.setRoundBg
import co.galrilor.android.plugin.chatroom.trend1TagList
import co.galrilor.android.plugin.chatroom.fetchPluginClazz
import co.galrilor.android.plugin.chatroom.getTimeDownString
import co.galrilor.android.plugin.chatroom.jumpLogin
import co.galrilor.android.plugin.chatroom.jumpTrendHistory
import co.galrilor.android.plugin.chatroom.jumpZhuiHao
import co.galrilor.android.plugin.chatroom.sendEvent
import co.galrilor.android.plugin.chatroom.setFromHtml
import co.galrilor.android.plugin.chatroom.setViewVis
import co.galrilor.android.test.login.LoginUtil

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread

/**
 * Serves as the view for both presenter contracts, so every UI update in this class arrives
 * through the overridden callbacks as well as through click listeners.
 */
class TouZhuDialog(val activity: ChatRoomActivity) :
    BxDialog(activity, R.style.PopUpAndDownDialog), TouZhuContract.V,
    CpLogTimerMVP.V {

    /**
     * Three-level play tree: each Wanfa holds submenu entries, and each of those holds a playlist;
     * wanFaTopIndex, wanFaMenuIndex and wanFaPlayIndex together point at one PlayList in it.
     */
    val wanFaList = mutableListOf<Wanfa>()
    /**
     * The same list instance is handed to WanFaSubMenuAdapter, so it is cleared and refilled in
     * place rather than replaced; it mirrors the submenu of wanFaList[wanFaTopIndex].
     */
    val wanFaMenuList = mutableListOf<Submenu>()
    /**
     * Holds only TAG_PLAY_VIEW or TAG_WANFA_VIEW; changeVis never stores TAG_HIS_VIEW here, so
     * closing the history overlay can return to whichever panel was last shown.
     */
    var showViewIndex = TAG_PLAY_VIEW
    var gameInfo: GameListInfo? = null
    /**
     * Empty means no usable issue: setSelectItem clears it, the timer value "--" maps to empty,
     * and both betting and the follow-up path refuse to proceed while it is empty.
     */
    private var currQiShu = ""
    private var currPlayItem: PlayList? = null
    /**
     * Balance snapshot taken when the follow-up button is pressed. onResume compares it with
     * userPrice; while it is still "-1", onResume resets and dismisses unless userPrice is also
     * "-1".
     */
    private var cachePrice = "-1"
    private var wanFaTopIndex: Int = 0
    private var wanFaMenuIndex: Int = 0
    private var wanFaPlayIndex: Int = 0
    /**
     * Starts true, so betting is refused until the timer presenter reports an unlocked issue.
     */
    private var isLock: Boolean = true
    private var playLayout: PlayLayout? = null
    private var wanFaTopAdapter: WanFaTopAdapter? = null
    private var wanFaSubMenuAdapter: WanFaSubMenuAdapter? = null
    private var mPresenter: TouZhuPresenter? = null
    private var mCpTimerPresenter: CpLogTimerPresenter? = null
    /**
     * Last remaining-time value from the timer; it is forwarded as the "time" extra to the
     * follow-up screen.
     */
    private var temTime = 0L
    /**
     * Class loaded by reflection from another plugin on the first timer tick that needs it, then
     * cached for later ticks.
     */
    var eventCl: Class<*>? = null
    /**
     * Set true just before the follow-up screen opens and cleared in onResume. While it is true,
     * every timer tick is also re-posted as that plugin's event.
     */
    private var zhuiHaoBookTime: Boolean = false


    /**
     * changeVis relies on TAG_HIS_VIEW being the largest value: indexes below it switch panels,
     * and anything else only overlays history.
     */
    companion object {
        val TAG_PLAY_VIEW = 0
        var TAG_WANFA_VIEW = 1
            private set
        var TAG_HIS_VIEW = 2
            private set
    }

    /**
     * Reports whether the dialog is currently on screen.
     */
    override fun isActive(): Boolean {
        return this.isShowing
    }

    init {
        // The layout must be loaded before any findViewById below. changeVis then shows the
        // betting panel as the starting state.
        loadLayout(R.layout.dialog_ask_touzhu)
        setGCCanceledOnTouchOutside(false)
        changeVis(showViewIndex)
        findViewById<TextView>(R.id.tvChasNumber).setRoundBg(defColInt, Color.GRAY)
        findViewById<TextView>(R.id.tvBetting).setRoundBg(Colors.tv_touzhu, Color.GRAY)

        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_cp_select).setOnClickListener {
            dismiss()
            activity.selectCpDialog()
        }
        // Toggles the history list. If it is GONE, the list is shown and 11 draws are requested
        // for the game's tag. If it is VISIBLE, the last panel is restored. If it is INVISIBLE,
        // history is forced on. Nothing happens before a game is selected.
        findViewById<LinearLayout>(R.id.tvHistory).setOnClickListener {
            gameInfo?.also {
                if (findViewById<View>(R.id.historyRV).visibility == View.GONE) {
                    changeVis(TAG_HIS_VIEW)
                    // One more draw than is displayed is requested: onSuccessKjCpLog keeps at most
                    // 10, and for "11x5" the extra record only serves as the comparison for the
                    // record before it.
                    mPresenter?.getKjCpLog(it.tag!!, "", 11, 0, 0)
                } else {
                    changeVis(if (findViewById<View>(R.id.historyRV).visibility == View.VISIBLE) showViewIndex else TAG_HIS_VIEW)
                }
            }
        }
        // Switches between the play menu and the betting panel; opening the menu builds or
        // refreshes its adapters.
        findViewById<TextView>(R.id.tvWanFaName).setOnClickListener {
            if (showViewIndex == TAG_WANFA_VIEW) {
                changeVis(TAG_PLAY_VIEW)
            } else {
                changeVis(TAG_WANFA_VIEW)
                refreshWanfaView()
            }
        }
        findViewById<TextView>(R.id.tvChasNumber).setOnClickListener {
            // Snapshots the balance before leaving, so onResume can detect a purchase made on the
            // follow-up screen.
            cachePrice = userPrice
            jumpZhuiHao()
        }

        // Checks run in order: login, non-empty amount, zero amount, known issue, unlocked issue,
        // complete play info. Only the final success path clears the input and dismisses, so a
        // failed check keeps what the user typed.
        findViewById<TextView>(R.id.tvBetting)?.setOnClickListener {

            if (LoginUtil.isLogin()) {
                var mMoneyEt = findViewById<EditText>(R.id.etMoney).text.toString().trim()
                when {
                    mMoneyEt.isEmpty() -> {
                        Toast.makeText(activity, "请输入金额", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // A trailing dot gets a "0" before parsing, so "5." becomes "5.0". A lone
                        // "." becomes ".0", which parses as 0.0 and hits the zero-amount message.
                        if (mMoneyEt.last() == '.') mMoneyEt += "0"
                        when {
                            mMoneyEt.toDouble() == 0.0 -> {
                                Toast.makeText(activity, "金额不能0元", Toast.LENGTH_SHORT).show()
                            }
                            currQiShu.isEmpty() -> {
                                Toast.makeText(activity, "当前期数获取失败,请重试！", Toast.LENGTH_SHORT)
                                    .show()
                            }
                            isLock -> {
                                Toast.makeText(activity, "当前期数锁定,请选择下一期！", Toast.LENGTH_SHORT)
                                    .show()
                            }
                            else -> {
                                // A null result from PlayLayout is reported to the user as
                                // incomplete play information.
                                val touzhuInfo = playLayout?.getLottoInfo(currQiShu, mMoneyEt)
                                if (touzhuInfo == null) {
                                    Toast.makeText(activity, "玩法信息不完整，投注失败", Toast.LENGTH_SHORT)
                                        .show()
                                } else {
                                    Log.d(
                                            "-=-s=-f=sfdsfs",
                                            "chatList---- ${touzhuInfo.chatList}"
                                    )
                                    // The bet leaves the dialog as a TalkEvent; the amount and
                                    // PlayLayout selection are then reset so the next open starts
                                    // blank.
                                    sendEvent(TalkEvent(TouZhuDialogTalkEventAction(touzhuInfo)))
                                    findViewById<EditText>(R.id.etMoney).setText("")
                                    playLayout?.resetView()
                                    dismiss()
                                }
                            }
                        }
                    }
                }
            } else {
                activity.askBaseDialog("您未登录，请先登录!") { jumpLogin() }
            }
        }
        // The "more" actions are handled by a separate listener class that receives this dialog.
        findViewById<TextView>(R.id.tvMore).setOnClickListener(TouZhuDialogMoreListener(this))

        findViewById<TextView>(R.id.tvMoney).also {
            // Tapping the balance acts only when the user is logged out, offering the login
            // prompt.
            it.setOnClickListener {
                if (!LoginUtil.isLogin()) {
                    activity.askBaseDialog("您未登录，请先登录!") { jumpLogin() }
                }
            }
        }
        // PlayLayout draws the bet inputs inside bettingRl. Its callbacks enable or disable both
        // action buttons together and show the odds text.
        playLayout = PlayLayout(findViewById<LinearLayout>(R.id.bettingRl))
        playLayout?.setCanLottoCall {
            findViewById<TextView>(R.id.tvBetting).isEnabled = it
            findViewById<TextView>(R.id.tvChasNumber).isEnabled = it
        }
        playLayout?.setPeilvShowCall { peilv, isShow ->
            findViewById<TextView>(R.id.tvPeiLv).setViewVis(isShow)
            findViewById<TextView>(R.id.tvPeiLv).text = "(赔率：${peilv})"
        }
        // Presenters are created last, after every view and listener is wired.
        mPresenter = TouZhuPresenter(this)
        mCpTimerPresenter = CpLogTimerPresenter(this)
    }

    /**
     * On every open it shows an empty issue with betting locked, refreshes the balance, starts the
     * presenter and returns to the betting panel. If the game_id and tag match the current game,
     * it stops there and keeps the play list, selection and history. Otherwise it stores the game,
     * requests its play list, retargets the timer, resets the top menu adapter and empties the
     * history.
     */
    fun setSelectItem(bean: GameListInfo) {
        // Passing "" with lock true clears currQiShu and blocks betting until the timer delivers a
        // real issue.
        freshTimerView("", true, -1L)
        freshPrice()
        mPresenter?.onStart()
        showViewIndex = TAG_PLAY_VIEW
        changeVis(showViewIndex)
        if (gameInfo != null && gameInfo?.game_id == bean.game_id && gameInfo?.tag == bean.tag) {
            return
        }
        gameInfo = bean
        refreshView()
        mPresenter?.refreshWanfaList(bean.game_id, bean.js_tag)
        mCpTimerPresenter?.changeLottoTag(bean.tag)
        wanFaTopAdapter?.reset()
        historyList.clear()
    }

    private fun refreshView() {
        findViewById<TextView>(R.id.tv_cp_name).text = gameInfo?.game_name
    }

    /**
     * The balance line shows userPrice in red when logged in; otherwise it shows a login hint.
     */
    fun freshPrice() {
        if (LoginUtil.isLogin()) {
            findViewById<TextView>(R.id.tvMoney).text =
                    Html.fromHtml("余额: <font color='red'>$userPrice</font> 元")
        } else {
            findViewById<TextView>(R.id.tvMoney).text =
                    Html.fromHtml("余额: <font color='#0E9BE2'> 请登录 </font>")
        }
    }

    /**
     * A new play list always restarts the selection at the first play of the first group.
     */
    override fun freshWanFaView(data: MutableList<Wanfa>) {
        wanFaTopIndex = 0
        wanFaMenuIndex = 0
        wanFaPlayIndex = 0
        wanFaList.clear()
        wanFaList.addAll(data)
        // The play-name button is enabled, with an arrow, only for two or more groups. With
        // exactly one group, or none, it is disabled and has no drawable.
        findViewById<TextView>(R.id.tvWanFaName).isEnabled = wanFaList.isNotEmpty() && wanFaList.size != 1
        findViewById<TextView>(R.id.tvWanFaName)
                .setCompoundDrawablesWithIntrinsicBounds(
                        null, null, if (wanFaList.isNotEmpty() && wanFaList.size != 1)
                    activity.resources.getDrawable(
                            if (showViewIndex == TAG_PLAY_VIEW) R.mipmap.down else R.mipmap.down_up
                    ) else null, null
                )
        if (showViewIndex == TAG_PLAY_VIEW) {
            // A play is selected only if the first group's first submenu has plays. The indexes
            // were just set to 0, so this picks wanFaList[0].submenu[0].playlist[0]; otherwise the
            // play is null and the title is cleared.
            currPlayItem = if (wanFaList.isNotEmpty() && wanFaList[0].submenu.isNotEmpty() && wanFaList[0].submenu[0].playlist.isNotEmpty()) {
                wanFaList[wanFaTopIndex].submenu[wanFaMenuIndex].playlist[wanFaPlayIndex]
            } else null
            refreshBettingView()
        } else {
            wanFaMenuIndex = 0
            wanFaPlayIndex = 0
            refreshWanfaView()
        }
    }

    /**
     * Odds callback for the request made in refreshBettingView. It expects currPlayItem, js_tag,
     * game_id and game_name to be set, because the !! operators throw otherwise; yearid becomes 0
     * when absent.
     */
    override fun freshPeiLv(peilv: String) {
        playLayout?.setPlayInfo(
                currPlayItem!!, gameInfo?.js_tag!!,
                gameInfo?.game_id!!,
                gameInfo?.game_name!!,
                peilv, wanFaList[wanFaTopIndex].showofficial, gameInfo?.yearid?.toInt() ?: 0
        )
    }

    /**
     * This list instance is passed by reference to the history adapters, so it is always cleared
     * and refilled in place.
     */
    private var historyList = mutableListOf<Prev>()
    /**
     * A null list throws at the !! check. An empty list only shows a toast and leaves the previous
     * history on screen.
     */
    override fun onSuccessKjCpLog(lottoList: MutableList<Prev>?) {
        if (lottoList!!.isEmpty()) {
            Toast.makeText(context, "获取历史开奖数据失败", Toast.LENGTH_SHORT).show()
        } else {
            if (lottoList.isNotEmpty()) {

                if ("11x5" == gameInfo?.js_tag) {
                    historyList.clear()
                    // Each record is paired with the following one to compute chonghao, so the
                    // last record is never shown. With 11 records, i runs 0..9 and 10 are kept;
                    // with a single record the range is empty and nothing is kept.
                    for (i in 0..lottoList.size - 2) {
                        with(lottoList[i]) {
                            chonghao = CommonUtils.congHao(lottoList[i], lottoList[i + 1])
                            historyList.add(this)
                        }
                    }

                } else {
                    historyList.clear()
                    historyList.addAll(lottoList)
                    // 开奖记录截取最近10期数据
                    if (historyList.size >= 11) {
                        // Only one item is removed, so 11 records become 10 and 12 would become
                        // 11.
                        historyList.removeAt(historyList.size - 1)
                    }
                }

            }
            setPopHistory()
        }

    }

    /**
     * Flags 997 and 998 both show msg as a toast; any other flag is ignored.
     */
    override fun dismissLoading(flag: Int, msg: String, str: String) {
        when (flag) {
            997 -> {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
            998 -> {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
            else -> {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun freshTimerView(qishu: String, lock: Boolean, cnt: Long) {
        var tempQiShu = qishu
        if (tempQiShu.length > 4) tempQiShu = tempQiShu.substring(tempQiShu.length - 4)
        currQiShu = if (qishu == "--") "" else qishu
        this.isLock = lock
        temTime = cnt
        context.runOnUiThread {
            findViewById<TextView>(R.id.tvTimeDown).setFromHtml(
                    ("第 ${tempQiShu} 期截止时间：<font color='#E33939'> ${cnt.getTimeDownString()} </font>")
            )
            // While the follow-up screen is active, each tick is forwarded through EventBus as an
            // instance built with a (long, String, boolean) constructor. If the class lookup
            // leaves eventCl null, nothing is posted and the lookup runs again on the next tick.
            if (zhuiHaoBookTime) {
                if (eventCl == null) {
                    eventCl = fetchPluginClazz(
                            "co.galrilor.android.plugin.lottery", "co.galrilor.android.plugin.lottery.event.BuyCarTimeEvent"
                    )
                }
                eventCl?.also {
                    val mT = it.getConstructor(
                            java.lang.Long.TYPE,
                            String::class.java,
                            java.lang.Boolean.TYPE
                    ).newInstance(cnt, qishu, lock)
                    EventBus.getDefault().post(mT)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshBettingView() {
        if (currPlayItem != null) {
            with(currPlayItem!!) {
                if (wanfa == playname) {
                    findViewById<TextView>(R.id.tvWanFaName).text = playname
                } else {
                    findViewById<TextView>(R.id.tvWanFaName).text = "${wanfa}-${playname}"
                }
            }
        } else {
            findViewById<TextView>(R.id.tvWanFaName).text = ""
        }
        if (wanFaList.size > 0) {
            mPresenter?.getPeilvConfig("${gameInfo?.game_id}", currPlayItem?.playid)
        }
    }

    /**
     * The top adapter is created once and bound to wanFaList by reference; later calls only notify
     * it. Tapping the group that is already selected does nothing. Tapping another group resets
     * the submenu and play indexes to 0 and rebuilds the submenu.
     */
    private fun refreshWanfaView() {
        if (wanFaTopAdapter == null) {
            wanFaTopAdapter = WanFaTopAdapter(context, wanFaList)
            wanFaTopAdapter!!.setOnItemClickListener(object : OnItemClickListener() {
                override fun onItemClick(v: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                    if (wanFaTopIndex != position) {
                        wanFaTopIndex = position
                        wanFaMenuIndex = 0
                        wanFaPlayIndex = 0
                        refreshWanFaSubMenuView()
                    }
                }
            })
            findViewById<RecyclerView>(R.id.wanFaTopRV).also {
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = wanFaTopAdapter
            }
        } else {
            wanFaTopAdapter?.notifyDataSetChanged()
        }
        refreshWanFaSubMenuView()
    }

    /**
     * The selection flags are updated before the adapter is created or notified, so rows bind with
     * the current highlight. Picking a play stores its group and child positions as the submenu
     * and play indexes, returns to the betting panel, updates the title and odds, and re-marks the
     * selection.
     */
    private fun refreshWanFaSubMenuView() {
        wanFaMenuList.clear()
        if (wanFaList.isNotEmpty()) {
            wanFaMenuList.addAll(wanFaList[wanFaTopIndex].submenu)
        }
        updatePlayStatus()
        if (wanFaSubMenuAdapter == null) {
            wanFaSubMenuAdapter = WanFaSubMenuAdapter(context, wanFaMenuList)
            wanFaSubMenuAdapter?.setPlayItemSelectListenerNeedUpPlayStatus { groupPosition, childPosition, playBean ->
                currPlayItem = playBean
                wanFaMenuIndex = groupPosition
                wanFaPlayIndex = childPosition
                changeVis(TAG_PLAY_VIEW)
                refreshBettingView()
                updatePlayStatus()
            }
            findViewById<RecyclerView>(R.id.wanFaButtonRV).also {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = wanFaSubMenuAdapter
            }
        } else {
            wanFaSubMenuAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Clears the flag on every play in the whole tree, then sets it only on the play at the three
     * indexes. If the selected submenu has no plays, currPlayItem becomes null. Any exception is
     * caught and ignored, which leaves every flag cleared.
     */
    private fun updatePlayStatus() {
        try {
            for (wanfa in wanFaList) {
                for (subMenu in wanfa.submenu) {
                    for (play in subMenu.playlist) {
                        play.setPlayListFlag(false)
                    }
                }
            }
            if (wanFaMenuList.isNotEmpty() && wanFaMenuList[wanFaMenuIndex].playlist.isNotEmpty()) {
                wanFaList[wanFaTopIndex].submenu[wanFaMenuIndex].playlist[wanFaPlayIndex].setPlayListFlag(true)
            } else {
                currPlayItem = null
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the rebate and description of the play at the current indexes; it assumes those
     * indexes are in range.
     */
    internal fun showWanFaDetall() {
        wanFaList[wanFaTopIndex].submenu[wanFaMenuIndex].playlist[wanFaPlayIndex].apply {
            context.askWanFaDetailDialog(play_fanli, play_shuoming)
        }
    }

    /**
     * Nothing happens without a selected game. showType is "1" when js_tag is in trend1TagList and
     * "2" otherwise.
     */
    internal fun jumpTrend() {
        gameInfo?.also { bean ->
            Intent().also {
                it.putExtra("tag", bean.tag)
                it.putExtra("game_name", bean.game_name)
                it.putExtra("js_tag", bean.js_tag)
                it.putExtra("game_id", bean.game_id)
                it.putExtra("showType", if (bean.js_tag in trend1TagList) "1" else "2")
                jumpTrendHistory(it)
            }
        }
    }

    /**
     * This path checks the game, issue and amount in its own order. It does not refuse a locked
     * issue; it passes isLock on to the next screen instead.
     */
    private fun jumpZhuiHao() {
        var mMoneyEt = findViewById<EditText>(R.id.etMoney).text.toString().trim()
        // The emptiness check comes first here because last() would throw on an empty string.
        if (mMoneyEt.isNotEmpty() && mMoneyEt.last() == '.') mMoneyEt += "0"
        when {
            gameInfo == null -> Toast.makeText(activity, "当前未获取到游戏信息", Toast.LENGTH_SHORT).show()
            currQiShu.isEmpty() -> Toast.makeText(activity, "当前未获取到期数", Toast.LENGTH_SHORT).show()
            mMoneyEt.isEmpty() -> Toast.makeText(activity, "请输入金额", Toast.LENGTH_SHORT).show()
            mMoneyEt.toDouble() == 0.0 -> Toast.makeText(activity, "金额不能0元", Toast.LENGTH_SHORT).show()
            else -> {
                val touzhuInfo = playLayout?.getLottoInfo(currQiShu, mMoneyEt)
                if (touzhuInfo == null) {
                    Toast.makeText(activity, "玩法信息不完整，投注失败", Toast.LENGTH_SHORT).show()
                } else {
                    var totalAllZhuShu = 0
                    var totalPrice = 0.0
                    var totalPriceAddPeilv = 0.0
                    // totalPrice sums zhushu × per_price. totalPriceAddPeilv sums price × odds. When
                    // mPeilv holds several space-separated odds, each bet takes the odds at its
                    // own index, and bets past the end use the first odds with the first bet's
                    // price. For example, with mPeilv "1.9 2.1", the bet at index 1 with price 10
                    // adds 21.0, and the bet at index 2 adds chatList[0].price × 1.9.
                    touzhuInfo.chatList.forEachIndexed { index, touZhuBean ->
                        totalAllZhuShu += touZhuBean.zhushu
                        totalPrice += (touZhuBean.zhushu * touZhuBean.per_price)
                        totalPriceAddPeilv += if ((touZhuBean.mPeilv ?: "").isNotEmpty() && touZhuBean.mPeilv!!.trim().contains(" ")) {
                            val pei = touZhuBean.mPeilv!!.trim().split(" ")
                            when {
                                index < pei.size -> touZhuBean.price * (if (pei[index].isEmpty()) 0.0 else pei[index].toDouble())
                                else -> touzhuInfo.chatList[0].price * (if (pei[0].isEmpty()) 0.0 else pei[0].toDouble())
                            }
                        } else {
                            // With a single odds value the bet adds price × odds, or 0 when mPeilv
                            // is empty; a price of 10 with mPeilv "1.95" adds 19.5.
                            touZhuBean.price * (if (touZhuBean.mPeilv.isEmpty()) 0.0 else touZhuBean.mPeilv.toDouble())
                        }
                    }
                    // Set before leaving so that timer ticks start being forwarded to the
                    // follow-up screen.
                    zhuiHaoBookTime = true
                    Intent().also {
                        it.putExtra("time", temTime)
                        it.putExtra("qishu", currQiShu)
                        it.putExtra("tag", gameInfo?.tag)
                        // gameId is parsed to Int, falling back to "-1" when game_id is null.
                        it.putExtra("gameId", (gameInfo?.game_id ?: "-1").toInt())
                        it.putExtra("zhushu", totalAllZhuShu)
                        it.putExtra("totalPriceAddPeilv", totalPriceAddPeilv)
                        it.putExtra("totalPrice", totalPrice)
                        it.putExtra("isLock", isLock)
                        // The bets travel as the text of chatList.toString(), not as objects.
                        it.putExtra("mAdapterdata", touzhuInfo.chatList.toString())
                        // Calls the imported jumpZhuiHao function value, not this private method,
                        // with the prepared intent.
                        jumpZhuiHao.invoke(it)
                    }
                }
            }
        }
    }

    /**
     * Indexes 0 and 1 show exactly one of rlBetting and rlWanFa, hide historyRV and are recorded
     * in showViewIndex. Index 2 only shows historyRV on top and leaves the panels and
     * showViewIndex untouched.
     */
    private fun changeVis(index: Int) {
        when {
            index < TAG_HIS_VIEW -> {
                findViewById<RelativeLayout>(R.id.rlBetting)?.setViewVis(index == TAG_PLAY_VIEW)
                findViewById<RelativeLayout>(R.id.rlWanFa)?.setViewVis(index == TAG_WANFA_VIEW)
                findViewById<View>(R.id.historyRV)?.setViewVis(index == TAG_HIS_VIEW)
                showViewIndex = index
            }
            else -> findViewById<View>(R.id.historyRV)?.setViewVis(true)
        }
        // The arrow points up only while history is being opened. The play-name drawable shows
        // down on the betting panel and down_up on the menu panel, and none when there are fewer
        // than two groups.
        findViewById<ImageView>(R.id.imgArrow)?.setImageResource(if (index == TAG_HIS_VIEW) R.mipmap.arrow_up else R.mipmap.arrow)
        findViewById<TextView>(R.id.tvWanFaName)
                .setCompoundDrawablesWithIntrinsicBounds(
                        null, null, if (wanFaList.isNotEmpty() && wanFaList.size != 1)
                    activity.resources.getDrawable(
                            if (showViewIndex == TAG_PLAY_VIEW) R.mipmap.down else R.mipmap.down_up
                    ) else null, null
                )
    }


    /**
     * Only one of the three history adapters is kept at a time; showing another game type sets the
     * others to null, so switching back builds a fresh one.
     */
    private var historyAdapter: LotteryHistoryKaijiangAdapter? = null
    private var historyPkNNAdapter: HistoryPkNNAdapter? = null
    private var historyTiZiAdapter: HistoryTiZiAdapter? = null
    private var mHeaderAndFooterWrapper: HeaderAndFooterWrapper<Prev>? = null
    private var hisHeadView: View? = null
    private var ll_seven_item_lishi: LinearLayout? = null
    private var ll_eight_item_lishi: LinearLayout? = null
    private var ll_three_item_lishi: LinearLayout? = null
    private var ll_five_item_lishi: LinearLayout? = null
    private var ll_six_item_lishi: LinearLayout? = null
    private var ll_two_item_lishi: LinearLayout? = null


    /**
     * Inflated once and used only as the parent when inflating hisHeadView, which is then added as
     * a list header.
     */
    private var historyView: View? = null
    /**
     * The adapter is chosen by js_tag. "tzyx" uses the ladder adapter with the header, "pkniuniu"
     * uses dataBuild output without a header and does nothing when that is null, and every other
     * tag uses the general adapter with the header.
     */
    private fun setPopHistory() {
        when (gameInfo?.js_tag) {
            "tzyx" -> {
                setLayoutHis()
                historyAdapter = null
                historyPkNNAdapter = null
                if (historyTiZiAdapter == null) {
                    val hisRV = findViewById<RecyclerView>(R.id.recyclerview_lisikaijiang2)
                    hisRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    historyTiZiAdapter = HistoryTiZiAdapter(context, historyList)
                    mHeaderAndFooterWrapper = HeaderAndFooterWrapper(historyTiZiAdapter)
                    mHeaderAndFooterWrapper?.clearHeaderView()
                    mHeaderAndFooterWrapper?.addHeaderView(hisHeadView)
                    hisRV.adapter = mHeaderAndFooterWrapper
                } else {
                    historyTiZiAdapter!!.setNewData(historyList)
                }
                // The RecyclerView's adapter is the wrapper, so the wrapper is the one notified.
                mHeaderAndFooterWrapper?.notifyDataSetChanged()
            }
            "pkniuniu" -> {
                val dataList = historyList.dataBuild()
                if (dataList != null) {
                    historyAdapter = null
                    historyTiZiAdapter = null
                    if (historyPkNNAdapter == null) {
                        val hisRV = findViewById<RecyclerView>(R.id.recyclerview_lisikaijiang2)
                        hisRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        historyPkNNAdapter = HistoryPkNNAdapter(
                                context,
                                dataList
                        )
                        hisRV.adapter = historyPkNNAdapter
                    } else {
                        historyPkNNAdapter!!.setNewData(dataList)
                        historyPkNNAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            else -> {
                setLayoutHis()
                historyPkNNAdapter = null
                historyTiZiAdapter = null
                if (historyAdapter == null) {
                    handleHistoryList()
                } else {
                    // A reused general adapter can belong to a different game of another type, so
                    // yearid and js_tag are reapplied before the new data.
                    historyAdapter?.setYearid(gameInfo?.yearid?.toInt() ?: 0)
                    historyAdapter?.setJsTag(gameInfo?.js_tag!!)
                    historyAdapter?.setNewData(historyList)
                }
                mHeaderAndFooterWrapper?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The header is inflated once. Each call shows one row group for the current js_tag and
     * relabels its columns: 3d and qxc share the seven-column row, xync, xypk and pk10 share the
     * three-column row with different last labels, and k3, 11x5 and pcdd share the five-column
     * row. An unlisted tag leaves the previous visibility unchanged.
     */
    private fun setLayoutHis() {
        if (historyView == null) {
            historyView = LayoutInflater.from(context).inflate(R.layout.popwindow_history_kaijiang, null)
            val llRoot = historyView?.findViewById<LinearLayout>(R.id.his_root)
            // Inflating with llRoot as parent but attachToRoot false gives the header proper
            // layout params while leaving it detached, so it can be added to the wrapper.
            hisHeadView = LayoutInflater.from(context).inflate(R.layout.view_his_pop_head, llRoot, false)
            ll_seven_item_lishi = hisHeadView?.findViewById(R.id.ll_seven_item_lishi)
            ll_eight_item_lishi = hisHeadView?.findViewById(R.id.ll_eight_item_lishi)
            ll_three_item_lishi = hisHeadView?.findViewById(R.id.ll_three_item_lishi)
            ll_five_item_lishi = hisHeadView?.findViewById(R.id.ll_five_item_lishi)
            ll_six_item_lishi = hisHeadView?.findViewById(R.id.ll_six_item_lishi)
            ll_two_item_lishi = hisHeadView?.findViewById(R.id.ll_two_item_lishi)
        }
        when (gameInfo?.js_tag) {
            "3d" -> {
                ll_seven_item_lishi?.visibility = View.VISIBLE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_three_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
                ll_six_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
                hisHeadView?.findViewById<TextView>(R.id.tv_aaaaaaa)?.text = "和值"
                hisHeadView?.findViewById<TextView>(R.id.tv_bbbbbbb)?.text = "跨度"
                hisHeadView?.findViewById<TextView>(R.id.tv_seven_baiwei)?.text = "百位"
                hisHeadView?.findViewById<TextView>(R.id.tv_seven_shiwei)?.text = "十位"
                hisHeadView?.findViewById<TextView>(R.id.tv_seven_gewei)?.text = "个位"
            }
            "qxc" -> {
                ll_seven_item_lishi?.visibility = View.VISIBLE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_three_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
                ll_six_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
                hisHeadView?.findViewById<TextView>(R.id.tv_aaaaaaa)?.text = "千位"
                hisHeadView?.findViewById<TextView>(R.id.tv_bbbbbbb)?.text = "百位"
                hisHeadView?.findViewById<TextView>(R.id.tv_seven_baiwei)?.text = "十位"
                hisHeadView?.findViewById<TextView>(R.id.tv_seven_shiwei)?.text = "个位"
                hisHeadView?.findViewById<TextView>(R.id.tv_seven_gewei)?.text = "总和"
            }
            "tzyx" -> {
                ll_two_item_lishi?.visibility = View.VISIBLE
                ll_six_item_lishi?.visibility = View.GONE
                ll_seven_item_lishi?.visibility = View.GONE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_three_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
            }
            "ssc" -> {
                ll_eight_item_lishi?.visibility = View.VISIBLE
                ll_three_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
                ll_six_item_lishi?.visibility = View.GONE
                ll_seven_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
            }
            "lhc" -> {
                ll_six_item_lishi?.visibility = View.VISIBLE
                ll_seven_item_lishi?.visibility = View.GONE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_three_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
            }
            "xync" -> {
                ll_three_item_lishi?.visibility = View.VISIBLE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
                ll_six_item_lishi?.visibility = View.GONE
                ll_seven_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
                hisHeadView?.findViewById<TextView>(R.id.chage_texiao_tv)?.text = "总和"
            }
            "xypk" -> {
                ll_three_item_lishi?.visibility = View.VISIBLE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
                ll_six_item_lishi?.visibility = View.GONE
                ll_seven_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
                hisHeadView?.findViewById<TextView>(R.id.chage_texiao_tv)?.text = "形态"
            }
            "pk10" -> {
                ll_three_item_lishi?.visibility = View.VISIBLE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_five_item_lishi?.visibility = View.GONE
                ll_six_item_lishi?.visibility = View.GONE
                ll_seven_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
                hisHeadView?.findViewById<TextView>(R.id.chage_texiao_tv)?.text = "冠亚军和"
            }
            "k3", "11x5", "pcdd" -> {
                ll_five_item_lishi?.visibility = View.VISIBLE
                ll_eight_item_lishi?.visibility = View.GONE
                ll_three_item_lishi?.visibility = View.GONE
                ll_six_item_lishi?.visibility = View.GONE
                ll_seven_item_lishi?.visibility = View.GONE
                ll_two_item_lishi?.visibility = View.GONE
                when (gameInfo?.js_tag) {
                    "pcdd" -> {
                        hisHeadView?.findViewById<TextView>(R.id.change_he_zhi_tv)?.text = "色波"
                        hisHeadView?.findViewById<TextView>(R.id.tv_five_dx)?.text = "大小"
                        hisHeadView?.findViewById<TextView>(R.id.tv_five_ds)?.text = "单双"
                    }
                    "11x5" -> {
                        hisHeadView?.findViewById<TextView>(R.id.change_he_zhi_tv)?.text = "跨度"
                        hisHeadView?.findViewById<TextView>(R.id.tv_five_dx)?.text = "重号个数"
                        hisHeadView?.findViewById<TextView>(R.id.tv_five_ds)?.text = "总和值"
                    }
                    "k3" -> {
                        hisHeadView?.findViewById<TextView>(R.id.change_he_zhi_tv)?.text = "和值"
                        hisHeadView?.findViewById<TextView>(R.id.tv_five_dx)?.text = "大小"
                        hisHeadView?.findViewById<TextView>(R.id.tv_five_ds)?.text = "单双"
                    }
                }
            }
        }
    }


    /**
     * Needs gameInfo with js_tag and tag set, because the !! operators throw otherwise. Headers
     * are cleared before adding hisHeadView so it appears only once.
     */
    private fun handleHistoryList() {
        val hisRV = findViewById<RecyclerView>(R.id.recyclerview_lisikaijiang2)
        hisRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        historyAdapter = LotteryHistoryKaijiangAdapter(context, historyList, gameInfo!!.js_tag!!, gameInfo!!.tag!!, gameInfo?.yearid?.toInt() ?: 0)
        mHeaderAndFooterWrapper = HeaderAndFooterWrapper(historyAdapter)
        mHeaderAndFooterWrapper?.clearHeaderView()
        mHeaderAndFooterWrapper?.addHeaderView(hisHeadView)
        hisRV.adapter = mHeaderAndFooterWrapper
    }


    /**
     * Stops forwarding timer ticks and refreshes the balance. If the balance differs from the
     * snapshot, the bet input is cleared and the dialog closed, for example after a purchase made
     * on the follow-up screen.
     */
    fun onResume() {
        zhuiHaoBookTime = false
        freshPrice()
        if (cachePrice != userPrice) {
            playLayout?.resetView()
            findViewById<EditText>(R.id.etMoney).setText("")
            dismiss()
        }
    }

    /**
     * Both presenters are stopped before the dialog's own onStop.
     */
    override fun onStop() {
        mPresenter?.onDestory()
        mCpTimerPresenter?.onDestory()
        super.onStop()
    }

    fun setTimeDown() {
        mCpTimerPresenter?.czKjTimer()
    }

    /**
     * Acts only while the history list is not GONE. It skips the refetch when every record has
     * balls and a record for the previous issue exists; for example, with currQiShu "1005" it
     * looks for qishu "1004". If either condition fails, 11 draws are requested again.
     */
    override fun needGetKj(flag: Boolean) {
        if (findViewById<View>(R.id.historyRV).visibility != View.GONE) {
            gameInfo?.apply {
                // With no current issue, 0 is used, so the previous-issue check normally fails and
                // a refetch follows.
                var lastQiShu: Long = if (currQiShu.isNotEmpty()) (currQiShu.toLong() - 1) else 0
                historyList.filter { it.balls == "" }.apply {
                    if (this.isEmpty()) {
                        historyList.filter { it.qishu == "$lastQiShu" }.apply {
                            if (this.isNotEmpty()) {
                                // This return exits needGetKj itself, not only the apply block.
                                return
                            }
                        }
                    }
                }
                mPresenter?.getKjCpLog(tag, "", 11, 0, 0)
            }
        }
    }

}
