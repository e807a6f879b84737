/*
 * Holds the home grid's auctions, pages them in and keeps their countdowns moving locally. The
 * first setData starts one background thread that posts tick to the main thread about once a
 * second. Each tick decrements every row's start and end counters and refreshes only the price and
 * time of each card through the "time" payload. putMap patches one row from a push message.
 * Nothing else ends the loop, so the owner has to call stopThread when the grid goes away.
 */
package com.solratra.auction.ui.home;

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

import com.bumptech.glide.Glide;
import com.solratra.auction.R;
import com.solratra.auction.bean.ClassRightBean;
import com.solratra.auction.utils.OnItemClickListener;
import com.solratra.auction.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Home auction grid, built like ui.ClassRightAdapter: expire is the seconds left until the end,
 * active_time the seconds until the start; a thread has the main thread count every row down once
 * a second, and putMap applies a websocket push's price and countdown to its row. Its card layout
 * and ViewHolder also serve HomeTabAdapter and MineBuyingAdapter.
 */
public class NewHomeTabAdapter extends RecyclerView.Adapter<NewHomeTabAdapter.ViewHolder> {

    private Context context;
    private List<ClassRightBean> list = new ArrayList<>();
    private OnItemClickListener onItemClick;
    /**
     * Bound to the main looper, so tick runs on the UI thread, where list and the adapter
     * notifications are touched. The background thread never reads list.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first setData. It stays set after stopThread, so setData never starts a
     * second thread.
     */
    private Thread thread;
    /**
     * volatile so the background loop sees stopThread's false without any other synchronization.
     */
    private volatile boolean run;

    public NewHomeTabAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public ClassRightBean getBean(int position) {
        return list.get(position);
    }

    /**
     * Page 1 replaces the rows, later pages are appended.
     */
    public void setData(List<ClassRightBean> data, int page) {
        if (page == 1) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
        // Only the first call starts the thread; later pages reuse it.
        if (thread == null) {
            run = true;
            thread = new Thread(() -> {
                while (run) {
                    try {
                        // Sleeps first, so the first tick comes about a second after the first
                        // setData. An interrupt from stopThread wakes the sleep and ends the
                        // thread at once.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // tick is posted rather than called here, so list is changed only on the main
                    // thread.
                    handler.post(this::tick);
                }
            });
            thread.start();
        }
    }

    /**
     * Push {data:{auction:{auction_id, current_price, expire}}}: updates that auction's price and
     * countdown.
     */
    public void putMap(String auctionId, JSONObject object) {
        // The message must hold data.auction: optJSONObject returns null for a missing key, and
        // the reads below need the object.
        JSONObject auction = object.optJSONObject("data").optJSONObject("auction");
        for (int i = 0; i < list.size(); i++) {
            ClassRightBean bean = list.get(i);
            // auctionId must be non-null, since equals is called on it. Only the first matching
            // row is updated.
            if (auctionId.equals(bean.getAuction_id())) {
                // A missing key keeps the old value, e.g. a push with current_price 52 and no
                // expire changes only the price.
                bean.setCurrent_price(auction.optString("current_price", bean.getCurrent_price()));
                bean.setExpire(auction.optLong("expire", bean.getExpire()));
                // A full rebind with no payload, so the image and title are set again for that row
                // as well.
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void stopThread() {
        run = false;
        if (thread != null) {
            thread.interrupt();
        }
        // Passing null removes every callback on this handler, including a tick that was posted
        // but has not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    private void tick() {
        for (ClassRightBean bean : list) {
            // Both counters stop at 0 and never go negative. e.g. active_time 2 and expire 3600
            // become 0 and 3598 after two ticks, and the card then shows the running countdown.
            if (bean.getActive_time() > 0) {
                bean.setActive_time(bean.getActive_time() - 1);
            }
            if (bean.getExpire() > 0) {
                bean.setExpire(bean.getExpire() - 1);
            }
        }
        // The "time" payload sends every row to the three-argument bind, which skips the
        // once-a-second Glide reload and title reset.
        notifyItemRangeChanged(0, list.size(), "time");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_home_tab, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onItemClick(holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClassRightBean bean = list.get(position);
        Glide.with(context).load(Utils.getImgUrl(bean.getImg_url(), bean.getThumb())).into(holder.imgView);
        holder.titleTv.setText(bean.getTitle());
        setTime(holder, bean.getCurrent_price(), bean.getActive_time(), bean.getExpire());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full bind, as after setData or putMap. Any payload, however many
        // have been merged, updates only price and time.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ClassRightBean bean = list.get(position);
            setTime(holder, bean.getCurrent_price(), bean.getActive_time(), bean.getExpire());
        }
    }

    /**
     * Price, countdown and state label of one auction card.
     */
    static void setTime(ViewHolder holder, String price, long activeTime, long expire) {
        holder.priceTv.setText("￥" + price);
        // Not started wins: a card with active_time above 0 shows 距开始 even while expire is also
        // positive.
        if (activeTime > 0) {
            holder.timeTv.setText("距开始 " + format(activeTime));
            holder.bidTv.setText("未开始");
            // Enabled is set in every branch because a reused holder may carry the state from
            // another row.
            holder.bidTv.setEnabled(false);
        } else if (expire <= 0) {
            holder.timeTv.setText("已结束");
            holder.bidTv.setText("已结束");
            holder.bidTv.setEnabled(false);
        } else {
            holder.timeTv.setText(format(expire));
            holder.bidTv.setText("出价");
            holder.bidTv.setEnabled(true);
        }
    }

    private static String format(long s) {
        // Hours do not wrap at 24, e.g. 90061 s gives 25:01:01 and 3725 s gives 01:02:05.
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static, so HomeTabAdapter and MineBuyingAdapter can create it without an instance of this
     * adapter. Its package-private constructor keeps that within ui.home.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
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

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }
}
