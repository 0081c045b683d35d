/*
 * Shows a dialog listing welfare red bags, lets the user tap an open one to claim it, and keeps
 * each row's status and the open-bag counter in step with presenter callbacks. A tap first asks
 * the chat room presenter for the bag's current status. If the bag is still open, RedBagInfoP
 * claims it and reports back through upUIByBagInfo. The refreshed list arrives through
 * upUIByBagInfoList. Statuses are changed in place on the beans, and rows redraw after
 * notifyDataSetChanged.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import android.widget.Toast
import co.galrilor.adapter.recycler.BxRecyclerViewAdapter
import co.galrilor.adapter.recycler.base.RecyclerViewHolder
import co.galrilor.android.commonlib.dialog.BxDialog
import co.galrilor.android.commonlib.loadingdialog.LoadingView
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.bean.WelfareBean
import co.galrilor.android.plugin.chatroom.message.RedBagBean
import co.galrilor.android.plugin.chatroom.ui.ChatRoomContract
import co.galrilor.android.plugin.chatroom.ui.RedBagInfoMVP
import co.galrilor.android.plugin.chatroom.ui.RedBagInfoP
import co.galrilor.android.plugin.chatroom.utils.setUserPrice
import co.galrilor.android.plugin.chatroom.widget.Colors
import co.galrilor.android.plugin.chatroom.widget.setBg

class WelfListDialog(context: Context, val list: List<WelfareBean>, val p: ChatRoomContract.Presenter) : BxDialog(context,R.style.PopUpAndDownDialog),RedBagInfoMVP.V {
    private var mPresenter: RedBagInfoP? = null

    init {
        loadLayout(R.layout.dialog_ask_welf_list)
        setGCCanceledOnTouchOutside(true)
        getView(R.id.ivClose).setOnClickListener { dismiss() }
        // Fills the counter from the statuses as passed in, before any presenter has replied.
        showOpenCount()
        (getView(R.id.rv) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (getView(R.id.rv) as RecyclerView).adapter = object : BxRecyclerViewAdapter<WelfareBean>(context, R.layout.item_welf_list, list){
            override fun convert(holder: RecyclerViewHolder, t: WelfareBean, position: Int) {
                holder.setText(R.id.tvInfo,"${t.username} 发的 ${t.total_money} 元 ${if (t.type == 2) "手气红包" else "固定红包"}")
                val tvBtn = holder.getView<TextView>(R.id.tvBtn)
                // Open bags (status 0) get a yellow fill with red text; every other status gets
                // grey with white text.
                val color = Color.parseColor(if (t.status == 0)"#FFE2D500" else "#919191")
                setBg(tvBtn, color,color,5)
                tvBtn.setTextColor(if (t.status == 0)Colors.default_red else Colors.white)
                tvBtn.text = t.statusText()
                holder.convertView.setOnClickListener {
                    if (t.status == 0){
                        // The shown status may be stale, so it is checked again first; the
                        // callback stores the fresh status, and only a bag still at 0 is claimed.
                        p.readBagStatus("${t.id}","") {
                            t.status = it
                            if (t.status == 0){
                                mPresenter?.receiveRedBag("receiveRedBag","${t.id}")
                            }
                            (getView(R.id.rv) as RecyclerView).adapter?.notifyDataSetChanged()
                        }
                    }else{
                        Toast.makeText(context,"该红包已领取",Toast.LENGTH_SHORT).show()
                    }
                    // Runs on every tap, open or not, and does not wait for the status callback
                    // above; its result comes back through upUIByBagInfoList.
                    mPresenter?.getWelfList(p.roomNum())
                }
            }
        }

        // Created last in init, so the calls above reach it through null-safe access.
        mPresenter = RedBagInfoP(this)
    }

    override fun upUIByBagInfoList(list: List<WelfareBean>?) {
        val red_list = findViewById<RecyclerView>(R.id.rv)
        val adapter = red_list.adapter as BxRecyclerViewAdapter<WelfareBean>
        // Beans still open here take their status from the refreshed list, beans seen claimed keep
        // theirs, and missing ones are marked as fully claimed
        adapter.data.forEach { oldBean->
            val bean = list?.firstOrNull { oldBean.id == it.id && oldBean.type == it.type }
            // For example, a bean at 1 stays 1 even if the new list says 0, a bean at 0 takes the
            // new status, and a bean absent from the list becomes 2.
            if (bean == null) oldBean.status = 2 else if (oldBean.status == 0) oldBean.status = bean.status
        }
        showOpenCount()
        adapter.notifyDataSetChanged()
    }

    /** tvSize (可领红包): the open bags of the list shown. */
    private fun showOpenCount() {
        (getView(R.id.tvSize) as TextView).text = "${this.list.count { it.status == 0 }}"
    }

    /**
     * Left empty; the presenter is built in init instead.
     */
    override fun setPresenter(presenter: RedBagInfoMVP.P?) {
    }

    /**
     * Ties the view's active state to whether the dialog is showing.
     */
    override fun isActive(): Boolean = isShowing

    override fun showLoading() {
        LoadingView.show()
    }

    override fun disLoading(msg:String) {
        // An empty message only hides the loading view, with no toast.
        if (msg.isNotEmpty())
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show()
        LoadingView.dismiss()
    }

    override fun upUIByBagInfo(t: RedBagBean) {
        // A claim response of 0 is stored as 1, so the bag stops counting as open; beans match
        // when their id as text equals redid.
        val sta = if (t.status == 0)  1 else t.status
        list.filter { "${it.id}" == t.redid }.forEach {
            it.status = sta
        }
        if (t.user_price.isNotEmpty()){
            setUserPrice(t.user_price)
        }

        // Uses the raw response status: 2 means all claimed, 3 means expired, and anything else
        // means success, with the amount shown only when above zero.
        val s = when (t.status){
            2 -> "已领完"
            3 -> "已过期"
            else -> if (t.receive_money > 0) "领取成功,红包金额${t.receive_money}元" else "领取成功"
        }
        Toast.makeText(context,s,Toast.LENGTH_SHORT).show()

        (getView(R.id.rv) as RecyclerView).adapter?.notifyDataSetChanged()

        // Recounts the open bags after the statuses above have changed.
        showOpenCount()
    }
}
