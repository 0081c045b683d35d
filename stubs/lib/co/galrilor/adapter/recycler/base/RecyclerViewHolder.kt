// Stand-in for the maker's recycler library (not served): a row's views by id.
package co.galrilor.adapter.recycler.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

open class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val convertView: View get() = itemView

    fun <T : View> getView(viewId: Int): T = itemView.findViewById(viewId)

    fun setText(viewId: Int, text: String?): RecyclerViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }
}

abstract class OnItemClickListener {
    abstract fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int)
}
