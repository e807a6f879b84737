/*
 * Adapter for the category list. It shows each name, marks the row at index as selected and
 * reports clicks to the listener. A click within one second of the last accepted one is rejected
 * with a toast, which throttles goods requests. The list passed in is used as given, so later
 * changes to it show here.
 */
package com.solratra.auction.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solratra.auction.R;
import com.solratra.auction.bean.ClassLeftBean;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.OnItemClickListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ClassLeftAdapter extends RecyclerView.Adapter<ClassLeftAdapter.ViewHolder> {

    private List<ClassLeftBean> array;
    private Context context;
    private OnItemClickListener onItemClick;
    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * Selected row; it starts at 0, where the fragment puts its "all" entry.
     */
    private  int index=0;
    public ClassLeftAdapter(Context context, List<ClassLeftBean> array) {
        this.context = context;
        this.array = array;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_left_class, parent, false));
    }


    @Override
    public void onBindViewHolder(final ClassLeftAdapter.ViewHolder holder, int position) {
        holder.itemTv.setText(array.get(position).getName());
        if (index==position){
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return array == null ? 0 : array.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.item_tv)
        TextView itemTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Example: a click at 5500 ms after one accepted at 5000 ms is only 500 ms later, so
            // the toast appears and nothing is loaded.
            if (System.currentTimeMillis() - lastClickTime > 1000L) {
                lastClickTime = System.currentTimeMillis();

                // With no listener set, the click time is still recorded but the selection does
                // not move.
                if (onItemClick != null) {
                    index=getLayoutPosition();
                    onItemClick.onItemClick(index);
                    // A full refresh lets the previously selected row redraw as unselected.
                    notifyDataSetChanged();
                }
            } else {
                CustomToast.showToast(context, "正在加载数据");
            }
        }
    }
}
