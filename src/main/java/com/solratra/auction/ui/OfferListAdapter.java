/*
 * Keeps bid rows in a list that grows page by page: setData appends, clear empties it, and rows
 * are labelled by position alone. Because the leading label always goes to row 0, the caller must
 * keep the list newest first and clear it before reloading.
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
import com.solratra.auction.bean.OfferListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Bid rows of one auction period, newest first, so the first row is the leading bid.
 */
public class OfferListAdapter extends RecyclerView.Adapter<OfferListAdapter.ViewHolder> {

    private Context context;
    /**
     * Accumulates pages across setData calls until clear is called.
     */
    private List<OfferListBean> list = new ArrayList<>();

    public OfferListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends a page; the caller clears first when it reloads page 1.
     */
    public void setData(List<OfferListBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_offer_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OfferListBean bean = list.get(position);
        // Row 0 is marked leading and set selected for its styling; every other row is marked out,
        // so the labels depend only on list order.
        holder.statusTv.setText(position == 0 ? "领先" : "出局");
        holder.statusTv.setSelected(position == 0);
        holder.nameTv.setText(bean.getName());
        // The bean's price string is shown after a currency sign.
        holder.priceTv.setText("￥" + bean.getPrice());
        holder.timeTv.setText(bean.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.status_tv)
        TextView statusTv;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.time_tv)
        TextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
