/*
 * Lists the latest deals in appended pages and tells the listener both the row position and which
 * part was tapped. Each row shows a thumbnail, period and title, price, person and time. The
 * labels switch on whether the status is 0 (running) or anything else. When reloading, a caller
 * pairs clear with setData, and it uses getBean with the reported position to get the deal.
 */
package com.solratra.auction.ui;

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
import com.solratra.auction.bean.NewTransactionBean;
import com.solratra.auction.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Latest deals. A tap on the row reports type 0 (that period); a tap on go_tv, shown only on
 * ended rows, reports type 1 (the auction's running period).
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    private Context context;
    private List<NewTransactionBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * type is 0 for a tap on the row and 1 for a tap on go_tv; position is the list index that
     * getBean takes.
     */
    public interface OnItemClickListener {
        void onItemClick(int type, int position);
    }

    public TransactionAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends a page; the caller clears first when it reloads page 1.
     */
    public void setData(List<NewTransactionBean> data) {
        // Only appends, so passing the same page twice shows its deals twice.
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public NewTransactionBean getBean(int position) {
        return list.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewTransactionBean bean = list.get(position);
        // Only status 0 counts as running; every other status is treated as ended.
        boolean running = bean.getStatus() == 0;
        // Glide cancels any earlier request on the same ImageView, so a reused row does not end up
        // showing a late image from its previous item.
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).into(holder.imgView);
        holder.titleTv.setText("(第" + bean.getPeriod() + "期)" + bean.getTitle());
        // e.g. price 35 shows 当前价：￥35 on a running row and 成交价：￥35 on an ended one.
        holder.priceTv.setText((running ? "当前价：￥" : "成交价：￥") + bean.getPrice());
        holder.nameTv.setText((running ? "领先者：" : "成交者：") + bean.getName());
        holder.timeTv.setText(bean.getTime());
        // Set in both directions because holders are reused between rows. GONE also frees the
        // button's space on running rows.
        holder.goTv.setVisibility(running ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_view)
        ImageView imgView;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.go_tv)
        TextView goTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Both listeners are attached once per holder. go_tv consumes its own tap, so it
            // reports only type 1 and not also the row's type 0.
            itemView.setOnClickListener(v -> click(0));
            goTv.setOnClickListener(v -> click(1));
        }

        private void click(int type) {
            if (onItemClickListener != null) {
                // getLayoutPosition is -1 for a row that is no longer laid out, and getBean would
                // throw on it.
                onItemClickListener.onItemClick(type, getLayoutPosition());
            }
        }
    }
}
