/*
 * Lists the current member's already-published sunburn posts in a paged list with pull-to-refresh
 * and load-more. page is the only paging state: refresh and refresh() reset it to 1, load-more
 * increments it, and sunBurn always requests whatever page currently holds. Each response decides
 * whether the adapter is cleared, whether the footer shows the end, and whether the empty-state
 * view appears. Only the latest request is kept, so that one is cancelled when the view goes away.
 */
package com.solratra.auction.ui.mine;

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

public class ShaiDanedFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;

    private ShaiDanedAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * One-based page sent to the server.
     */
    private int page = 1;
    /**
     * Holds only the most recent request, because each sunBurn call overwrites it.
     */
    private Call call;
    private List<ShaiDanBean> list;

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View view) {
        adapter = new ShaiDanedAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10)).firstLineVisible(true)
                .lastLineVisible(true).create());
        recycler.setAdapter(adapter);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        // Sets the three colors used by the refresh header's spinner.
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(materialHeader);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting the no-more-data flag lets load-more work again after an earlier
                // request reached the end.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                sunBurn();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request; it is rolled back if the request
                // fails, but not if that page comes back empty.
                page++;
                sunBurn();
            }
        });
        // Loads the first page as soon as the views exist.
        sunBurn();
    }

    /**
     * Does the same reset as pull-to-refresh, so callers outside the fragment can reload the list
     * from page 1.
     */
    public void refresh() {
        page = 1;
        refreshLayout.setNoMoreData(false);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        sunBurn();
    }

    /**
     * Requests one page of this member's posts, with is_sunburn fixed to "1", and feeds the result
     * into the adapter and footer.
     */
    private void sunBurn() {
        // The page this request asks for; its reply is judged by it, not by page, which a refresh
        // or load-more may change while the request is in flight.
        final int p = page;
        HashMap map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("is_sunburn", "1");
        map.put("page", page);
        call = NetHelper.rawPost("api/Sunburn/sunburnList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Both finish calls are made, since the same callback serves refresh and
                    // load-more.
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // The adapter is cleared only when page 1 arrives, so a refresh drops the
                        // previous rows, also when it brings none.
                        if (p == 1) {
                            adapter.clear();
                        }
                        if (code == 1) {
                            list = JSON.parseArray(jsonObject.optString("data"), ShaiDanBean.class);
                            if (list != null && list.size() > 0) {
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                // An empty page marks the end of the list and stops further
                                // load-more.
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            // A non-success code is also treated as the end of data rather than as
                            // an error.
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // A missing body leaves paging open so the user can try loading again.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Runs after every response, including parse errors, so the empty-state view
                // always matches the adapter.
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadDialog.dismiss(mContext);
                    // A failed request keeps paging open and gives back its page, so the next
                    // load-more asks for it again; only a connection failure produces a toast.
                    if (p > 1 && page == p) {
                        page--;
                    }
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    showToastView();
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Also finishes refresh and load-more, so the failure path stops the spinners too. It shows
     * the empty-state view exactly when the adapter has 0 items.
     */
    private void showToastView() {
        try {
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
            if (toastView != null && adapter != null) {
                int itemCount = adapter.getItemCount();
                if (itemCount == 0) {
                    toastView.setVisibility(View.VISIBLE);
                } else {
                    toastView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.reload_tv)
    public void onClick(View view) {
        // Retries with the current page value; unlike refresh(), it does not reset page to 1.
        LoadDialog.show(mContext);
        sunBurn();
    }

    @Override
    public void onDestroyView() {
        // Only the most recent request can be cancelled here, since earlier ones were overwritten
        // in call.
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }

}
