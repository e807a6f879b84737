/*
 * Shows a paged list of the member's sign-in score records fetched from the freecoin score-log
 * endpoint, with pull-to-refresh and load-more. initData sets up the list, divider, header and
 * footer and starts the first fetch. Refresh, load-more and the reload button all call getInfo,
 * which reads and advances the shared page counter. Every reply finishes the indicators, appends a
 * page or marks the end, and then calls showToast to switch between the list and the empty-state
 * view. The latest call is held for cancellation in onDestroy.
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
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.IntegralBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 签到明细
 */

public class IntegralListActivity extends IBaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;
    /**
     * The page to request next. It starts at 1, goes up by one only after a non-empty page is
     * received, and is reset to 1 by pull-to-refresh.
     */
    private int page = 1;
    private IntegralListAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("签到明细");
        adapter = new IntegralListAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The row divider is scaled by AutoUtils from 1 and drawn only between items, never before
        // the first or after the last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(false)
                .lastLineVisible(false)
                .create());
        recycler.setAdapter(adapter);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(materialHeader);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setBackgroundColor(0xffffffff);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh asks for page 1 again and clears the no-more-data flag set by an
                // earlier empty page or error code. The existing rows are removed only when that
                // first page arrives.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more needs no page change here because the previous successful reply has
                // already incremented it.
                getInfo();
            }
        });
        // The modal dialog appears only for the initial load and the reload button; refresh and
        // load-more show the layout's own header or footer.
        LoadDialog.show(mContext);
        getInfo();
    }

    private Call call;

    private void getInfo() {
        // Left raw so one map can hold both the member id and an int page.
        HashMap map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("page", page);
        // The field is replaced on every request, so only the most recent call can be cancelled
        // later.
        call = NetHelper.rawGet("api/freecoin/scoreLog", map);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Both refresh and load-more are finished here because this callback cannot
                    // tell which one started the request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore(0);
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
                            List<IntegralBean> list = JSON.parseArray(jsonObject.optString("data"), IntegralBean.class);
                            if (list != null && list.size() > 0) {
                                // Example: after page 1 returns 5 records, the adapter is cleared
                                // and filled, and page becomes 2. A load-more then requests page
                                // 2; an empty array there sets no-more-data and shows THE_END,
                                // leaving page at 2.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                page++;
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            // A reply whose code is not 1 ends paging silently, just as an empty
                            // page does.
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called after the try block so the empty-state check also happens when the body
                // could not be read or parsed.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    // On failure the page stays as it was, so the next pull-to-refresh, load-more
                    // or reload retries it. Only a ConnectException produces a toast.
                    LoadDialog.dismiss(mContext);
                    showToast();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Swaps the refresh layout for the empty-state view when the adapter holds no rows, and back
     * when it has rows. Any exception is ignored.
     */
    private void showToast() {
        try {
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

    @OnClick(R.id.reload)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        getInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels the stored call if one exists, which is always the latest request.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
