/*
 * Shows the points shop: the user's point score, a rotating banner and one product tab per market
 * category, all inside a pull-to-refresh layout. initData starts three independent requests
 * (member info, categories, banners), and each is recorded in calls so onDestroy can cancel it.
 * Their callbacks update User, build the tabs or fill the banner. Once categories load, setTab
 * gives each tab an IntegralShopFragment, and pull-to-refresh or load-more is forwarded to the
 * fragment at currentItem, which the pager listener keeps up to date. stopRefresh closes the
 * refresh header and footer and is called both here and by the fragments when their requests end.
 */
package com.solratra.auction.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.solratra.auction.ui.mine.MineOrderActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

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

/**
 * Describe: 积分商城
 */
public class IntegralShopActivity extends IBaseActivity {


    @BindView(R.id.integral_tv)
    TextView integralTv;
    @BindView(R.id.banner)
    ConvenientBanner banner;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.root_view)
    View rootView;

    private LoadMoreFooterView loadMoreFooterView;

    /**
     * Parallel lists built by setTab, where tabIndicators at index i titles the page whose
     * fragment is tabFragments at index i; both stay null until the categories load.
     */
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    /**
     * Category array from the last successful category response; each element supplies one tab's
     * name and cid.
     */
    private JSONArray data;
    private List<String> localImages;
    private JSONArray banners;
    /**
     * Pager position of the selected tab, used directly as an index into tabFragments; it is 0
     * until a page change, which matches the 全部 tab.
     */
    private int currentItem;


    /**
     * Every request started here is appended so onDestroy can cancel those still running; the list
     * is never cleared, so it holds one entry per request made.
     */
    private List<Call> calls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already holds false while the base class's
        // onCreate runs.
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integralshop);
    }

    @Override
    public void initData() {
        setTitle("积分商城");
        // Shows the score cached in User at once; getInfo replaces it when the server answers.
        integralTv.setText(User.getScore() + "");
        // Created before the three requests below, since each of them adds its call to this list.
        calls = new ArrayList<>(3);
        setRefreshLayout();
        getInfo();
        allCategory();
        getBanner();
    }

    /**
     * 设置刷新的UI样式
     */
    private void setRefreshLayout() {
        MaterialHeader header = new MaterialHeader(mContext);
        header.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark)
        );
        refreshLayout.setRefreshHeader(header);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        // Pull-to-refresh reloads account info and banners, then the visible tab's list. getInfo
        // and getBanner run first so that, before tabs exist (tabFragments null), only the
        // fragment step fails and is swallowed, and their callbacks still close the header.
        refreshLayout.setOnRefreshListener(layout -> {
            try {
                getInfo();
                getBanner();
                ((IntegralShopFragment) tabFragments.get(currentItem)).refresh();
            } catch (Exception e) {

            }

        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                try {
                    ((IntegralShopFragment) tabFragments.get(currentItem)).loadMore();
                } catch (Exception e) {
                    // No tabs yet: nothing loads, so the footer is closed here.
                    stopRefresh();
                }
            }
        });
    }

    /**
     * 设置账户信息
     */
    private void setMineInfo(JSONObject info) throws Exception {

        int coin = info.optInt("coin");//金币
        int free_coin = info.optInt("free_coin");//可提现金额
        int score = info.optInt("score");//积分
        String history_reward = info.optString("history_reward");//历史奖励总金额
        String today_reward = info.optString("today_reward");//今日奖励金额
        // Stores all five values in User; only the score is shown on this screen.
        User.setCoin(coin);
        User.setScore(score);
        User.setFreeCoin(free_coin);
        User.setHistory_reward(history_reward);
        User.setToday_reward(today_reward);
        integralTv.setText(score + "");

    }

    /**
     * 结束刷新
     */
    public void stopRefresh() {
        // Both finishes are requested with a 200 ms delay whatever gesture is active, so any
        // caller can close the header and footer; a refresh starts three requests, and the first
        // of them to end closes the header.
        try {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the member's coin, score and reward figures into User and shows the score.
     */
    private void getInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        Call<ResponseBody> call = NetHelper.rawPost("api/member/info", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Falls back to the error body so a non-2xx reply that still carries JSON is
                    // parsed; only code 1 updates the account.
                    if (body == null) {
                        body = response.errorBody();
                    }

                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            setMineInfo(jsonObject.optJSONObject("data"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success and after a parse failure alike, so this request never leaves
                // the refresh header open.
                stopRefresh();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                stopRefresh();
            }
        });
    }

    /**
     * 加载全部类别
     */
    private void allCategory() {
        // Shown before the category request; both callbacks dismiss it.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();

        // Empty parameter map: the category list is requested without member id or token.
        Call<ResponseBody> call = NetHelper.rawPost("api/supermarket/getMarketAllCategory", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }

                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // Content is shown before setTab, so setTab's own 暂无数据 page can still
                            // replace it when the array is empty.
                            setEmptyView(View.GONE, View.VISIBLE, "");
                            data = jsonObject.optJSONArray("data");
                            setTab();
                        } else {
                            setEmptyView(View.VISIBLE, View.GONE, "加载失败");
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        setEmptyView(View.VISIBLE, View.GONE, "加载失败");
                    }
                } catch (Exception e) {
                    // Any parse or view error falls to the same failure page, whose reload button
                    // calls this method again.
                    setEmptyView(View.VISIBLE, View.GONE, "加载失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                // Only a ConnectException gets the network message; every other Throwable shows
                // the generic one.
                if (throwable instanceof ConnectException) {
                    setEmptyView(View.VISIBLE, View.GONE, "网络连接失败");
                } else {
                    setEmptyView(View.VISIBLE, View.GONE, "加载失败");
                }

            }
        });
    }

    /**
     * 获取banner
     */
    private void getBanner() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "score");
        Call<ResponseBody> call = NetHelper.rawPost("api/banner/index", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }

                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            banners = jsonObject.optJSONArray("data");
                            setBanner();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopRefresh();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                stopRefresh();
                // A banner failure leaves the page usable; only a connection failure is reported,
                // as a toast.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    /**
     * 设置轮播图
     */
    private void setBanner() {
        // A missing or empty banner array leaves whatever the banner showed before.
        if (banners != null && banners.length() > 0) {
            // Rebuilt on each successful response, so a refresh replaces the images rather than
            // adding to them.
            localImages = new ArrayList<>(banners.length());
            for (int i = 0; i < banners.length(); i++) {
                JSONObject obj = banners.optJSONObject(i);
                // Utils.getImgUrl receives both img_url and img from each entry and returns the
                // string that the holder later hands to Glide.
                localImages.add(Utils.getImgUrl(obj.optString("img_url"), obj.optString("img")));
            }
            // Auto-advances every 3000 ms.
            banner.startTurning(3000);
            // Each page gets a new LocalImageHolderView, which loads the URL string for its
            // position.
            banner.setPages(() -> new LocalImageHolderView(), localImages)
                    .setPageIndicator(new int[]{
                            R.drawable.page_indicator,
                            R.drawable.page_indicator_focused})
                    .setOnItemClickListener(position -> {
                        //点击图片不做处理
                    }).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
    }

    private void setTab() {
        // An empty or missing category array shows the 暂无数据 page and builds no tabs, so
        // tabFragments keeps its earlier value, or null on the first load.
        if (data == null || data.length() == 0) {
            setEmptyView(View.VISIBLE, View.GONE, "暂无数据");
            return;
        }
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();
        // The first tab, 全部, gets an empty cid; for example three categories give four tabs, with
        // category i at pager position i + 1.
        tabIndicators.add("全部");
        tabFragments.add(IntegralShopFragment.newInstance(""));
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            tabIndicators.add(obj.optString("name"));
            tabFragments.add(IntegralShopFragment.newInstance(obj.optString("cid")));
        }
        //设置TabLayout的模式
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //给TabLayout绑定ViewPager
        tabLayout.setupWithViewPager(vp);
        ContentPagerAdapter contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), tabIndicators, tabFragments);
        // Pages within two positions of the selected one stay loaded instead of being torn down
        // while the user swipes.
        vp.setOffscreenPageLimit(2);
        vp.setAdapter(contentAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The only place currentItem changes, so refresh and load-more always target the
                // page last selected.
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick({R.id.reload_tv, R.id.order_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload_tv:
                // Retries the category request from the failure page; the tabs are rebuilt only if
                // it succeeds with data.
                allCategory();
                break;
            case R.id.order_tv:
                startActivity(new Intent(mContext, MineOrderActivity.class));
                break;
        }
    }

    /**
     * 设置空白页
     */
    private void setEmptyView(int emptyVisibility, int contentVisibility, String text) {
        // Callers always pass VISIBLE with GONE, in one order or the other, so exactly one of the
        // empty page and the content shows.
        emptyTv.setText(text);
        emptyView.setVisibility(emptyVisibility);
        rootView.setVisibility(contentVisibility);
    }

    @Override
    protected void onDestroy() {
        // Cancels every call recorded in calls, finished or not, before the activity is torn down.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * 轮播图的图片视图
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            // FIT_XY stretches each image to the page bounds, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Glide is bound to the activity's mContext, not to the context passed in.
            Glide.with(mContext).load(data).into(imageView);
        }
    }
}
