/*
 * Shows either one red packet's details (model 1) or the user's received and sent packet history
 * (model 2), chosen from intent extras when the screen starts. initView reads the extras, hands
 * the adapter the shared mList plus the mode and admin lambdas, switches the header views and asks
 * the presenter to load. The presenter answers through upUIByBagInfo, which refills mList and
 * redraws the list. In history mode the switch menu and the two summary views reload the list as
 * received or sent, and onDestroy releases the presenter.
 */
package co.galrilor.android.plugin.chatroom.ui

import a.b.c.d.e.http.utils.HttpUtils
import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import co.galrilor.android.commonlib.loadingdialog.LoadingView
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.adapter.RedBagInfoAdapter
import co.galrilor.android.plugin.chatroom.bean.ButtonBtnBean
import co.galrilor.android.plugin.chatroom.bean.WelfareBean
import co.galrilor.android.plugin.chatroom.message.RedBagBean
import co.galrilor.android.plugin.chatroom.message.RedUser
import co.galrilor.android.plugin.chatroom.setFromHtml
import co.galrilor.android.plugin.chatroom.setViewVis
import co.galrilor.android.plugin.chatroom.widget.askBottomList
import co.galrilor.ui.tocleanmvp.base.BaseMvpActivity
import co.galrilor.wedgit.drawable.TitleArrowDrawable
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.act_red_bag_info.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import android.view.View

