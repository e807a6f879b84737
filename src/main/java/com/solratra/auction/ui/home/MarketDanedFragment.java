/*
 * Loads and shows the shared-order posts for one market, whose id is passed in through the
 * fragment arguments. The id is read in onCreate and sent by sunBurn to the Sunburn endpoint.
 * sunBurn first runs from initViews and runs again on each refresh click. A response with code 1
 * fills the adapter, and any other result shows a toast. After every response or failure,
 * showToastView shows toastView only while the adapter is empty, and onDestroyView cancels the
 * request still held in call.
 */
package com.solratra.auction.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.ShaiDanBean;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.mine.ShaiDanedAdapter;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketDanedFragment extends BaseFragment {
    /**
     * Stays null when the fragment was created without arguments, and is then sent as a null
     * market_id.
     */
    private String market_id;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;

    private ShaiDanedAdapter adapter;
    /**
     * Holds only the most recent request, because each refresh click overwrites it, so
     * onDestroyView can cancel only that one.
     */
    private Call call;
    private List<ShaiDanBean> list;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_marketdaned;
    }


    /**
     * Stores the id in the arguments Bundle rather than a field, so onCreate can read it back when
     * the framework recreates the fragment.
     */
    public static MarketDanedFragment newInstance(String market_id) {
        Bundle bundle = new Bundle();
        bundle.putString("market_id", market_id);
        MarketDanedFragment fragment = new MarketDanedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            market_id = bundle.getString("market_id");
        }
    }

    @Override
    public void initViews(View root) {

        adapter = new ShaiDanedAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws bg_color dividers between rows, with one above the first row and one below the
        // last, at a thickness scaled by AutoUtils from 10.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        recycler.setAdapter(adapter);
        sunBurn();
    }


    private void sunBurn() {
        HashMap<String, String> map = new HashMap<>();
        map.put("market_id", market_id);
        call = NetHelper.rawPost("api/Sunburn/getSupperMarketSunburn", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is dismissed before parsing, so it also closes when parsing later
                    // throws.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Falls back to the error body so that a server message sent with a non-2xx
                    // status can still be parsed and its msg shown.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();

                        JSONObject jsonObject = new JSONObject(result);

                        // Only code 1 counts as success; a missing code reads as 0 through optInt
                        // and takes the msg toast path.
                        if (jsonObject.optInt("code") == 1) {
                            list = JSON.parseArray(jsonObject.optString("data"), ShaiDanBean.class);
                            adapter.setData(list);

                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }

                    } else {
                        CustomToast.showToast(mContext, "获取晒单失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取晒单失败");
                }

                // Runs after both the success and error paths, so the empty view always matches
                // the adapter's current count.
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                showToastView();

                // A call cancelled by onDestroyView did not fail, so nothing is reported.
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取晒单失败");
                }
            }
        });
    }

    /**
     * Does nothing while either view or adapter is null, so a late callback cannot touch unbound
     * views.
     */
    private void showToastView() {
        if (toastView != null && adapter != null) {
            int count = adapter.getItemCount();
            if (count == 0) {
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.refresh})
    public void onClick(View v) {
        // The rows already shown stay in place until the new response replaces them or a toast
        // reports the error.
        sunBurn();
    }

    /**
     * Cancels the in-flight request before the views go away; its callback then goes to onFailure,
     * which only touches views through showToastView's null check and shows no toast.
     */
    @Override
    public void onDestroyView() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
