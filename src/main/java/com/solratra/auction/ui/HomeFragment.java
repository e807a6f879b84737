/*
 * Builds the home tab: a status-bar spacer, an image banner, a rotating notice strip, a title and
 * three child list pages in a swipeable tab pager. On view setup and on every pull-to-refresh it
 * fires two independent requests, one for banner images and one for the title, and either one
 * finishing stops the refresh spinner. Pull-to-refresh also calls each attached child page's
 * refresh. The collapsing app bar's offset decides whether pull-to-refresh is allowed. Notices
 * come from the hosting MainActivity and are kept in a rolling list of at most five. Quick-entry
 * clicks either switch the host's tab or open screens, some only after a login check.
 */
package com.solratra.auction.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.home.BuyingFragment;
import com.solratra.auction.ui.home.HelpActivity;
import com.solratra.auction.ui.home.IntegralShopActivity;
import com.solratra.auction.ui.home.MineBuyingFragment;
import com.solratra.auction.ui.home.SignInActivity;
import com.solratra.auction.ui.shop.TurntableActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.CustomTabLayout;
import com.solratra.auction.widget.FragAdapter;
import com.bumptech.glide.Glide;
import com.zhy.autolayout.utils.AutoUtils;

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
 * 首页
 */

public class HomeFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {
    @BindView(R.id.notify_view)
    View notifyView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.notify_tv)
    ViewFlipper notifyTv;
    @BindView(R.id.banner)
    ConvenientBanner banner;
    @BindView(R.id.action_title)
    TextView actionTitle;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.customTabLayout)
    CustomTabLayout customTabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Last "data" array from a successful banner response. It is replaced on each successful
     * refresh and read only by setBanner.
     */
    private JSONArray banners;
    /**
     * Rebuilt on every setBanner call with one image URL per banner entry, in the same order, so
     * page order follows the server array.
     */
    private List<String> localImages;
    /**
     * Rolling notice list. setNotification keeps it at five entries or fewer.
     */
    private List<String> notices;

    /**
     * Both tabs use the same BuyingFragment class and differ only by the title argument. They are
     * the only children that receive putMap; mineBuyingFragment only gets refresh.
     */
    private BuyingFragment buyingFragment, newHandFragment;
    private MineBuyingFragment mineBuyingFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(View rootView) {
        // The spacer's existing layout params are changed in place. From API 19 (KitKat) on, it
        // takes the status bar's height; on older versions it collapses to zero height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
            lp.height = statusBarHeight;
        } else {
            lp.height = 0;
        }

        // The capacity of five matches the cap that setNotification enforces.
        notices = new ArrayList<>(5);
        // Registering here is what lets onOffsetChanged turn pull-to-refresh on and off as the app
        // bar moves.
        appBarLayout.addOnOffsetChangedListener(this);
        // With auto-start the flipper begins cycling when it is attached to a window. It shows
        // each notice for 3000 ms and animates it up and out while the next one slides in.
        notifyTv.setAutoStart(true);
        notifyTv.setFlipInterval(3000);
        notifyTv.setOutAnimation(mContext, R.anim.push_up_out);
        notifyTv.setInAnimation(mContext, R.anim.push_down_in);

        // Both requests run asynchronously and in parallel. Neither waits for the other, and each
        // one clears the refresh spinner on its own.
        getBanner();
        config();

        // List order is tab order: index 0 is the first buying page, 1 is the newcomer page and 2
        // is the user's own bids page.
        List<Fragment> list = new ArrayList<>();
        buyingFragment = BuyingFragment.newInstance("正在竞买");
        newHandFragment = BuyingFragment.newInstance("新手专区");
        mineBuyingFragment = MineBuyingFragment.newInstance("buying");
        list.add(buyingFragment);
        list.add(newHandFragment);
        list.add(mineBuyingFragment);

        viewpager.setAdapter(new FragAdapter(getChildFragmentManager(), list));
        // All three pages stay alive, so showing a page again never reaches a child whose views are unbound.
        viewpager.setOffscreenPageLimit(2);
        // The tab strip is bound only after the adapter is set, so it can read the page count from
        // the pager.
        customTabLayout.setViewPager(viewpager);

        // A pull reloads the banner and the title, then asks every attached child page to reload
        // its own data.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBanner();
                config();
                refresh();
            }
        });

    }

    /**
     * Forwards a JSON update to the two BuyingFragment tabs. The added/detached guard skips a
     * child that is not yet attached or has been detached, so a call made before the pager creates
     * its pages is silently dropped.
     */
    public void putMap(JSONObject map) {
        if (buyingFragment != null && buyingFragment.isAdded() && !buyingFragment.isDetached()) {
            buyingFragment.putMap(map);
        }
        if (newHandFragment != null && newHandFragment.isAdded() && !newHandFragment.isDetached()) {
            newHandFragment.putMap(map);
        }
    }

    /**
     * Same guard as putMap, applied to all three children. A child that is not currently added
     * simply misses this refresh.
     */
    public void refresh() {
        if (buyingFragment != null && buyingFragment.isAdded() && !buyingFragment.isDetached()) {
            buyingFragment.refresh();
        }
        if (newHandFragment != null && newHandFragment.isAdded() && !newHandFragment.isDetached()) {
            newHandFragment.refresh();
        }
        if (mineBuyingFragment != null && mineBuyingFragment.isAdded() && !mineBuyingFragment.isDetached()) {
            mineBuyingFragment.refresh();
        }
    }

    //拍卖标题
    private void config() {
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawPost("api/Config/index", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Falls back to the error body so a non-2xx response that carries JSON is
                    // still parsed. Only a "code" equal to 1 counts as success.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // A missing "data" object or "app_name" throws here and is caught
                            // below, which leaves the current title unchanged. An empty name is
                            // ignored as well.
                            String title = data.getString("app_name");
                            if (Utils.noEmpty(title)) {
                                actionTitle.setText(title);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The spinner is cleared on every outcome, including parse errors. The null check
                // avoids touching the bound view once it is no longer set.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    //获取banner
    private void getBanner() {
        HashMap<String, String> map = new HashMap<>();
        // The "type" value "index" is the only parameter sent with this request.
        map.put("type", "index");
        NetHelper.rawPost("api/banner/index", map).enqueue(new Callback<ResponseBody>() {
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
                        if (jsonObject.optInt("code") == 1) {
                            // The stored array is replaced only on code 1, so a failed refresh
                            // keeps the previous banners on screen.
                            banners = jsonObject.optJSONArray("data");
                            setBanner();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only connection failures are reported to the user; any other failure is silent
                // apart from stopping the spinner.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    //公告
    public void setNotification() {
        // Reads the latest message from a field on the host. The cast requires the host activity
        // to be MainActivity, and an empty message leaves the strip unchanged.
        String msg = ((MainActivity) getActivity()).notifityMsg;
        if (Utils.noEmpty(msg)) {
            if (notices == null) {
                notices = new ArrayList<>(5);
            }
            // Once five notices are stored, the oldest is dropped and the new one appended.
            // Example: [a,b,c,d,e] plus f gives [b,c,d,e,f]. Repeated messages are not
            // filtered, so the same text can appear twice.
            if (notices.size() == 5) {
                notices.remove(0);
                notices.add(msg);
            } else {
                notices.add(msg);
            }

            notifyView.setVisibility(View.VISIBLE);
            // Flipping is stopped and every child view is rebuilt from the list, so the strip
            // always mirrors the notices list exactly.
            notifyTv.stopFlipping();
            notifyTv.removeAllViews();
            TextView noticeView;
            for (int i = 0; i < notices.size(); i++) {
                noticeView = createNoticeTextView(notices.get(i));
                notifyTv.addView(noticeView);
            }
            // A single notice is left static; cycling restarts only when there are at least two
            // views to alternate between.
            if (notices.size() > 1) {
                notifyTv.startFlipping();
            }
        }
    }

    //banner
    private void setBanner() throws Exception {
        // A missing or empty array leaves the existing banner pages and localImages untouched.
        if (banners != null && banners.length() > 0) {
            localImages = new ArrayList<>(banners.length());
            JSONObject object;
            for (int i = 0; i < banners.length(); i++) {
                object = banners.optJSONObject(i);
                // Each entry's "img_url" and "img" fields are passed to Utils.getImgUrl, which
                // yields the one URL loaded for that page.
                localImages.add(Utils.getImgUrl(object.optString("img_url"), object.optString("img")));
            }
            // Pages auto-advance every 3000 ms.
            banner.startTurning(3000);
            // The banner asks the creator for one LocalImageHolderView per page, then feeds it the
            // matching URL from localImages.
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new LocalImageHolderView();
                }
            }, localImages)
                    .setPageIndicator(new int[]{R.drawable.page_indicator, R.drawable.page_indicator_focused})
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                        }
                    })
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when the app bar is fully expanded and negative as it collapses.
        // Pull-to-refresh is therefore allowed only at the very top, so a downward scroll of a
        // collapsed bar does not trigger a reload.
        if (verticalOffset >= 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @OnClick({R.id.qiand_view, R.id.bangz_view, R.id.jfsc_view, R.id.dzp_view,
            R.id.notify_view, R.id.gouquan_view})
    public void onClick(View view) {
        // The notice strip and the voucher entry switch the host's tab to index 3 and 2. Help
        // opens directly, while sign-in, the points shop and the wheel go through the login check.
        switch (view.getId()) {
            case R.id.notify_view:
                ((MainActivity) getActivity()).setCurrentItem(3);
                break;
            case R.id.bangz_view:
                startActivity(new Intent(mContext, HelpActivity.class));
                break;
            case R.id.qiand_view:            //签到
                startActivityByClass(SignInActivity.class);
                break;
            case R.id.jfsc_view:            //积分商城
                startActivityByClass(IntegralShopActivity.class);
                break;
            case R.id.dzp_view:            //大转盘
                startActivityByClass(TurntableActivity.class);
                break;
            case R.id.gouquan_view:    //购券
                ((MainActivity) getActivity()).setCurrentItem(2);
                break;
        }
    }

    /**
     * A logged-out user is sent to startLogin instead, and the requested screen is not opened
     * afterwards by this method.
     */
    private void startActivityByClass(Class activity) {
        if (User.isLogin()) {
            startActivity(new Intent(mContext, activity));
        } else {
            startLogin();
        }
    }

    /**
     * Builds one vertically centred, single-line notice view that ends in an ellipsis when too
     * long. Its text size is the AutoUtils width-scaled value for 20, applied in raw pixels.
     */
    private TextView createNoticeTextView(String msg) {
        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
        textView.setText(msg);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.color_323232));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(20));
        return textView;
    }

    /**
     * Holder for one banner page. createView makes a single ImageView stretched with FIT_XY, and
     * UpdateUI loads that page's URL into the same view through Glide.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，not一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            Glide.with(mContext).load(data).into(imageView);
        }
    }
}
