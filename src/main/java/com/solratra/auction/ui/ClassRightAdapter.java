/*
 * Adapter whose countdowns keep moving without new data. setData fills the list and starts one
 * background thread that posts tick to the main looper every second. tick lowers the counters and
 * rebinds with a "time" payload, so only the texts change. putMap patches a row from a websocket
 * push. The owner must call stopThread, since nothing else in this class ends the thread.
 */
package com.solratra.auction.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solratra.auction.R;
import com.solratra.auction.bean.ClassRightBean;
import com.solratra.auction.utils.OnItemClickListener;
import com.solratra.auction.utils.Utils;
import com.bumptech.glide.Glide;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分类页右侧的竞拍列表。expire 为距结束的秒数，active_time 为距开始的秒数，
 * 一个线程每秒让主线程把每行的倒计时减一；putMap 用 websocket 推送的价格和倒计时更新对应的行。
 */
public class ClassRightAdapter extends RecyclerView.Adapter<ClassRightAdapter.ViewHolder> {

    private Context context;
    private List<ClassRightBean> list = new ArrayList<>();
    private OnItemClickListener onItemClick;
    /**
     * Main-looper handler, so tick and its notify calls run on the UI thread that owns list.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Thread thread;
    /**
     * volatile so the background loop sees the false that stopThread writes from another thread.
     */
    private volatile boolean run;

    public ClassRightAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public ClassRightBean getBean(int position) {
        return list.get(position);
    }

    /**
     * 第1页替换，之后的页追加。
     */
    public void setData(List<ClassRightBean> data, int page) {
        // Page 1 replaces the rows and any other page appends; the full notifyDataSetChanged
        // rebinds every row either way.
        if (page == 1) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
        // Only the first setData starts the thread; stopThread leaves thread non-null, so a later
        // setData does not start a new one.
        if (thread == null) {
            run = true;
            thread = new Thread(() -> {
                while (run) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep, which stopThread sends, ends the loop at
                        // once instead of waiting for the next check of run.
                        return;
                    }
                    handler.post(this::tick);
                }
            });
            thread.start();
        }
    }

    public void clear() {
        list.clear();
        // Clears the rows but leaves the tick thread running.
        notifyDataSetChanged();
    }

    /**
     * 推送 {data:{auction:{auction_id, current_price, expire}}}：更新该场的当前价和倒计时。
     */
    public void putMap(String auctionId, JSONObject object) {
        JSONObject auction = object.optJSONObject("data").optJSONObject("auction");
        for (int i = 0; i < list.size(); i++) {
            ClassRightBean bean = list.get(i);
            if (auctionId.equals(bean.getAuction_id())) {
                // optString and optLong fall back to the row's own values, so a push lacking a key
                // leaves that field unchanged.
                bean.setCurrent_price(auction.optString("current_price", bean.getCurrent_price()));
                bean.setExpire(auction.optLong("expire", bean.getExpire()));
                notifyItemChanged(i);
                // Only the first row with that auction_id is updated; the full notifyItemChanged
                // also reloads its image.
                return;
            }
        }
    }

    public void stopThread() {
        run = false;
        if (thread != null) {
            thread.interrupt();
        }
        // Drops ticks already posted but not yet run, so none fires after stopping.
        handler.removeCallbacksAndMessages(null);
    }

    private void tick() {
        for (ClassRightBean bean : list) {
            // tick stops each counter at 0 and never takes it below, and a row can count down its
            // start and its end at once.
            if (bean.getActive_time() > 0) {
                bean.setActive_time(bean.getActive_time() - 1);
            }
            if (bean.getExpire() > 0) {
                bean.setExpire(bean.getExpire() - 1);
            }
        }
        // The "time" payload sends onBindViewHolder down the short path, so images are not
        // reloaded every second.
        notifyItemRangeChanged(0, list.size(), "time");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_class_right, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClassRightBean bean = list.get(position);
        Glide.with(context).load(Utils.getImgUrl(bean.getImg_url(), bean.getThumb())).into(holder.imgView);
        holder.titleTv.setText(bean.getTitle());
        setTime(holder, bean);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // No payload means a full bind with the image; any payload, like tick's, refreshes only
        // price and times.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            setTime(holder, list.get(position));
        }
    }

    private void setTime(ViewHolder holder, ClassRightBean bean) {
        holder.priceTv.setText("￥" + bean.getCurrent_price());
        // Start time is checked first: active_time 30 with expire 600 still shows not started with
        // a disabled button, and only at active_time 0 does expire decide between ended and
        // running.
        if (bean.getActive_time() > 0) {
            holder.timeTv.setText("距开始 " + format(bean.getActive_time()));
            holder.bidTv.setText("未开始");
            holder.bidTv.setEnabled(false);
        } else if (bean.getExpire() <= 0) {
            holder.timeTv.setText("已结束");
            holder.bidTv.setText("已结束");
            holder.bidTv.setEnabled(false);
        } else {
            holder.timeTv.setText(format(bean.getExpire()));
            holder.bidTv.setText("出价");
            holder.bidTv.setEnabled(true);
        }
    }

    private String format(long s) {
        // Hours are not wrapped: 3725 gives 1, 62 % 60 = 2 and 5, so "01:02:05", while 360000
        // gives "100:00:00".
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.img_view)
        ImageView imgView;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.price_tv)
        TextView priceTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.bid_tv)
        TextView bidTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClick != null) {
                // getLayoutPosition gives the row as currently laid out, which the listener can
                // pass to getBean.
                onItemClick.onItemClick(getLayoutPosition());
            }
        }
    }
}
