/*
 * Shows one auction period and keeps it current. initData reads the extras, registers with
 * EventBus and calls detail(), whose reply goes to setDetail for the fixed fields, banner and
 * tabs. setLive applies everything that changes, and onAuction calls it again for each matching
 * push. The tick runnable on the main-thread handler redraws through showTime every 50 ms until
 * the end time passes. showTime reads the leader fields that setLive stores for the end banner,
 * and the order button reads them too. onDestroy cancels the request, stops the tick and
 * unregisters, undoing what initData and setLive started.
 */
package com.solratra.auction.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.mine.MineCompeteActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.CircleImageView;
import com.solratra.auction.widget.CustomTabLayout;
import com.solratra.auction.widget.FragAdapter;
import com.solratra.auction.widget.LoadDialog;
import com.bumptech.glide.Glide;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 竞拍详情：api/auction/detail 给出拍品、价格、倒计时和领先的三位出价人；出价经 websocket 发出，
 * 推送 {code, msg, data:{auction:{auction_id, current_price, expire, count_num, bids}}} 更新本页。
 * 从往期成交打开已结束的一期（pastTransaction 且不 isActive）时只显示该期结果，不接收推送。
 */
public class DetailActivity extends IBaseActivity {
    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.productn_tv)
    TextView productNTv;
    @BindView(R.id.shengm_tv)
    TextView shengmTv;
    @BindView(R.id.qpj_tv)
    TextView qpjTv;
    @BindView(R.id.jjfd_tv)
    TextView jjfdTv;
    @BindView(R.id.dcxh_tv)
    TextView dcxhTv;
    @BindView(R.id.djs_tv)
    TextView djsTv;
    @BindView(R.id.fbl_tv)
    TextView fblTv;
    @BindView(R.id.bdj_tv)
    TextView bdjTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.scj_tv)
    TextView scjTv;
    @BindView(R.id.chujia_tv)
    Button chujiaTv;
    @BindView(R.id.banner)
    ConvenientBanner banner;
    @BindView(R.id.read_img)
    ImageView readImg;
    @BindView(R.id.customTabLayout)
    CustomTabLayout customTabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.mill_tv)
    TextView millTv;
    @BindView(R.id.minute_tv)
    TextView minuteTv;
    @BindView(R.id.second_tv)
    TextView secondTv;
    @BindView(R.id.header_img1)
    CircleImageView headerImg1;
    @BindView(R.id.phone_tv1)
    TextView phoneTv1;
    @BindView(R.id.cjnum_tv)
    TextView cjnumTv;
    @BindView(R.id.address_tv1)
    TextView addressTv1;
    @BindView(R.id.time_tv1)
    TextView timeTv1;
    @BindView(R.id.price_tv1)
    TextView priceTv1;
    @BindView(R.id.header_img2)
    CircleImageView headerImg2;
    @BindView(R.id.phone_tv2)
    TextView phoneTv2;
    @BindView(R.id.address_tv2)
    TextView addressTv2;
    @BindView(R.id.time_tv2)
    TextView timeTv2;
    @BindView(R.id.end_toast)
    TextView endToast;
    @BindView(R.id.price_tv2)
    TextView priceTv2;
    @BindView(R.id.header_img3)
    CircleImageView headerImg3;
    @BindView(R.id.phone_tv3)
    TextView phoneTv3;
    @BindView(R.id.address_tv3)
    TextView addressTv3;
    @BindView(R.id.time_tv3)
    TextView timeTv3;
    @BindView(R.id.price_tv3)
    TextView priceTv3;
    @BindView(R.id.lingx_view)
    View lingxView;

    /**
     * Auction id from the "id" extra. It is sent with detail and with each bid, matched against
     * the pushed auction_id, and passed to the bid list screen and the tab fragments.
     */
    private String id;
    /**
     * Starts as the optional "period" extra and is sent to detail only when non-empty. The period
     * in the server's reply then replaces it, and that value goes to the bid list screen.
     */
    private String period;
    /**
     * 已结束的往期：不出价，不接收推送
     */
    private boolean past;
    /**
     * Product description from the detail reply, passed unchanged to ProductDetailActivity; null
     * until detail succeeds.
     */
    private String content;
    /**
     * The detail request, kept so onDestroy can cancel it if it is still pending.
     */
    private Call call;
    /**
     * 开始和结束的时刻（SystemClock.elapsedRealtime 的毫秒）
     */
    private long startAt, endAt;
    /**
     * Set by showTime once the end time passes, which stops the tick from re-posting itself.
     * setLive clears it, so a later push with a fresh expire restarts the countdown.
     */
    private boolean ended;
    /**
     * 领先者（bids 第一条）
     */
    private String leaderId = "", leaderPhone, leaderPrice;
    /**
     * Built while the activity is constructed on the main thread, so the tick runs there and may
     * touch views.
     */
    private Handler handler = new Handler();
    /**
     * Redraws the countdown and re-posts itself every 50 ms until ended. Only one chain runs,
     * because setLive removes any pending copy before starting it again.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime();
            if (!ended) {
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
    }

    @Override
    public void initData() {
        setTitle("竞拍详情");
        // The agreement box starts ticked; chujia_tv refuses to bid while it is unticked.
        readImg.setSelected(true);
        id = getIntent().getStringExtra("id");
        period = getIntent().getStringExtra("period");
        // A period counts as past only when it was opened from past transactions and is not
        // flagged active; with both extras absent this is false.
        past = getIntent().getBooleanExtra("pastTransaction", false) && !getIntent().getBooleanExtra("isActive", false);
        // Titles follow the order of the three fragments that setDetail adds.
        customTabLayout.setTitle("竞拍规则", "往期成交", "晒单分享");
        // Registered before the request, so pushes arrive from the start; onAuction applies them
        // only when the ids match.
        EventBus.getDefault().register(this);
        detail();
    }

    private void detail() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        // Without a period the request leaves the choice to the server, and the reply's period
        // then fills the field.
        if (Utils.noEmpty(period)) {
            map.put("period", period);
        }
        call = NetHelper.rawPost("api/auction/detail", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // The error body is parsed as well, so a non-2xx reply can still show the
                    // server's msg.
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        JSONObject jsonObject = new JSONObject(body.string());
                        // Only code 1 counts as success; any other code shows the server's msg.
                        if (jsonObject.optInt("code") == 1) {
                            setDetail(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取详情失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取详情失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // A ConnectException means the server could not be reached; every other failure
                // shares the generic message.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取详情失败");
                }
            }
        });
    }

    private void setDetail(JSONObject data) throws Exception {
        // Replacing the requested period with the one shown makes ljck_tv open the bids of this
        // same period.
        period = data.optString("period");
        content = data.optString("content");
        titleTv.setText(data.optString("title"));
        productNTv.setText("第" + period + "期");
        scjTv.setText("￥" + data.optString("market_price"));
        qpjTv.setText("￥" + data.optString("start_price"));
        jjfdTv.setText("￥" + data.optString("per_price"));
        dcxhTv.setText(data.optString("per_coin") + "拍币");
        djsTv.setText(data.optString("per_countdown") + "秒");
        fblTv.setText(data.optString("returns_rate") + "%");
        bdjTv.setText("￥" + data.optString("safe_price"));
        shengmTv.setText(data.optString("statement"));

        JSONArray thumbs = data.optJSONArray("thumbs");
        // Without thumbnails the banner is never given pages and never turns.
        if (thumbs != null && thumbs.length() > 0) {
            List<String> images = new ArrayList<>();
            for (int i = 0; i < thumbs.length(); i++) {
                // Each thumbnail path is joined with the shared img_url through Utils.getImgUrl.
                images.add(Utils.getImgUrl(data.optString("img_url"), thumbs.optString(i)));
            }
            banner.setPages(() -> new ImageHolderView(), images)
                    .setPageIndicator(new int[]{R.drawable.page_indicator, R.drawable.page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // Pages advance every 3000 ms.
            banner.startTurning(3000);
        }

        // The fragment order matches the tab titles: rules, past transactions, shared orders. The
        // last two take the auction id.
        List<Fragment> list = new ArrayList<>();
        list.add(RuleFragment.newInstance(data.optString("rules")));
        list.add(PastTransactionFragment.newInstance(id));
        list.add(DetailShaiDanedFragment.newInstance(id));
        viewpager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        customTabLayout.setViewPager(viewpager);

        // active_time is the number of seconds until the start, so a value of 30 puts the start
        // 30000 ms after now. A value of 0, or a missing one, puts the start at now, and showTime
        // goes straight to the bidding countdown. elapsedRealtime keeps wall-clock changes from
        // shifting the countdown.
        startAt = SystemClock.elapsedRealtime() + data.optLong("active_time") * 1000;
        setLive(data);
    }

    /**
     * 当前价、出价次数、倒计时和领先者；详情和推送都走这里。
     */
    private void setLive(JSONObject auction) {
        priceTv.setText("￥" + auction.optString("current_price"));
        cjnumTv.setText(auction.optInt("count_num") + "次");
        // expire counts seconds from the moment of this update, so each push resets the end time;
        // a value of 10 puts it 10000 ms ahead.
        endAt = SystemClock.elapsedRealtime() + auction.optLong("expire") * 1000;
        JSONArray bids = auction.optJSONArray("bids");
        // When bids is absent, the leader fields and bidder rows keep their previous values; an
        // empty array clears them.
        if (bids != null) {
            JSONObject first = bids.optJSONObject(0);
            // An empty leaderId stands for "no bidder"; both showTime and check_order rely on
            // this.
            leaderId = first == null ? "" : first.optString("member_id");
            leaderPhone = first == null ? "" : first.optString("phone");
            leaderPrice = first == null ? "" : first.optString("price");
            // The leading banner shows only when there is a first bid.
            lingxView.setVisibility(first == null ? View.GONE : View.VISIBLE);
            setBidder(first, headerImg1, phoneTv1, addressTv1, timeTv1, priceTv1);
            setBidder(bids.optJSONObject(1), headerImg2, phoneTv2, addressTv2, timeTv2, priceTv2);
            setBidder(bids.optJSONObject(2), headerImg3, phoneTv3, addressTv3, timeTv3, priceTv3);
        }
        // Clearing ended and hiding the end toast lets an update that arrives after the end revive
        // the countdown. Removing the pending tick before running it keeps a single 50 ms chain.
        ended = false;
        toastView.setVisibility(View.GONE);
        handler.removeCallbacks(tick);
        tick.run();
    }

    private void setBidder(JSONObject bid, CircleImageView header, TextView phone, TextView address, TextView time, TextView price) {
        // A missing bid hides the avatar but keeps its space, because it uses INVISIBLE, and
        // blanks the texts. With fewer than three bids, the remaining rows stay empty.
        if (bid == null) {
            header.setVisibility(View.INVISIBLE);
            phone.setText("");
            address.setText("");
            time.setText("");
            price.setText("");
        } else {
            header.setVisibility(View.VISIBLE);
            // Falls back to the default header image when loading fails.
            Glide.with(mContext).load(Utils.getImgUrl(bid.optString("thumb"))).error(R.drawable.normal_header).into(header);
            phone.setText(bid.optString("phone"));
            address.setText(bid.optString("address"));
            time.setText(bid.optString("time"));
            price.setText("￥" + bid.optString("price"));
        }
    }

    /**
     * 未开始时倒数到开始，之后倒数到结束：分、秒、百分之一秒。
     */
    private void showTime() {
        long now = SystemClock.elapsedRealtime();
        long ms;
        // Before the start, bidding is disabled and ms counts down to startAt.
        if (startAt > now) {
            ms = startAt - now;
            chujiaTv.setText("未开始");
            chujiaTv.setEnabled(false);
        } else if (endAt > now) {
            ms = endAt - now;
            chujiaTv.setText("出价");
            chujiaTv.setEnabled(!past);
        } else {
            // After the end, the display holds at zero. ended stops the tick, and the toast names
            // the leader stored by setLive, or says that no one bid.
            ms = 0;
            ended = true;
            chujiaTv.setText("已结束");
            chujiaTv.setEnabled(false);
            endToast.setText(Utils.noEmpty(leaderId) ? "本期竞拍已结束\n恭喜 " + leaderPhone + " 以 ￥" + leaderPrice + " 拍得"
                    : "本期竞拍已结束，无人出价");
            toastView.setVisibility(View.VISIBLE);
        }
        // Example: ms = 83456 gives 83456 / 60000 = 1 minute, 83456 / 1000 % 60 = 23 seconds and
        // 83456 % 1000 / 10 = 45 hundredths, shown as 01:23:45. Minutes are not wrapped at 60.
        minuteTv.setText(String.format("%02d", ms / 60000));
        secondTv.setText(String.format("%02d", ms / 1000 % 60));
        millTv.setText(String.format("%02d", ms % 1000 / 10));
    }

    /**
     * Runs on the main thread for every JSONObject posted to EventBus, not only for auction
     * pushes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuction(JSONObject object) {
        JSONObject data = object.optJSONObject("data");
        JSONObject auction = data == null ? null : data.optJSONObject("auction");
        // An update applies only to this auction and never to a past period; a push without data
        // or auction is ignored.
        if (!past && auction != null && auction.optString("auction_id").equals(id)) {
            setLive(auction);
        }
    }

    @OnClick({R.id.toast_view, R.id.chujia_tv, R.id.read_img, R.id.close_img, R.id.ljck_tv, R.id.check_order,
            R.id.agreemen_tv, R.id.detail_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toast_view:
            case R.id.close_img:
                toastView.setVisibility(View.GONE);
                break;
            case R.id.chujia_tv:
                // Bidding needs a login first and then the ticked agreement box.
                if (!User.isLogin()) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else if (!readImg.isSelected()) {
                    CustomToast.showToast(mContext, "请先阅读并同意用户协议");
                } else {
                    try {
                        // The bid message carries no price, only the type, the auction and the
                        // member's id and token; send comes from IBaseActivity.
                        JSONObject bid = new JSONObject();
                        bid.put("type", "bid");
                        bid.put("auction_id", id);
                        bid.put("member_id", User.getMemberId());
                        bid.put("token", User.getToken());
                        send(bid.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.read_img:
                // Toggles the agreement box that chujia_tv checks.
                readImg.setSelected(!readImg.isSelected());
                break;
            case R.id.ljck_tv:
                Intent offer = new Intent(mContext, OfferListActivity.class);
                offer.putExtra("auction_id", id);
                // Once detail has loaded, this is the period from the reply.
                offer.putExtra("period", period);
                startActivity(offer);
                break;
            case R.id.check_order:
                if (!User.isLogin()) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    // 拍中的看待付款，否则看未买到
                    Intent intent = new Intent(mContext, MineCompeteActivity.class);
                    // leaderId is the first bidder from the most recent update, so the tab chosen
                    // follows the last data received.
                    intent.putExtra("position", leaderId.equals(User.getMemberId()) ? 4 : 3);
                    startActivity(intent);
                }
                break;
            case R.id.agreemen_tv:
                startActivity(new Intent(mContext, AgreementActivity.class));
                break;
            case R.id.detail_tv:
                Intent i = new Intent(mContext, ProductDetailActivity.class);
                // content is still null if detail has not loaded.
                i.putExtra("content", content);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the detail request if it is still pending.
        if (call != null) {
            call.cancel();
        }
        // Stops the countdown chain, which would otherwise keep posting every 50 ms.
        handler.removeCallbacks(tick);
        // Balances the register in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Holds one banner page. createView builds the ImageView once per holder, and UpdateUI loads
     * that page's URL into it with Glide.
     */
    public class ImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // FIT_CENTER shows the whole image, scaled to fit inside the page.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            Glide.with(mContext).load(data).into(imageView);
        }
    }
}
