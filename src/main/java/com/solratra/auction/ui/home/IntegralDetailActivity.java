/*
 * Shows one points-shop item, named by the market_id intent extra, and lets the user buy it with
 * points. initData calls detail, whose response feeds setDetail to fill the texts, the image
 * banner and a two-tab pager of share posts and rules. Tapping buy compares the item's score with
 * User.getScore and either shows toastView or calls createOrder, which opens
 * IntegralShopPayActivity with the returned order_id. Both requests are kept in calls so onDestroy
 * can cancel them. setDetail fills score and content for onClick to use.
 */
package com.solratra.auction.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.solratra.auction.ui.AgreementActivity;
import com.solratra.auction.ui.IntegralShopPayActivity;
import com.solratra.auction.ui.ProductDetailActivity;
import com.solratra.auction.ui.RuleFragment;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.FragAdapter;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.ShopingTabLayout;
import com.bumptech.glide.Glide;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralDetailActivity extends IBaseActivity {
    @BindView(R.id.banner)
    ConvenientBanner banner;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.integral_tv)
    TextView integralTv;
    @BindView(R.id.read_img)
    ImageView readImg;
    @BindView(R.id.shengm_tv)
    TextView shengmTv;
    @BindView(R.id.detail_tv)
    TextView detailTv;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.customTabLayout)
    ShopingTabLayout customTabLayout;
    @BindView(R.id.toast_view)
    View toastView;
    /**
     * Thumbnail URLs for the banner, assigned only when the response has a non-empty thumbs array.
     */
    private List<String> localImages;
    private String market_id;
    /**
     * Every request made here is added so that onDestroy can cancel all of them. The initial
     * capacity of 2 covers detail plus one order, and the list grows on repeated buys.
     */
    private List<Call> calls;
    /**
     * Points price of the item. It stays 0 until details load, so a buy tap before then passes the
     * score check.
     */
    private int score;
    private String content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integraldetail);
    }

    @Override
    public void initData() {
        setTitle("商品详情");
        readImg.setSelected(true);
        calls = new ArrayList<Call>(2);
        // The tab titles are set here, but the tab layout is attached to the pager only once
        // setDetail has built the fragments.
        customTabLayout.setTitle("晒单分享", "商城规则");
        market_id = getIntent().getStringExtra("market_id");
        detail();
    }

    /**
     * The dialog shown here is dismissed in both callbacks. A code of 1 means success; otherwise
     * the server's msg is shown as a toast.
     */
    private void detail() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("market_id", market_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/supermarket/getMarketDetails", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // When data is absent, setDetail receives null and throws, and the catch
                        // turns that into the failure toast.
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            setDetail(data);
                        } else
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    } else
                        CustomToast.showToast(mContext, "获取详情失败");
                } catch (Exception e) {
                    CustomToast.showToast(mContext, "获取详情失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException)
                    CustomToast.showToast(mContext, "网络连接失败");
                else
                    CustomToast.showToast(mContext, "获取详情失败");
            }
        });
    }

    /**
     * Anything thrown goes up to the catch in onResponse. Price is shown as ￥ followed by the raw
     * string, and score as a number followed by 积分; for example, score 500 gives 500积分. Each
     * thumbs entry becomes one banner page; with none, the banner is never set up.
     */
    private void setDetail(JSONObject detail) throws Exception {
        score = detail.optInt("score");
        String title = detail.optString("title");
        JSONArray array = detail.optJSONArray("thumbs");
        String price = detail.optString("price");
        String rules = detail.optString("rules");
        content = detail.optString("content");
        priceTv.setText("￥" + price);
        integralTv.setText(score + "积分");
        titleTv.setText(title);
        if (array != null && array.length() > 0) {
            localImages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                localImages.add(array.optString(i));
            }
            setBanner();
        }
        // The share tab receives market_id and loads its own data, while the rules tab receives
        // the rules text from this response.
        List<Fragment> list = new ArrayList<>();
        list.add(MarketDanedFragment.newInstance(market_id));
        list.add(RuleFragment.newInstance(rules));
        viewpager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        customTabLayout.setViewPager(viewpager);
    }


    private void setBanner() {
        // Pages auto-advance every 3000 ms. Each page is a LocalImageHolderView loading one URL
        // from localImages.
        banner.startTurning(3000);
        banner.setPages(
                () -> new LocalImageHolderView(), localImages)
                //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                .setPageIndicator(new int[]{R.drawable.page_indicator, R.drawable.page_indicator_focused})
                .setOnItemClickListener(position -> {
                })
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * Always orders one unit for the logged-in member. A code-1 response must carry data.order_id,
     * which is passed on to IntegralShopPayActivity; if the data object is missing, the catch ends
     * in the failure toast.
     */
    private void createOrder() {
        LoadDialog.show(mContext);
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", market_id);
        map.put("num", 1);
        map.put("member_id", User.getMemberId());
        map.put("terminal", "android");
        map.put("order_type", "supermarket_order");
        Call<ResponseBody> call = NetHelper.rawPost("api/order/createOrder", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String orderId = data.optString("order_id");
                            Intent intent = new Intent(mContext, IntegralShopPayActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                        } else
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    } else
                        CustomToast.showToast(mContext, "购买失败");
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "购买失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException)
                    CustomToast.showToast(mContext, "网络连接失败");
                else
                    CustomToast.showToast(mContext, "购买失败");
            }
        });
    }

    @OnClick({R.id.agreemen_tv, R.id.buy_tv, R.id.detail_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agreemen_tv:
                startActivity(new Intent(mContext, AgreementActivity.class));
                break;
            case R.id.buy_tv:
                // Compares the item's points with the user's stored points. An item of 500 against
                // a balance of 300 shows toastView and sends no order, while 300 against 300
                // places the order.
                if (score > User.getScore())
                    toastView.setVisibility(View.VISIBLE);
                else
                    createOrder();
                break;
            case R.id.detail_tv:
                // content is filled by setDetail and is null until the details load.
                Intent i = new Intent(mContext, ProductDetailActivity.class);
                i.putExtra("content", content);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every recorded call, finished or not, and skips null entries.
        for (Call call : calls) {
            if (call != null)
                call.cancel();
        }
        super.onDestroy();
    }

    /**
     * Banner page holder. createView makes a fit-centred ImageView and keeps it in imageView,
     * which UpdateUI then fills, so each holder instance shows one image at a time.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // Loads the image through the activity's mContext, which is reachable because the
            // holder is an inner class.
            Glide.with(mContext).load(data).into(imageView);
        }
    }
}
