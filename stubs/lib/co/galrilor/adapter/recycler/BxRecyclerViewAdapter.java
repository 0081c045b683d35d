// Stand-in for the maker's recycler library (not served): an adapter over one item layout; convert
// fills a row, and a tap on a row reaches the OnItemClickListener.
package co.galrilor.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import co.galrilor.adapter.recycler.base.OnItemClickListener;
import co.galrilor.adapter.recycler.base.RecyclerViewHolder;

public abstract class BxRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected final Context mContext;
    private final int layoutId;
    protected List<T> mDatas;
    private OnItemClickListener listener;

    public BxRecyclerViewAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        this.layoutId = layoutId;
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public abstract void convert(RecyclerViewHolder holder, T t, int position);

    public List<T> getData() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        if (listener != null) {
            holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder, holder.getAdapterPosition()));
        }
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
