/*
 * Shows a list of CompeteBean records in a RecyclerView, one inflated row per record, and turns
 * button taps into numbered action callbacks. Callers fill the list with addData and shrink it
 * with remove or clear, and each of these refreshes the whole view. onBindViewHolder resets a
 * row's optional views and then picks a layout from the bean's type string. The set helpers attach
 * click listeners that find the bean through the position stored in the button's tag. The listener
 * receives an action code, the position, and either an auction id or an order id, depending on the
 * button.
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

import com.solratra.auction.R;
import com.solratra.auction.bean.CompeteBean;
import com.solratra.auction.utils.Utils;
import com.bumptech.glide.Glide;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class MineCompeteAdapter extends RecyclerView.Adapter<MineCompeteAdapter.ViewHolder> {

    private Context context;
    /**
     * Stays null until the first non-empty addData, so every reader checks for null before using
     * it.
     */
    private List<CompeteBean> list;

    /**
     * May be null; every click handler checks it and does nothing when no listener is set.
     */
    private OnItemClickListener onItemClickListener;

    public CompeteBean getBean(int position) {
        // Returns null for a null or empty list, otherwise the element at position.
        return list == null || list.size() <= 0 ? null : list.get(position);
    }

    public void clear() {
        if (list != null && list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Action codes: 0 continue bidding and 5 next round pass the auction id; 1 cancel, 2 pay,
         * 3 logistics and 4 share pass the order id.
         */
        void OnItemClick(int action, int position, String id);
    }

    public void remove(int position) {
        if (list != null && list.size() > 0) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends rather than replaces, so paged results pile up; a null or empty argument is ignored
     * and triggers no refresh.
     */
    public void addData(List<CompeteBean> list) {
        if (list != null && list.size() != 0) {
            if (this.list == null) this.list = new ArrayList<>();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * The context serves for inflating rows, reading colours and loading images with Glide.
     */
    public MineCompeteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take the RecyclerView's layout
        // params without being added twice.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_minecompete, parent, false));
    }

    @Override
    public int getItemCount() {
        // Zero until data arrives, so an adapter with no data shows an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CompeteBean bean = list.get(position);
        String type = bean.getType();
        // The bound position goes into each button's tag, so the shared click handlers can read
        // which row was tapped when the row view is recycled.
        holder.btn1.setTag(position);
        holder.btn2.setTag(position);
        // Rows are recycled, so every optional view is hidden and the price and label are reset
        // before the type branch shows only what it needs; otherwise a reused row would keep views
        // from its earlier type.
        holder.btn1.setVisibility(View.GONE);
        holder.btn2.setVisibility(View.GONE);
        holder.typeImg.setVisibility(View.GONE);
        holder.btnView.setVisibility(View.GONE);
        holder.chengjView.setVisibility(View.GONE);
        holder.priceTv.setVisibility(View.VISIBLE);
        holder.jingmTv.setText("竞买价：");
        int is_sunburn = bean.getIs_sunburn();

        // The text colour is reset here because the nobuyed branch with a deal turns numTv red,
        // and a recycled row would keep that red otherwise.
        holder.numTv.setTextColor(context.getResources().getColor(R.color.color_323232));
        if ("buying".equals(type)) { //竞买中
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.jiesView.setVisibility(View.GONE);
            holder.statusTv.setText("进行中");

            setBuying(holder.btn1, holder.btn2);
            holder.btnView.setVisibility(View.VISIBLE);
            holder.numText.setText("我出价：");
            holder.numTv.setText(bean.getClick_num() + "次");
        } else if ("buyed".equals(type)) { //已购买
            holder.jiesView.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
            holder.typeImg.setVisibility(View.VISIBLE);
            holder.typeImg.setImageResource(R.drawable.maidao_icon);
            holder.jiesTv.setText(bean.getDiscount() + "%");
            holder.numText.setText("我出价：");
            holder.numTv.setText(bean.getClick_num() + "次");
            holder.btnView.setVisibility(View.VISIBLE);
            // Buttons for a bought item depend on the share flag and the process stage, which
            // setBuyed checks.
            setBuyed(holder.btn1, holder.btn2, is_sunburn, bean.getProcess());
        } else if ("nobuyed".equals(type)) { //未买到
            int nobyed_flag = bean.getNobyed_flag();
            // A flag of 0 shows the refund layout with only the next-round button; any other value
            // shows the deal price, the buyer name and the returned coins, and keeps btnView
            // hidden.
            if (nobyed_flag == 0) { //未到达保底价
                holder.btnView.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.VISIBLE);
                holder.jiesView.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.GONE);
                holder.priceTv.setVisibility(View.GONE);
                holder.numText.setText("已退款，已送积分");
                holder.numTv.setText("");
                holder.jingmTv.setText("未达到保底价");
                holder.btn2.setText("进入下一期");
                nextAuction(holder.btn2);
            } else { //有成交人
                holder.statusTv.setText("未买到");
                holder.jiesView.setVisibility(View.VISIBLE);
                holder.statusTv.setVisibility(View.GONE);
                holder.jiesTv.setText(bean.getDiscount() + "%");
                holder.numTv.setTextColor(context.getResources().getColor(R.color.color_f0341f));
                holder.numText.setText("成交价：");
                holder.numTv.setText(bean.getDeal_price());
                holder.chengjView.setVisibility(View.VISIBLE);
                holder.chengjTv.setText("成交人：" + bean.getDeal_name());
                holder.typeImg.setVisibility(View.VISIBLE);
                holder.typeImg.setImageResource(R.drawable.yichengjiao_icon);
                // Both fields come straight from the bean as strings.
                holder.tuihTv.setText(bean.getReturn_free_coin());
            }
        } else if ("nopay".equals(type)) {//未支付
            holder.jiesView.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
            holder.btnView.setVisibility(View.VISIBLE);
            holder.jiesTv.setText(bean.getDiscount() + "%");
            holder.numText.setText("我出价：");
            holder.numTv.setText(bean.getClick_num() + "次");
            setNopay(holder.btn1, holder.btn2);
        }

        String url = bean.getThumb();

        // The thumb path goes through Utils.getImgUrl before Glide loads it into the row image;
        // Glide is tied to the adapter's context.
        Glide.with(context)
                .load(Utils.getImgUrl(url))
                .into(holder.imgView);
        holder.nameTv.setText(bean.getTitle());
        holder.priceTv.setText("￥" + bean.getPrice());
        holder.timeTv.setText(bean.getTime());
    }

    private void setBuying(TextView btn1, TextView btn2) {
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.VISIBLE);
        btn2.setText("继续竞买");
        //继续竞买
        btn2.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                int position = (int) view.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getAuction_id();
                onItemClickListener.OnItemClick(0, position, id);
            }
        });
    }


    //未支付
    private void setNopay(TextView btn1, TextView btn2) {
        // Both buttons are shown; btn1 cancels the order and btn2 goes to payment, and both pass
        // the order id.
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        btn1.setText("取消订单");
        btn2.setText("待支付");
        //取消订单
        btn1.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                int position = (int) view.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();
                onItemClickListener.OnItemClick(1, position, id);
            }
        });
        //待支付
        btn2.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                int position = (int) view.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();
                onItemClickListener.OnItemClick(2, position, id);
            }
        });
    }

    //已购买
    private void setBuyed(TextView btn1, TextView btn2, int is_sunburn, int process) {
        btn1.setVisibility(View.VISIBLE);
        // The share button shows only when the item is not yet shared and the process is 2; for
        // example is_sunburn 0 with process 2 shows it, while is_sunburn 1 or process 1 hides it.
        if (1 != is_sunburn && 2 == process) {
            btn2.setVisibility(View.VISIBLE);
        } else {
            btn2.setVisibility(View.GONE);
        }
        btn1.setText("查看物流");
        btn2.setText("晒单");
        //查看物流
        btn1.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                int position = (int) view.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();
                onItemClickListener.OnItemClick(3, position, id);
            }
        });

        //晒单
        btn2.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                int position = (int) view.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getOrder_id();
                onItemClickListener.OnItemClick(4, position, id);
            }
        });
    }

    /**
     * Called only for the nobuyed case with flag 0, after the caller has made btn2 visible and set
     * its text.
     */
    private void nextAuction(TextView btn2) {
        //进入下一期
        btn2.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Reads the tag from the captured btn2, which is the same view that was clicked,
                // so it gives the same position as view.getTag().
                int position = (int) btn2.getTag();
                CompeteBean bean = list.get(position);
                String id = bean.getAuction_id();
                onItemClickListener.OnItemClick(5, position, id);
            }
        });
    }


    /**
     * ButterKnife fills the annotated fields from the inflated row, and AutoUtils.auto rescales
     * the row's sizes for the screen; the bind must run before any field is used.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_view)
        ImageView imgView;
        @BindView(R.id.type_img)
        ImageView typeImg;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.jies_view)
        View jiesView;
        @BindView(R.id.jies_tv)
        TextView jiesTv;
        @BindView(R.id.status_tv)
        TextView statusTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.num_text)
        TextView numText;
        @BindView(R.id.num_tv)
        TextView numTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.jingm_tv)
        TextView jingmTv;
        @BindView(R.id.btn_1)
        TextView btn1;
        @BindView(R.id.btn_2)
        TextView btn2;
        @BindView(R.id.btn_view)
        View btnView;
        @BindView(R.id.chengj_view)
        View chengjView;
        @BindView(R.id.chengj_tv)
        TextView chengjTv;
        @BindView(R.id.tuih_tv)
        TextView tuihTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }

}