class RedBagInfoAct constructor() : BaseMvpActivity<RedBagInfoMVP.P>(),
        RedBagInfoMVP.V {
    private var isAdmin = false//是否群主或管理员
    private var mAdapter: RedBagInfoAdapter? = null
    private var model = 1//1红包详情，2红包记录
    private var redId = ""//红包记录id
    private val mList = arrayListOf<RedUser>()

    /**
     * Lambdas rather than values, so the adapter reads the current model and isAdmin on every
     * call.
     */
    private var isHistory = { model == 2 }
    private var isAdminFunc = { isAdmin }//判断是否是管理员或者群主
    override fun bindLayout(): Int {
        return R.layout.act_red_bag_info
    }


    override fun initView(view: View?) {
        LoadingView.init(this)
        // the presenter registers itself through setPresenter
        RedBagInfoP(this)
        ivBack.setImageDrawable(TitleArrowDrawable())
        // A missing extra defaults to 2, so callers must pass 1 explicitly to get the detail view.
        model = intent.getIntExtra("model", 2)
        isAdmin = intent.getBooleanExtra("isAdmin", isAdmin)
        redId = intent.getStringExtra("redId") ?: ""
        mAdapter = RedBagInfoAdapter(this, mList, isHistory, isAdminFunc)
        rv.adapter = mAdapter
        rv.layoutManager = LinearLayoutManager(this)
        changeModel()
        // History loads with an empty id and the mode value; the detail view loads the single
        // packet by redId.
        if (isHistory()) {
            mPresenter.getRedBagInfo("", model)
        } else {
            mPresenter.getRedBagInfo(redId)
        }
    }

    /**
     * Each view is tied to the mode or its negation, so the history header (myRL, ivRight) and the
     * detail-only views are never visible together.
     */
    private fun changeModel() {
        myRL.setViewVis(isHistory())
        tvRight.setViewVis(!isHistory())
        tvContent.setViewVis(!isHistory())
        ivRight.setViewVis(isHistory())
        resSum.setViewVis(!isHistory())
        tvInBag.setViewVis(!isHistory())
        tvType.setViewVis(!isHistory())
        expired.setViewVis(!isHistory())
    }

    override fun initEvent() {
        ivRight.setOnClickListener {
            askBottomList(mutableListOf(ButtonBtnBean() {
                name = "收到的红包"
                func = reFunc
            }, ButtonBtnBean() {
                name = "发出的红包"
                func = sendFunc
            }))
        }
        revView.setOnClickListener { reFunc() }
        sendView.setOnClickListener { sendFunc() }
        tvRight.setOnClickListener {
            startActivity(
                    intentFor<RedBagInfoAct>("model" to 2, "isAdmin" to isAdmin)
            )
        }
        ivBack.setOnClickListener {
            finish()
        }
        // In history mode the received list is also requested through HttpUtils.post, setting the
        // "received" heading as well.
        if (isHistory()) HttpUtils.post {
            reFunc()
        }
    }

    /**
     * The heading and the reload go together; received asks for type 2 and sent for type 1, the
     * same numbers upUIByBagInfo never checks.
     */
    val reFunc = {
        topName.text = "你共收到"
        mPresenter.getRedBagInfo("", 2)
    }
    val sendFunc = {
        topName.text = "你共发出"
        mPresenter.getRedBagInfo("", 1)
    }

    override fun upUIByBagInfoList(list: List<WelfareBean>?) {
    }

    @SuppressLint("SetTextI18n")
    override fun upUIByBagInfo(t: RedBagBean) {
        // mList is the adapter's backing list, so clearing it first makes each response replace
        // the rows rather than append.
        mList.clear()
        Glide.with(this).load(t.head_icon).placeholder(R.mipmap.ic_newme_defaulthead)
                .error(R.mipmap.ic_newme_defaulthead)
                .into(icon)
        if (model == 1) {
            tvContent.text = t.content
            topName.text = t.username + "的红包"
            showMoney.setViewVis(t.money > 0)
            showMoney.setFromHtml("<font color=\"#FF434343\"><big>" + t.money + "</big></font><small> 元</small>")
            tvType.setViewVis(t.type == 2)
            resSum.text = "已领取${t.receive_num}/${t.total_num},共${t.receive_money}/${t.total_money}元"
            tvInBag.setViewVis(t.status == 0)
            // Status 3 (expired) shows left-aligned with no right padding; status 2 (all claimed)
            // is centered with 10dp right padding; any other status hides this text.
            expired.text = if (t.status == 3) "该红包已过期" else "红包已被抢光"
            expired.gravity = if (t.status == 3) Gravity.LEFT else Gravity.CENTER
            expired.setPadding(0, 0, dip(if (t.status == 3) 0 else 10), 0)
            expired.setViewVis(t.status == 3 || t.status == 2)
            // Only when every share is claimed (for example 5 of 5) is the largest amount flagged
            // as peak and the list sorted largest first; maxBy keeps the first of equal amounts
            // and gives null on an empty list.
            if (t.receive_num != 0 && t.total_num != 0 && t.receive_num == t.total_num) {
                t.list.maxBy { it.money }?.also {
                    it.peak = true
                }
                if (t.list.size > 1)
                    t.list.sortByDescending { it.money }
                mAdapter?.showPeak = true
            } else {
                mAdapter?.showPeak = false
            }
        } else {
            // The plain text is at once replaced by the HTML version on the next line.
            showMoney.text = t.money.toString() + " 元"
            showMoney.setFromHtml("<font color='red'><big>" + t.money + "</big><small> 元</small></font>")
            resMoney.text = "" + t.total_receive_num
            sendMoney.text = "" + t.total_send_num
        }
        mList.addAll(t.list)
        mAdapter?.notifyDataSetChanged()
    }


    override fun showLoading() {
        LoadingView.show()
    }

    override fun disLoading(msg: String) {
        // An empty message dismisses the loading view without a toast.
        if (msg.isNotEmpty()) toast(msg)
        LoadingView.dismiss()
    }

    override fun isActive(): Boolean {
        return !isFinishing
    }

    override fun initPresenter() {

    }

    override fun setPresenter(presenter: RedBagInfoMVP.P?) {
        // A null presenter throws IllegalStateException here rather than failing later.
        mPresenter = checkNotNull(presenter)
    }

    /**
     * The loading view is cancelled and the presenter released and cleared, so no reference
     * outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LoadingView.cancel()
        mPresenter?.onDestory()
        mPresenter = null
    }
}
