/*
 * Shows coupon packages in a RecyclerView, one row each with price, bonus coin amount plus the
 * virtual currency name, title and validity, and lets at most one row be marked through its check
 * view. Rows are appended through setData or addData and emptied through clear. onBindViewHolder
 * fills each row, wires the check and buy views, and restores the mark from the selected index
 * because row views are recycled. The selected index and currentView are shared between binding
 * and the check-view tap handler, and reSet drops both. Every user action reaches the one
 * registered listener as an action code plus a position.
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
import com.solratra.auction.bean.BuyCouponsBean;
import com.solratra.auction.bean.User;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class BuyCouponsAdapter extends RecyclerView.Adapter<BuyCouponsAdapter.ViewHolder> {

    private Context context;
    /**
     * Adapter position of the marked row, or -1 when none is marked; onBindViewHolder reads it to
     * redraw the mark on recycled rows.
     */
    private int selected = -1;
    /**
     * Stays null until the first non-empty setData or addData, and getItemCount reports zero rows
     * until then.
     */
    private List<BuyCouponsBean> list;
    /**
     * Check view that was toggled or bound last as the selected row. Only this view is cleared
     * directly when another row is picked.
     */
    private View currentView;//当前选中的视图
    private OnCouponsClickListener onItemClick;

    public interface OnCouponsClickListener {
        /**
         * @param action   1, 选中或者取消了选中状态
         *                 2,用户点击了购买
         *                 3,点击了整个条目
         * @param position
         */
        void OnCouponsClick(int action, int position);
    }

    public void setOnCouponsClickListener(OnCouponsClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public BuyCouponsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to any rows already held rather than replacing them; a null or empty list is ignored
     * and no refresh is sent.
     */
    public void setData(List<BuyCouponsBean> data) {
        if (data == null || data.size() == 0) return;
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        // Refreshes only when rows were actually removed, so clearing an empty or never-filled
        // adapter triggers no redraw.
        if (list != null && list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Position must lie in 0..getItemCount()-1 and data must have been added first, or list.get
     * fails.
     */
    public BuyCouponsBean getDataByItem(int position) {
        return list.get(position);
    }

    /**
     * 取消选中状态
     */
    public void reSet() {
        // Only currentView is unmarked here; other bound rows lose a stale mark when they are next
        // bound, because selected is now -1.
        selected = -1;
        if (currentView != null) {
            currentView.setSelected(false);
        }
    }

    public void addData(List<BuyCouponsBean> list) {
        if (list != null && list.size() > 0) {
            if (this.list == null) {
                this.list = new ArrayList<>();
            }
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_buy_coupons, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BuyCouponsBean bean = list.get(position);
        // Positions are stored as tags so each listener reads the position its view is bound to at
        // tap time, not the one captured at an earlier bind.
        holder.checkTv.setTag(position);
        holder.buyView.setTag(position);
        //切换选中状态
        holder.checkTv.setOnClickListener(view -> {
            int clickedPosition = (int) view.getTag();
            // Unmarks the previously marked check view so that at most one shows as selected.
            if (currentView != null && !currentView.equals(view)) {
                currentView.setSelected(false);
            }
            view.setSelected(!view.isSelected());
            currentView = view;
            boolean selected = view.isSelected();
            // Example: with selected -1, tapping row 2 marks it and sets selected to 2; tapping
            // row 2 again unmarks it, the test matches and selected returns to -1; tapping row 4
            // while 2 is marked moves selected to 4.
            if (BuyCouponsAdapter.this.selected == (clickedPosition) && !selected) {
                BuyCouponsAdapter.this.selected = -1;
            } else {
                BuyCouponsAdapter.this.selected = clickedPosition;
            }
            if (onItemClick != null) {
                // Passes the new selected index, which is -1 after a deselect rather than the
                // tapped position.
                onItemClick.OnCouponsClick(1, BuyCouponsAdapter.this.selected);
            }
        });
        //点击了购买
        holder.buyView.setOnClickListener(view -> {
            int clickedPosition = (int) view.getTag();
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(2, clickedPosition);
            }
        });
        holder.priceTv.setText(bean.getPrice());
        holder.zsongTv.setText(bean.getCoin() + User.getVirtual_name());
        holder.typeTv.setText(bean.getTitle());
        holder.tokenTv.setText("有效期：" + bean.getEffective_time());
        // Recycled holders may carry an old mark, so both branches set the state; the marked row
        // becomes currentView so a later tap on another row can clear it.
        if (this.selected == position) {
            holder.checkTv.setSelected(true);
            currentView = holder.checkTv;
        } else {
            holder.checkTv.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.check_view)
        View checkTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.type_tv)
        TextView typeTv;
        @BindView(R.id.token_tv)
        TextView tokenTv;
        @BindView(R.id.zsong_tv)
        TextView zsongTv;
        @BindView(R.id.buy_view)
        LinearLayout buyView;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Scales the inflated row's sizes with the AutoLayout utility once its views are
            // bound.
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on the row outside the check and buy views arrive here as action 3, using the
            // holder's current layout position.
            if (onItemClick != null) {
                onItemClick.OnCouponsClick(3, getLayoutPosition());
            }
        }

    }

}
