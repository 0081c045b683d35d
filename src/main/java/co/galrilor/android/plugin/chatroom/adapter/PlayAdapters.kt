/*
 * Recycler adapters for the bet screens: the play groups as tabs, each submenu's plays in rows of
 * four, and draw history rows with totals that depend on the game family. Item clicks reach
 * callers through a listener wrapper or a lambda, and each adapter keeps only the marking state it
 * needs to redraw.
 */
package co.galrilor.android.plugin.chatroom.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import co.galrilor.adapter.recycler.BxRecyclerViewAdapter
import co.galrilor.adapter.recycler.base.OnItemClickListener
import co.galrilor.adapter.recycler.base.RecyclerViewHolder
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.bean.PlayList
import co.galrilor.android.plugin.chatroom.bean.Prev
import co.galrilor.android.plugin.chatroom.bean.Submenu
import co.galrilor.android.plugin.chatroom.bean.Wanfa
import co.galrilor.android.plugin.chatroom.widget.Colors
import co.galrilor.android.plugin.chatroom.widget.setBg
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView

/** The play groups as tabs; the tapped one is marked. */
class WanFaTopAdapter(context: Context, list: MutableList<Wanfa>) :
        BxRecyclerViewAdapter<Wanfa>(context, R.layout.item_wanfa_top, list) {
    /**
     * Position of the marked tab. It starts at the first tab, and reset() returns it there.
     */
    private var selected = 0

    /**
     * Wraps the caller's listener so that the mark moves and every row redraws before the caller
     * hears of the tap.
     */
    override fun setOnItemClickListener(listener: OnItemClickListener) = super.setOnItemClickListener(object : OnItemClickListener() {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            selected = position
            notifyDataSetChanged()
            listener.onItemClick(view, holder, position)
        }
    })

    override fun convert(holder: RecyclerViewHolder, t: Wanfa, position: Int) {
        holder.setText(R.id.tvWanfaTop, t.name)
        // Every row is coloured on each bind, because notifyDataSetChanged rebinds every visible
        // row.
        holder.getView<TextView>(R.id.tvWanfaTop).setTextColor(if (position == selected) Colors.default_red else Colors.ball_gray)
    }

    fun reset() {
        selected = 0
        notifyDataSetChanged()
    }
}

/** Each submenu with its plays, four a row; the flagged play is marked and a tap chooses one. */
class WanFaSubMenuAdapter(context: Context, list: MutableList<Submenu>) :
        BxRecyclerViewAdapter<Submenu>(context, R.layout.item_wanfa_menu, list) {
    /**
     * Does nothing until a listener is set, so a tap before that is simply dropped.
     */
    private var listener: (groupPosition: Int, childPosition: Int, play: PlayList) -> Unit = { _, _, _ -> }

    fun setPlayItemSelectListenerNeedUpPlayStatus(listener: (groupPosition: Int, childPosition: Int, play: PlayList) -> Unit) {
        this.listener = listener
    }

    override fun convert(holder: RecyclerViewHolder, t: Submenu, position: Int) {
        holder.setText(R.id.tvMenuName, t.name)
        val plays = holder.getView<LinearLayout>(R.id.llPlays)
        // A recycled holder still holds the previous submenu's rows, so they are removed before
        // the new ones are built.
        plays.removeAllViews()
        // The index is taken before chunking, so i is the play's index in the whole playlist.
        // Example: six plays give rows [0,1,2,3] and [4,5], and tapping the second play of the
        // second row reports childPosition 5.
        t.playlist.withIndex().chunked(4).forEach { row ->
            plays.linearLayout {
                row.forEach { (i, play) ->
                    textView {
                        text = play.playname
                        setPadding(dip(8), dip(6), dip(8), dip(6))
                        setBg(if (play.playListFlag) Colors.default_red else Colors.white, Colors.ball_gray)
                        setTextColor(if (play.playListFlag) Colors.white else Colors.ball_red)
                        setOnClickListener { listener(position, i, play) }
                    }
                }
            }
        }
    }
}

/** Draw rows: issue, numbers and what the game's header columns show. */
open class HistoryAdapter(context: Context, list: MutableList<Prev>, protected var family: String = "") :
        BxRecyclerViewAdapter<Prev>(context, R.layout.item_history, list) {
    /**
     * Replaces the list object itself rather than copying into it, so the adapter from then on
     * works on the caller's list.
     */
    fun setNewData(list: MutableList<Prev>) {
        mDatas = list
        notifyDataSetChanged()
    }

    override fun convert(holder: RecyclerViewHolder, t: Prev, position: Int) {
        // Splits on both spaces and commas, and drops any piece that is not a number. Example: "1,
        // 2" splits into "1", "" and "2", and the empty piece is dropped.
        val nums = t.balls.split(" ", ",").mapNotNull { it.toIntOrNull() }
        val sum = nums.sum()
        holder.setText(R.id.tvHisQishu, t.qishu).setText(R.id.tvHisBalls, t.balls).setText(R.id.tvHisExtra, when {
            // This case is checked first so that the !! calls below always get a non-empty list.
            nums.isEmpty() -> ""
            // Example: "01 05 11 03 07" shows the spread 11 - 1 = 10, then chonghao, then the sum
            // 27.
            family == "11x5" -> "${nums.maxOrNull()!! - nums.minOrNull()!!}  ${t.chonghao}  $sum"
            // Example: "3 5 6" has sum 14, which is at least 11 and even, so it shows "14  大  双".
            family == "k3" -> "$sum  ${if (sum >= 11) "大" else "小"}  ${if (sum % 2 == 1) "单" else "双"}"
            else -> ""
        })
    }
}

class LotteryHistoryKaijiangAdapter(context: Context, list: MutableList<Prev>, js_tag: String, tag: String, private var yearid: Int) :
        HistoryAdapter(context, list, js_tag) {
    fun setYearid(yearid: Int) {
        this.yearid = yearid
    }

    fun setJsTag(js_tag: String) {
        // Changing the family alters what tvHisExtra shows for rows bound from then on.
        family = js_tag
    }
}

class HistoryTiZiAdapter(context: Context, list: MutableList<Prev>) : HistoryAdapter(context, list)

class HistoryPkNNAdapter(context: Context, list: MutableList<Prev>) : HistoryAdapter(context, list)
