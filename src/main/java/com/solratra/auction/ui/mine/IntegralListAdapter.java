/*
 * Shows a coin or points log in a RecyclerView, one IntegralBean per row with its title, time and
 * amount. The list lives here: clear empties it and setData appends a page, and each call redraws
 * every row with notifyDataSetChanged. Its rows share the adapter_integral_list layout with the
 * commission list.
 */
package com.solratra.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solratra.auction.R;
import com.solratra.auction.bean.IntegralBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a coin or points log; pages are appended by setData, and clear empties the list.
 */
public class IntegralListAdapter extends RecyclerView.Adapter<IntegralListAdapter.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter and empty at start, so no row is bound before setData runs.
     */
    private List<IntegralBean> list = new ArrayList<>();

    public IntegralListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds to the rows already held; callers that reload from the first page call clear
     * beforehand, and null input throws from addAll.
     */
    public void setData(List<IntegralBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_integral_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IntegralBean bean = list.get(position);
        holder.titleTv.setText(bean.getTitle());
        holder.timeTv.setText(bean.getTime());
        // The amount comes from getNum, where the commission adapter uses getCoin on the same
        // layout.
        holder.numTv.setText(bean.getNum());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.num_tv)
        TextView numTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Binding must come before AutoUtils.auto so the fields exist when the row's sizes are
            // adapted to the screen.
            AutoUtils.auto(itemView);
        }
    }
}
