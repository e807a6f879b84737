/*
 * Adapter for a coupon list whose rows are marked by position rather than by data: getItemCount is
 * fixed at 10 and onBindViewHolder never reads the stored list. Position 0 shows the use button,
 * position 1 an already-used icon, and later positions an expired icon. Taps are reported through
 * OnCouponsClickListener as a type code plus a position: 2 comes from the use button and 3 from
 * the holder's own row click handler.
 */
package com.solratra.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solratra.auction.R;
import com.solratra.auction.bean.BuyCouponsBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private List<BuyCouponsBean> list;
    private OnCouponsClickListener onCouponsClickListener;
    private Context context;

    public CouponAdapter(Context context) {
        this.context = context;
    }

    public void setOnCouponsClickListener(OnCouponsClickListener listener) {
        this.onCouponsClickListener = listener;
    }

    /**
     * Keeps the given list by reference and redraws every row; the row count does not depend on
     * the list.
     */
    public void setData(List<BuyCouponsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list set earlier; null or empty input is ignored and nothing is redrawn.
     */
    public void addData(List<BuyCouponsBean> list) {
        if (list != null && list.size() > 0){
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // E.g. position 0 gets the use button, 1 the used icon and 5 the expired icon; exactly one
        // of useView and imgView is visible in each row.
        if (position == 0){
            holder.useView.setVisibility(View.VISIBLE);
            holder.imgView.setVisibility(View.GONE);
        }else {
            holder.imgView.setVisibility(View.VISIBLE);
            holder.useView.setVisibility(View.GONE);
            if (1 == position){
                holder.imgView.setImageResource(R.drawable.have_use_icon);
            }else {
                holder.imgView.setImageResource(R.drawable.expire_icon);
            }
        }
        // The position at bind time is stored on the view and read back on click, so the callback
        // gets the position from the latest bind of that view.
        holder.useView.setTag(position);
        holder.useView.setOnClickListener(v -> {
            int p = (int) v.getTag();
            if (onCouponsClickListener != null){
                onCouponsClickListener.OnCouponsClick(2,p);
            }
        });
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return 10;
    }

    /**
     * type tells which control was tapped; position identifies the row.
     */
    public interface OnCouponsClickListener {
        void OnCouponsClick(int type, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.use_tv)
        TextView useTv;
        @BindView(R.id.token_tv)
        TextView tokenTv;
        @BindView(R.id.use_view)
        LinearLayout useView;
        @BindView(R.id.img_view)
        ImageView imgView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Reports type 3 with the layout position at the moment of the tap.
         */
        @Override
        public void onClick(View v) {
            if (onCouponsClickListener != null) {
                onCouponsClickListener.OnCouponsClick(3, getLayoutPosition());
            }
        }
    }


}
