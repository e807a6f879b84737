/*
 * Shows a paged list of coin log entries for the current member, with pull-to-refresh and
 * load-more. initData configures the recycler, the divider, the refresh header and a
 * LoadMoreFooterView, then loads the first page. Pull-to-refresh resets page to 1, and load-more
 * requests the current page. The page field is shared by the listeners and the response handler:
 * it is sent with each request and advanced only after a non-empty page arrives. The footer status
 * and the no-more-data flag follow the last result, and each response ends in showToast, which
 * swaps the list for the empty view when the adapter has no items.
 */
package com.solratra.auction.ui.mine;

import android.graphics.Color;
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
import retrofit2.Callback;
import retrofit2.Response;

public class CompeteCoinActivity extends IBaseActivity {

    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private IntegralListAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    private int page = 1;
    /**
     * Latest request from getInfo; every call replaces it, so onDestroy cancels only the most
     * recent one.
     */
    private Call call;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("竞币明细");
        adapter = new IntegralListAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Divider between rows only: thickness is 1 unit scaled to the screen by AutoUtils, with
        // no line before the first item or after the last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(false)
                .lastLineVisible(false)
                .create());
        recycler.setAdapter(adapter);
        // Kept in a field because the response handler switches its status between LOADING and
        // THE_END.
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(materialHeader);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setBackgroundColor(Color.WHITE);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts over: page goes back to 1 so the response clears the old rows,
                // and the no-more-data flag set by an earlier empty page is lifted so load-more
                // works again.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests whatever page the last non-empty response advanced to, e.g. page 3
                // after two non-empty pages.
                getInfo();
            }
        });
        LoadDialog.show(mContext);
        getInfo();
    }

    private void getInfo() {
        // A raw HashMap, because the page value is an int while member_id is a string.
        HashMap map = new HashMap();
        map.put("member_id", User.getMemberId());
        map.put("page", page);
        call = NetHelper.rawGet("api/freecoin/coinLog", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Both the refresh and the load-more animations are closed, whichever one
                    // started the request; finishLoadMore(0) closes with no delay.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore(0);
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null){
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            List<IntegralBean> list = JSON.parseArray(jsonObject.optString("data"), IntegralBean.class);
                            // Non-empty page: page 1 empties the adapter first. Then page
                            // advances, e.g. from 1 to 2, so the next load-more asks for the
                            // following page, and the footer keeps showing LOADING.
                            if (list != null && list.size() > 0) {
                                if (page == 1){
                                    adapter.clear();
                                }
                                page++;
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                // An empty page, or a code other than 1, marks the end: load-more
                                // stays blocked until a refresh resets the flag.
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
                // Runs after the try, so the empty-state check still happens when parsing throws.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try{
                    LoadDialog.dismiss(mContext);
                    showToast();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Only connection failures get a message; other failures just close the dialog
                    // and the animations.
                    if (throwable instanceof ConnectException){
                        CustomToast.showToast(mContext,"网络连接失败");
                    }
                }catch (Exception e){

                }

            }
        });
    }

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
        } catch (Exception e) {
        }
    }

    /**
     * Retry from the empty view; it sends the current page value, which is still 1 when nothing
     * has loaded yet.
     */
    @OnClick(R.id.click_request)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        getInfo();
    }

    @Override
    protected void onDestroy() {
        if (call != null)
            call.cancel();
        super.onDestroy();
    }
}
