/*
 * Hosts two pages in a ViewPager: the shop and the points exchange, linked to a custom tab bar. It
 * also fetches display names for the virtual currency and the exchange from a config endpoint.
 * Those names are stored in User and pushed into the tab bar and both pages. A TextView at the top
 * works as a spacer whose height matches the status bar.
 */
package com.solratra.auction.ui;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.shop.IntegralToDouFragment;
import com.solratra.auction.ui.shop.ShopFragment;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.widget.FragAdapter;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.ShopingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoppingFragment extends BaseFragment {


    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.shop_tab)
    ShopingTabLayout shopTab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    private ShopFragment spFragment;
    private IntegralToDouFragment itFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shopping;
    }


    @Override
    public void initViews(View rootView) {
        // The request is only enqueued here; its callback uses spFragment and itFragment, which
        // are assigned further down in this method.
        getText();
        // The height is changed on the existing params object, making statusTv as tall as the
        // status bar on KitKat and later and zero-height below that.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = DeviceUtils.getStatusBarHeight(getActivity());
            params.height = statusHeight;
        } else {
            params.height = 0;
        }
        List<Fragment> list = new ArrayList<>();
        spFragment = new ShopFragment();
        itFragment = new IntegralToDouFragment();
        // The order of the list sets the page order: the shop is page 0 and the exchange is page
        // 1.
        list.add(spFragment);
        list.add(itFragment);
        viewpager.setAdapter(new FragAdapter(getChildFragmentManager(), list));
        shopTab.setViewPager(viewpager);
    }
    private void getText() {
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawPost("api/config/text", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 applies the names; other codes and onFailure leave the
                        // current names unchanged, with no message shown.
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // If data is missing, optJSONObject returns null and the exception
                            // raised here is caught below, so no name is applied.
                            String virtual_name = data.optString("virtual_name");
                            String virtual_coin_name = data.optString("virtual_coin_name");
                            String score_exchange_name = data.optString("score_exchange_name");

                            // The names go into User first, so the setName calls that follow can
                            // read the new values from there.
                            User.setVirtual_name(virtual_name);
                            User.setVirtual_coin_name(virtual_coin_name);
                            User.setScore_exchange_name(score_exchange_name);
                            // The tab bar is given only the exchange name; both pages are asked to
                            // refresh their own names.
                            shopTab.setName(score_exchange_name);
                            itFragment.setName();
                            spFragment.setName();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }
}
