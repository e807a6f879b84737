/*
 * Shows a paged list of the member's coin records fetched from the freecoin logs endpoint, with
 * pull-to-refresh and load-more. initData wires the list, divider, header and footer, then makes
 * the first request. Refresh, load-more and the reload button all go through getInfo, which shares
 * the page counter with them. Each reply finishes the layout's indicators, either appends a page
 * or marks the end of data, and then calls showToast to choose between the list and the
 * empty-state view. The last call is kept so onDestroy can cancel it.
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
 * 增币明细
 */

public class IncreaseCoinActivity extends IBaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;
    /**
     * The next page to request, starting at 1. It advances only after a non-empty page arrives,
     * and pull-to-refresh resets it to 1.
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
        setTitle("增币明细");
        adapter = new IntegralListAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws a divider scaled by AutoUtils from 1 between rows only, with no line above the
        // first item or below the last.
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
                // Refresh restarts at page 1 and turns load-more back on, because an earlier empty
                // page or non-1 code may have switched it off. The old rows stay until the first
                // page arrives and clears them.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more sends the current page value, which the last successful reply has
                // already advanced.
                getInfo();
            }
        });
        // The blocking dialog is shown only for the first load and the reload button; refresh and
        // load-more rely on the layout's own indicators.
        LoadDialog.show(mContext);
        getInfo();
    }

    private Call call;

    private void getInfo() {
        // A raw map, because it carries both the member id and an int page number.
        HashMap map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("page", page);
        // Each request overwrites the stored call, so onDestroy cancels only the latest one.
        call = NetHelper.rawGet("api/freecoin/logs", map);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Both indicators are finished on every reply, since this one callback serves
                    // refresh and load-more and either may be running.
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
                                // Example: the first load returns 10 items, so page 1 clears the
                                // adapter, page becomes 2, and the next load-more asks for page 2.
                                // If page 2 comes back empty, load-more is disabled and the footer
                                // switches to THE_END.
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
                            // Any code other than 1 is handled like the end of the list, and no
                            // message is shown.
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs outside the try, so the empty view is updated even when reading or
                // parsing failed.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    // The indicators are finished and the empty view is updated, but the page is
                    // left unchanged, so a retry asks for the same page again. Only connection
                    // failures get a toast.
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
     * Hides the refresh layout and shows the empty-state view when the adapter has no rows, and
     * does the reverse otherwise. Exceptions are swallowed.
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
        // Cancels only the most recent request, if one was made.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
