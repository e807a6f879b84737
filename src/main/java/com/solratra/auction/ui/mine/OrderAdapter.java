/*
 * Keeps a list of OrderBean rows that addData appends to, remove shortens and clear empties, with
 * each change redrawing all rows. Binding picks the status text and which of the two buttons
 * appear from process and pay_status, and setButton wires each shown button so a tap goes through
 * click to the single listener as a (tag, position) pair. Hosts use getBean to find the order
 * behind a reported position.
 */
package com.solratra.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solratra.auction.R;
import com.solratra.auction.bean.OrderBean;
import com.solratra.auction.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Order rows: picture, title, amount paid and state, with the buttons the state allows. Taps come
 * back as (tag, position): 0 cancel, 1 pay, 2 logistics, 3 detail (the row itself, or 确认收货,
 * which the detail screen does), 4 晒单.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter; positions reported to the listener index into this list.
     */
    private List<OrderBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * tag names which control was pressed, position the row index as of the last binding.
     */
    public interface OnItemClickListener {
        void onItemClick(int tag, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OrderBean getBean(int position) {
        return list.get(position);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void addData(List<OrderBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Rows after the removed one move up by one; redrawing everything rebinds them so their click
     * handlers get the new positions. An index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderBean bean = list.get(position);
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).into(holder.imgView);
        holder.titleTv.setText(bean.getTitle());
        // The amount is prefixed with the yuan sign, so an amount of 12.5 reads ￥12.5.
        holder.priceTv.setText("￥" + bean.getPay_amount());
        // Holders are recycled, so both buttons are hidden first and only the branch below shows
        // the ones this state needs; otherwise a row could keep buttons left over from another
        // order.
        holder.btn1.setVisibility(View.GONE);
        holder.btn2.setVisibility(View.GONE);
        int process = bean.getProcess();
        // The checks run in order: cancelled (-1) beats everything, then any order not paid
        // (pay_status other than 1), then process 0 and 1, and any other process counts as
        // finished. For example process 1 with pay_status 0 shows 待付款, not 待收货.
        if (process == -1) {
            holder.statusTv.setText("已取消");
        } else if (bean.getPay_status() != 1) {
            holder.statusTv.setText("待付款");
            setButton(holder.btn1, "取消订单", 0, position);
            setButton(holder.btn2, "立即支付", 1, position);
        } else if (process == 0) {
            holder.statusTv.setText("待发货");
        } else if (process == 1) {
            holder.statusTv.setText("待收货");
            setButton(holder.btn1, "查看物流", 2, position);
            setButton(holder.btn2, "确认收货", 3, position);
        } else {
            holder.statusTv.setText("已完成");
            // Only is_sunburn equal to 1 hides the post button; any other value offers it, on the
            // second button slot.
            if (bean.getIs_sunburn() != 1) {
                setButton(holder.btn2, "晒单", 4, position);
            }
        }
        // The row click uses tag 3, the same tag as the 确认收货 button.
        holder.itemView.setOnClickListener(v -> click(3, position));
    }

    /**
     * Each call replaces the button's earlier click listener, so a recycled button never reports a
     * stale tag or position.
     */
    private void setButton(TextView btn, String text, int tag, int position) {
        btn.setVisibility(View.VISIBLE);
        btn.setText(text);
        btn.setOnClickListener(v -> click(tag, position));
    }

    private void click(int tag, int position) {
        // With no listener set, taps are simply dropped.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(tag, position);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_view)
        ImageView imgView;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.status_tv)
        TextView statusTv;
        @BindView(R.id.btn_1)
        TextView btn1;
        @BindView(R.id.btn_2)
        TextView btn2;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }
}
