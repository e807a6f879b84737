/*
 * Shows the member's auctions in NewHomeTabAdapter's shared card. Price, time and bid count are
 * set directly rather than through setTime, so no countdown or state label applies here. addData
 * with page 1 replaces the rows, and clear empties them. Taps report the layout position that
 * getObj takes.
 */
package com.solratra.auction.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.solratra.auction.R;
import com.solratra.auction.bean.CompeteBean;
import com.solratra.auction.utils.OnItemClickListener;
import com.solratra.auction.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the member's auctions (myauctions rows) on the home auction card: picture, title,
 * price, time and how many bids the member made.
 */
public class MineBuyingAdapter extends RecyclerView.Adapter<NewHomeTabAdapter.ViewHolder> {

    private Context context;
    private List<CompeteBean> list = new ArrayList<>();
    private OnItemClickListener onItemClick;

    public MineBuyingAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public CompeteBean getObj(int position) {
        return list.get(position);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Page 1 replaces the rows, later pages are appended.
     */
    public void addData(List<CompeteBean> data, int page) {
        // e.g. after three pages, addData(rows, 1) leaves only rows, while addData(rows, 2)
        // appends them to what is there.
        if (page == 1) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public NewHomeTabAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewHomeTabAdapter.ViewHolder holder = new NewHomeTabAdapter.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.adapter_home_tab, parent, false));
        // Attached once per holder; it reads onItemClick at tap time.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onItemClick(holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(NewHomeTabAdapter.ViewHolder holder, int position) {
        CompeteBean bean = list.get(position);
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).into(holder.imgView);
        holder.titleTv.setText(bean.getTitle());
        // The price string is shown as given after ￥, with no formatting, e.g. 12.00 shows ￥12.00.
        holder.priceTv.setText("￥" + bean.getPrice());
        // time is the bean's own string, shown as is; nothing here counts it down.
        holder.timeTv.setText(bean.getTime());
        // e.g. click_num 3 shows 已出价3次. bidTv carries the count here instead of the bid button
        // text.
        holder.bidTv.setText("已出价" + bean.getClick_num() + "次");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
