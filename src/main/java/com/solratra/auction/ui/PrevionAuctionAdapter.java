/*
 * Binds a list of earlier auction periods into RecyclerView rows and forwards row taps as
 * positions. setData appends to one backing list and refreshes every row. getBean reads that same
 * list, so a position the listener reports can be passed straight to it. Each row is inflated from
 * adapter_previon_auction, and ButterKnife binds its views in the holder.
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
import com.solratra.auction.bean.PrevionAuction;
import com.solratra.auction.utils.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an auction's earlier periods: period, deal price, winner and end time. A tap on a row
 * reports its position.
 */
public class PrevionAuctionAdapter extends RecyclerView.Adapter<PrevionAuctionAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts empty and is never replaced or cleared here, so getItemCount is 0 until the first
     * setData and rows only ever grow.
     */
    private List<PrevionAuction> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public PrevionAuctionAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends a page. Page 1 is loaded again only from the empty view's refresh button, when
     * there is nothing to clear.
     */
    public void setData(List<PrevionAuction> data) {
        // An empty page still causes a full refresh; a null page makes addAll throw
        // NullPointerException.
        list.addAll(data);
        notifyDataSetChanged();
    }

    public PrevionAuction getBean(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0..size-1, including the -1
        // that getLayoutPosition gives for a row no longer laid out.
        return list.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_previon_auction, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrevionAuction bean = list.get(position);
        // The period is wrapped in the 第…期 pattern, e.g. period 12 shows as 第12期.
        holder.periodTv.setText("第" + bean.getPeriod() + "期");
        // Only status 0 reads as in progress; every other value, not just 1, shows as dealt.
        holder.statusTv.setText(bean.getStatus() == 0 ? "进行中" : "已成交");
        holder.priceTv.setText("成交价：￥" + bean.getPrice());
        holder.nameTv.setText("获得者：" + bean.getName());
        holder.timeTv.setText(bean.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A non-static inner class, so onClick reads the adapter's current listener at tap time, and a
     * listener set after the rows were created still gets taps.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.period_tv)
        TextView periodTv;
        @BindView(R.id.status_tv)
        TextView statusTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.time_tv)
        TextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before setOnItemClickListener are dropped.
            if (onItemClickListener != null) {
                // The layout position is the index into list that getBean expects.
                onItemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }
}
