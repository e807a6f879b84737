/*
 * Lists points-shop goods in pages kept in one list. A caller resets with clear and then appends
 * pages with setData, and getObj returns the bean at a position the listener reports. Each row
 * shows a thumbnail, a title, the points followed by 积分, and the price after ￥.
 */
package com.solratra.auction.ui.home;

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
import com.solratra.auction.bean.MarkListBean;
import com.solratra.auction.utils.OnItemClickListener;
import com.solratra.auction.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Points-shop goods grid: picture, name, points price and money price; a tap on a row goes to the
 * listener.
 */
public class IntegralShopAdapter extends RecyclerView.Adapter<IntegralShopAdapter.ViewHolder> {

    private Context context;
    /**
     * Never replaced, only cleared or added to, so a reported position matches getObj until the
     * next change.
     */
    private List<MarkListBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public IntegralShopAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MarkListBean getObj(int position) {
        return list.get(position);
    }

    /**
     * To reload page 1, call this before setData, because setData only appends.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a page.
     */
    public void setData(List<MarkListBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_integral_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MarkListBean bean = list.get(position);
        // thumb goes through Utils.getImgUrl before Glide loads it.
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).into(holder.imgView);
        holder.titleTv.setText(bean.getTitle());
        // e.g. score 200 shows as 200积分.
        holder.integralTv.setText(bean.getScore() + "积分");
        holder.priceTv.setText("￥" + bean.getPrice());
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
        @BindView(R.id.integral_tv)
        TextView integralTv;
        @BindView(R.id.price_tv)
        TextView priceTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            // Attached once per holder. The inner class reads the listener field at tap time, so a
            // listener set later still applies.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // getLayoutPosition is -1 for a row no longer laid out, and getObj would throw
                    // on it.
                    onItemClickListener.onItemClick(getLayoutPosition());
                }
            });
        }
    }
}
