/*
 * Shows the signed-in member's auction records of one category in a pull-to-refresh list, paged
 * from the api/auction/myauctions endpoint. newInstance stores the category in the arguments,
 * onCreate reads it back into type, and initViews wires the adapter, header, footer and listeners,
 * then loads page one only when the category matches the tab index held by the hosting
 * MineCompeteActivity. Refresh and load-more both change the shared page counter before calling
 * getMyAuctions, whose callback replaces or appends rows and switches between list and empty
 * layout. Row buttons open detail, payment, logistics or ShaiDanActivity screens, or cancel an
 * order, recording the tapped row in position.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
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
import com.solratra.auction.bean.CompeteBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.DetailActivity;
import com.solratra.auction.ui.LogisticsActivity;
import com.solratra.auction.ui.PayProductActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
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

public class MineCompeteFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_layout)
    View emptyView;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private MineCompeteAdapter adapter;

    /**
     * One-based page counter shared by refresh, load-more and getMyAuctions; the response handler
     * treats page 1 as replace-the-list and any later page as append.
     */
    private int page = 1;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Holds the latest list request so onDestroyView can cancel it; cancelOrder requests are never
     * stored here.
     */
    private Call call;
    /**
     * Row index of the last tapped item; cancelOrder's success callback removes whichever row this
     * holds when the response arrives.
     */
    private int position;
    /**
     * Category string sent as the request's type field when Utils.noEmpty accepts it; the empty
     * string also selects tab 0 in initViews.
     */
    private String type;

    /**
     * The category travels in the arguments Bundle so onCreate can read it back when the fragment
     * is re-created.
     */
    public static MineCompeteFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        MineCompeteFragment fragment = new MineCompeteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_list;
    }
    @Override
    public void initViews(View root) {
        adapter = new MineCompeteAdapter(mContext);
        adapter.setOnItemClickListener(new MineCompeteAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int action, int position, String id) {
                MineCompeteFragment.this.position = position;
                if (action == 0) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else if (1 == action) {
                    cancelOrder(id);
                } else if (2 == action) {
                    /**
                     * 立即支付
                     */
                    Intent intent = new Intent(mContext, PayProductActivity.class);
                    intent.putExtra("order_id", id);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } else if (3 == action) {
                    Intent intent = new Intent(mContext, LogisticsActivity.class);
                    intent.putExtra("order_id", id);
                    startActivity(intent);
                } else if (4 == action) {
                    Intent intent = new Intent(mContext, ShaiDanActivity.class);
                    intent.putExtra("order_id", id);
                    intent.putExtra("position", position);
                    // onActivityResult checks only the result code, not this request code 100, and
                    // reads back the position extra passed here.
                    startActivityForResult(intent, 100);
                } else if (5 == action) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    // Unlike action 0, this also finishes the hosting activity after opening the
                    // detail screen.
                    getActivity().finish();
                }
            }
        });
        // Draws a 10-unit bg_color gap between rows, including above the first and below the last.
        recycler.addItemDecoration(
                new RecyclerViewItemDecoration.Builder(mContext)
                        .color(getResources().getColor(R.color.bg_color))
                        .thickness(AutoUtils.getPercentHeightSizeBigger(10))
                        .firstLineVisible(true)
                        .lastLineVisible(true)
                        .create());
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);

        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(materialHeader);
        refreshLayout.setRefreshFooter(loadMoreFooterView);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarts paging and clears the no-more-data flag an earlier empty page may have
                // set; without that, load-more would stay disabled after a pull-down.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getMyAuctions();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The counter moves forward before the request and is not rolled back when the
                // page comes back empty; a failed request steps it back.
                page++;
                getMyAuctions();
            }
        });

        // Only the fragment whose category matches the activity's current tab ("" 0, buying 1,
        // buyed 2, nobuyed 3, nopay 4) loads at once; the others stay empty until refresh() is
        // called or the empty layout is tapped.
        MineCompeteActivity activity = (MineCompeteActivity) getActivity();
        if ("".equals(type) && activity.position == 0) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("buying".equals(type) && 1 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("buyed".equals(type) && 2 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("nobuyed".equals(type) && 3 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        } else if ("nopay".equals(type) && 4 == activity.position) {
            LoadDialog.show(mContext);
            getMyAuctions();
        }
    }
    /**
     * Unlike a pull-down, clears the rows before the request and shows the loading dialog, so the
     * list is empty while page one loads.
     */
    public void refresh(){
        adapter.clear();
        page = 1;
            refreshLayout.setNoMoreData(false);
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            LoadDialog.show(mContext);
            getMyAuctions();
    }

    /**
     * Any exception thrown by the adapter propagates to the caller.
     */
    public void remove(int position) throws Exception{
        adapter.remove(position);
    }
    /**
     * Updates the row locally with no request: its type becomes "buyed" and the whole list is
     * redrawn.
     */
    public void paySucc(int position) throws Exception{
        adapter.getBean(position).setType("buyed");
        adapter.notifyDataSetChanged();
    }
    /**
     * Posts type, token, member id and page; code 1 with a non-empty data array fills the list,
     * while code 1 with an empty array or any other code marks no more data.
     */
    private void getMyAuctions() {
        HashMap map = new HashMap<>();
        if (Utils.noEmpty(type)) {
            map.put("type", type);
        }
        map.put("token", User.getToken());
        map.put("member_id", User.getMemberId());
        map.put("page", page);
        call = NetHelper.rawPost("api/auction/myauctions", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        // Falls back to the error body so a server error payload is parsed the
                        // same way as a normal one.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            List<CompeteBean> list = JSON.parseArray(jsonObject.optString("data"),CompeteBean.class);
                            if (list != null && list.size() > 0) {
                                // Clearing here rather than before the request keeps old rows
                                // visible until page one actually arrives.
                                if( page == 1) {
                                    adapter.clear();
                                }
                                adapter.addData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                if (page == 1) {
                                    adapter.clear();
                                }
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all the footer returns to LOADING without marking the
                        // end, so load-more can be tried again.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (page > 1) page--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Runs after every outcome, parse failures included, so the dialog and both
                // spinners stop; setEmptyView then picks list or empty layout from the row count.
                LoadDialog.dismiss(mContext);
                refreshLayout.finishRefresh(200);
                refreshLayout.finishLoadMore(200);
                setEmptyView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    if (page > 1) page--;
                    LoadDialog.dismiss(mContext);
                    setEmptyView();
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends only order_id; code 1 toasts success and removes the row at position, while every
     * other outcome, including a parse error, toasts failure.
     */
    private void cancelOrder(String id) {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap();
        map.put("order_id", id);
        NetHelper.rawPost("api/order/cancelOrder", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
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
                            CustomToast.showToast(mContext, "取消订单成功");
                            adapter.remove(position);
                        } else {
                            CustomToast.showToast(mContext, "取消订单失败");
                        }
                    } else {
                        CustomToast.showToast(mContext, "取消订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "取消订单失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "取消订单失败");
                }
            }
        });
    }

    /**
     * Swaps the whole refresh layout for the empty layout when there are no rows, e.g. a first
     * page answered with code 0 leaves count 0 and hides pull-to-refresh, so tapping the empty
     * layout is the way to reload.
     */
    private void setEmptyView(){
        try {
            int count = adapter.getItemCount();
            if(count ==0){
                refreshLayout.setVisibility(View.GONE);
                recycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                refreshLayout.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    /**
     * Reloads with whatever page is current; the counter is not reset here.
     */
    @OnClick({R.id.empty_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_layout:
                LoadDialog.show(mContext);
                getMyAuctions();
                break;
        }
    }

    /**
     * Result code 50 carries back the row index sent to ShaiDanActivity; that row's is_sunburn
     * flag is set to 1 and the list redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 50 && data != null) {
            int position = data.getIntExtra("position", -1);
            adapter.getBean(position).setIs_sunburn(1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels the pending list request stored in call before the views go away; cancel-order
     * requests are not cancelled.
     */
    @Override
    public void onDestroyView() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
