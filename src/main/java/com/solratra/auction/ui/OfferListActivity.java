/*
 * Lists the bid history of one auction period, loaded a page at a time from api/auction/pricelog
 * into an OfferListAdapter. initData reads auction_id and period from the launching intent. It
 * wires pull-to-refresh to restart at page 1 and load-more to advance the page, then makes the
 * first request behind a loading dialog. Each reply replaces the rows on page 1; an empty page or
 * a code other than 1 marks the end of data. After every reply or failure, showToast shows the
 * empty-state view when the adapter holds nothing, and tapping that view requests the current page
 * again.
 */
package com.solratra.auction.ui;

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
import com.solratra.auction.bean.OfferListBean;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfferListActivity extends IBaseActivity {

    /**
     * Both identifiers come from intent extras and are sent unchanged with every page request.
     */
    private String auction_id;
    private String period;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private LoadMoreFooterView loadMoreFooterView;
    @BindView(R.id.toast_view)
    View toastView;

    private OfferListAdapter adapter;

    /**
     * One-based page number sent with each request; refresh resets it to 1, load-more raises it,
     * and a failed or unreadable reply lowers it again, so the next load-more asks for that page.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_list);
    }

    @Override
    public void initData() {
        setTitle("出价记录");

        // A missing extra leaves the value null, and it is still put into the request.
        auction_id = getIntent().getStringExtra("auction_id");
        period = getIntent().getStringExtra("period");

        adapter = new OfferListAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);

        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader header = new MaterialHeader(mContext);
        //设置下拉刷新主题颜色
        header.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark)
        );
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(loadMoreFooterView);


        // Refresh starts again at page 1 and clears the no-more-data flag that an earlier empty
        // page may have set.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getLog();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: after pages 1 and 2 have loaded, a load-more gesture requests page 3.
                page = page + 1;
                getLog();
            }
        });

        // The dialog shown here is dismissed in both onResponse and onFailure.
        LoadDialog.show(mContext);
        //直接调
        getLog();
    }

    private void getLog() {
        // Raw map because it holds String ids alongside the Integer page.
        HashMap params = new HashMap<>();
        params.put("auction_id", auction_id);
        params.put("period", period);
        params.put("page", page);

        Call call = NetHelper.rawPost("api/auction/pricelog", params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Both indicators are finished whichever gesture started the request, each
                    // after a 200 ms delay.
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);

                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String string = body.string();
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {

                            List<OfferListBean> listBeans = JSON.parseArray(jsonObject.optString("data"), OfferListBean.class);
                            // Only page 1 clears the adapter before setData, so a refresh replaces
                            // the old rows instead of following them.
                            if (listBeans != null && listBeans.size() > 0) {
                                if (page == 1) {
                                    adapter.clear();
                                }
                                adapter.setData(listBeans);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all, the end flag is left unset so the user can scroll
                        // to try again.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    page = Math.max(1, page - 1);
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }

                // Runs after every reply, including failed parses, so the empty-state view matches
                // the adapter contents.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Any exception is swallowed, so the failure path never crashes the screen.
                try {
                    page = Math.max(1, page - 1);
                    LoadDialog.dismiss(mContext);
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    showToast();
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows the empty-state view only when the adapter has zero rows, and hides it otherwise.
     */
    private void showToast() {
        try {
            int count = adapter.getItemCount();
            if (count == 0) {
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Retries with the current page number; unlike pull-to-refresh, page is not reset to 1.
     */
    @OnClick({R.id.toast_view})
    public void onClick(View view) {
        LoadDialog.show(mContext);
        getLog();
    }
}
