/*
 * Shows offers in a RecyclerView, one row each with a score value, a coin amount plus the virtual
 * currency name, validity, a buy view and a description view, and lets at most one whole row be
 * marked. Rows are appended by setData or addData and emptied by clear. onBindViewHolder fills
 * each row, wires the buy, description and row taps, and restores the mark from the selected index
 * because row views are recycled. The selected index and currentView are shared between binding
 * and the row tap handler, and reSet clears both. Each action reaches the registered listener as a
 * code plus a position.
 */
package com.solratra.auction.ui.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solratra.auction.R;
import com.solratra.auction.bean.IntegralToDouBean;
import com.solratra.auction.bean.User;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class IntegralToDouAdapter extends RecyclerView.Adapter<IntegralToDouAdapter.ViewHolder> {
    private Context context;
    /**
     * Null until the first non-empty setData or addData; getItemCount treats that as zero rows.
     */
    private List<IntegralToDouBean> list;
    /**
     * Adapter position of the marked row, or -1 when none is marked.
     */
    private int selected = -1;
    /**
     * Row view that was toggled or bound last as the selected row. It is the only one unselected
     * directly.
     */
    private View currentView;//当前选中的视图
    private OnCouponsClickListener onItemClick;

    public interface OnCouponsClickListener {
        /**
         * @param action   1, 选中或者取消了选中状态
         *                 2,点击了购买
         *                 3,点击了说明
         * @param position
         */
        void OnCouponsClick(int action, int position);
    }

    public void setOnCouponsClickListener(OnCouponsClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public IntegralToDouAdapter(Context context) {
        this.context = context;
    }

    /**
     * Works like addData: appends rather than replaces, and null or empty input changes nothing
     * and skips the refresh.
     */
    public void setData(List<IntegralToDouBean> data) {
        if (data == null || data.size() == 0) return;
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void reSet() {
        // Only currentView is unmarked directly; other rows drop a stale mark when rebound, since
        // selected is now -1.
        selected = -1;
        if (currentView != null) {
            currentView.setSelected(false);
        }
    }

    public void addData(List<IntegralToDouBean> list) {
        if (list != null && list.size() > 0) {
            if (this.list == null) {
                this.list = new ArrayList<>();
            }
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // No refresh is sent when there is nothing to remove.
        if (list != null && list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public IntegralToDouBean getBean(int position) {
        // Position must be below getItemCount() and data must have been added, or list.get fails.
        return list.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_inegral_dou, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        IntegralToDouBean bean = list.get(position);
        holder.integralTv.setText(bean.getScore());
        holder.tokenTv.setText("有效期：" + bean.getEnd_time());
        // The tag is read at tap time, so the listener uses the position this recycled view is
        // bound to now.
        holder.buyView.setTag(position);
        holder.buyView.setOnClickListener(view -> {
            int clickedPosition = (int) view.getTag();
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(2, clickedPosition);
            }
        });
        //说明
        holder.smingTv.setTag(position);
        holder.smingTv.setOnClickListener(view -> {
            int clickedPosition = (int) view.getTag();
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(3, clickedPosition);
            }
        });
        holder.douTv.setText(bean.getCoin() + User.getVirtual_name());
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(view -> {
            int clickedPosition = (int) view.getTag();
            // Unmarks only the last marked row view, which keeps a single visible mark.
            if (currentView != null && !currentView.equals(view)) {
                currentView.setSelected(false);
            }
            view.setSelected(!view.isSelected());
            currentView = view;
            boolean selected = view.isSelected();
            // Example: with nothing marked, tapping row 0 marks it, sets selected to 0 and sends
            // (1, 0); tapping row 0 again unmarks it, the test matches, selected becomes -1 and
            // the listener gets (1, -1).
            if (IntegralToDouAdapter.this.selected == clickedPosition && !selected) {
                IntegralToDouAdapter.this.selected = -1;
            } else {
                IntegralToDouAdapter.this.selected = clickedPosition;
            }
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(1, IntegralToDouAdapter.this.selected);
            }
        });
        // Both branches set the state because recycled views may keep an old mark; the marked row
        // becomes currentView so a tap elsewhere can clear it.
        if (this.selected == position) {
            holder.itemView.setSelected(true);
            currentView = holder.itemView;
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.dou_tv)
        TextView douTv;
        @BindView(R.id.integral_tv)
        TextView integralTv;
        @BindView(R.id.token_tv)
        TextView tokenTv;
        @BindView(R.id.buy_view)
        LinearLayout buyView;
        @BindView(R.id.sming_tv)
        TextView smingTv;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Scales the inflated row's sizes with the AutoLayout utility after the views are
            // bound.
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(3, getLayoutPosition());
            }
        }

    }

}
