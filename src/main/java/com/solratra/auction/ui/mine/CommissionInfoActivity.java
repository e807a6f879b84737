/*
 * Shows a list of commission entries fetched for the current member in one request, with an
 * empty-state view and a retry control. initData sets up the recycler with CommissionAdapter,
 * turns off pull-to-refresh, shows the LoadDialog and calls getLogs. The retry click runs the same
 * request again. getLogs keeps the in-flight Call in a field so onDestroy can cancel it. Both
 * callbacks end by calling showToast, which switches between the list and the empty view according
 * to the adapter's item count.
 */
package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.CommissionInfoBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**佣金明细
 *
 */

public class CommissionInfoActivity extends IBaseActivity {

    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private CommissionAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    private int page = 1;
    /**
     * Last request issued by getLogs; each call overwrites it, and onDestroy cancels it so no
     * response is handled after the screen is gone.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("佣金明细");
        adapter = new CommissionAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        // Pull-to-refresh is off and no refresh or load-more listener is attached, so requests
        // only come from initData and the retry click.
        refreshLayout.setEnableRefresh(false);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        LoadDialog.show(mContext);
        getLogs();
    }

    private void getLogs() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        // Only member_id is sent; the endpoint is queried without any page parameter.
        call = NetHelper.rawGet("api/team/freeCoinDetail", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Retrofit leaves body() null for a non-2xx response, so the error body is
                    // read instead and goes through the same code check.
                    if (body == null){
                        body = response.errorBody();
                    }
                    if (body != null) {
                        // string() consumes the response stream, so the body can be read only
                        // once.
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; a missing code field gives 0 from optInt
                        // and takes the else branch.
                        if (code == 1) {
                            List<CommissionInfoBean> list = JSON.parseArray(jsonObject.optString("data"), CommissionInfoBean.class);
                            if (list != null && list.size() > 0) {
                                // With page at 1 the adapter is emptied before the new list is
                                // handed over, so a repeated request replaces the old rows; page
                                // then advances, e.g. from 1 to 2, only when at least one entry
                                // came back.
                                if (page == 1){
                                    adapter.clear();
                                }
                                page++;
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        }else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run outside the try, so the refresh layout is always released and the
                // empty-state check always happens, even when parsing throws; 200 ms is the delay
                // before the animations close.
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    // The dialog is closed and the empty-state check done before the message is
                    // shown; a ConnectException gets a network message, and every other failure
                    // gets a generic load-failed message.
                    LoadDialog.dismiss(mContext);
                    showToast();
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "获取佣金明细失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Hides the list and shows toastView when the adapter holds zero items, otherwise does the
     * reverse; exceptions are swallowed, so a call made before the views are bound changes
     * nothing.
     */
    private void showToast() {
        try{

            int count = adapter.getItemCount();
            if (0 == count) {
                refreshLayout.setVisibility(View.GONE);
                toastView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                toastView.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    /**
     * Retry from the empty-state view: shows the dialog again and repeats the same request.
     */
    @OnClick(R.id.click_request)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        getLogs();
    }

    @Override
    protected void onDestroy() {
        if (call != null){
            call.cancel();
        }
        super.onDestroy();
    }
}
