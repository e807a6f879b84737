/*
 * Loads the signed-in member's team from the server and shows it in a list, or an empty-state view
 * when the list has no items. initData builds the adapter and calls getTeam. The callback fills
 * the adapter, then showToast picks between the list and the empty view. The retry button on the
 * empty view reruns the same request. The request in flight is kept in call so onDestroy can
 * cancel it. Pull-to-refresh is switched off and no page parameter is sent, so one request fills
 * the whole list.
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
import com.solratra.auction.bean.TeamBean;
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

/**
 * 我的团队
 */
public class MineTeamActivity extends IBaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private TeamAdapter adapter;
    private int page = 1;
    /**
     * Holds only the latest request; each getTeam overwrites it, so onDestroy cancels just the
     * most recent one.
     */
    private Call call;
    private LoadMoreFooterView loadMoreFooterView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("我的团队");
        adapter = new TeamAdapter(mContext);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        // With the refresh gesture disabled, data arrives only through initData and the retry
        // button.
        refreshLayout.setEnableRefresh(false);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        // The dialog shown here is dismissed at the start of either getTeam callback.
        LoadDialog.show(mContext);
        getTeam();
    }

    private void getTeam() {
        HashMap<String, String> map = new HashMap<>();
        // The team is looked up by the member id from User alone; no token is sent.
        map.put("member_id", User.getMemberId());
        call = NetHelper.rawGet("api/team/team", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // A non-2xx reply leaves body() null, so the error body is parsed instead and
                    // the server's JSON code decides the outcome.
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success, and then data is parsed as a JSON array
                        // of TeamBean that replaces the adapter contents; any other code,
                        // including a missing one (optInt gives 0), marks the list as having no
                        // more data.
                        if (code == 1) {
                            List<TeamBean> list = JSON.parseArray(jsonObject.optString("data"), TeamBean.class);
                            adapter.setData(list);
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run whether or not parsing threw, so the layout's refresh and load-more
                // states always end, each after a 200 millisecond delay.
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
                // Called after setData so the visibility choice sees the new item count.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Anything thrown in the failure path is swallowed so the callback itself never
                // throws.
                try {
                    LoadDialog.dismiss(mContext);
                    showToast();
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    // Only a ConnectException gets a toast; other failures just show the
                    // empty-view state decided above.
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showToast() {
        try {
            // An empty adapter (no reply yet, error code or empty data) hides the whole refresh
            // layout and shows the empty view with its retry button; any items reverse this.
            int count = adapter.getItemCount();
            if (count == 0) {
                refreshLayout.setVisibility(View.GONE);
                toastView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.toast_btn)
    public void onClick(View view) {
        // Retry repeats the initial load, showing the loading dialog again.
        LoadDialog.show(mContext);
        getTeam();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request as the screen closes; earlier calls replaced by a retry are
        // no longer held.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
