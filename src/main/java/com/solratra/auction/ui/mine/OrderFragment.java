/*
 * Shows one tab of the member's order list, fetched page by page from "api/order/orderList" and
 * filtered by the type argument. initViews wires the adapter, the pull-to-refresh and load-more
 * gestures and the per-row buttons, then starts the first load. orderList sends the current page
 * and either replaces or appends rows; setToast then swaps in the empty-state view when nothing is
 * listed. A row button stores that row's bean and orderId in fields that cancelOrder and doPay
 * read. Results from the detail and show-off screens patch single rows in place, and every tracked
 * network call is cancelled when the view is destroyed.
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
import com.solratra.auction.bean.OrderBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.IntegralShopPayActivity;
import com.solratra.auction.ui.LogisticsActivity;
import com.solratra.auction.ui.OrderDetailActivity;
import com.solratra.auction.ui.PayDouActivity;
import com.solratra.auction.ui.PayProductActivity;
import com.solratra.auction.ui.PayVoucherActivity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;
    private OrderAdapter adapter;
    /**
     * One-based page sent to the server: pull-to-refresh and refresh() reset it to 1, and each
     * load-more adds 1 before the request and takes it back if the request fails.
     */
    private int page = 1;

    /**
     * Keeps type in the arguments Bundle so onCreate can read it again when the fragment is
     * re-created; a type of 0 makes orderList leave the type field out of the request.
     */
    public static OrderFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private int type;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and the unfiltered list is loaded.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }


    /**
     * Needs initViews to have run first, because loadMoreFooterView and refreshLayout are only set
     * there; it does the same steps as a pull-to-refresh without the gesture.
     */
    public void refresh() {
        page = 1;
        refreshLayout.setNoMoreData(false);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        orderList();
    }

    private List<OrderBean> orders;
    private LoadMoreFooterView loadMoreFooterView;

    /**
     * pos is an adapter position, such as the one an order screen was started with.
     */
    public void remove(int pos) throws Exception {
        adapter.remove(pos);
    }

    /**
     * Marks the row at pos with pay_status 1 and redraws every row rather than reloading the page
     * from the server.
     */
    public void paySucc(int pos) throws Exception {
        adapter.getBean(pos).setPay_status(1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View view) {
        adapter = new OrderAdapter(mContext);
        // The 2 is only a starting capacity; every request adds its call, so onDestroyView can
        // cancel all of them.
        callList = new ArrayList<>(2);
        //设置展示样式
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        //设置item的间隔样式
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10)).create());
        recycler.setAdapter(adapter);
        //设置底部加载刷新
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(materialHeader);
        // The custom footer's status is switched by orderList between LOADING and THE_END to show
        // whether more pages exist.
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                // Clears the no-more-data flag left by an earlier empty page, so load-more works
                // again after a refresh.
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                orderList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, so the response is appended as the next
                // page; a failed request steps it back.
                page++;
                orderList();
            }
        });
        // tag picks the action: 0 cancels, 1 pays, 2 opens logistics, 3 opens details and 4 opens
        // the show-off screen. bean and orderId are set first, because cancelOrder and doPay read
        // those fields and not the position.
        adapter.setOnItemClickListener((tag, position) -> {
            bean = adapter.getBean(position);
            orderId = bean.getOrder_id();
            if (tag == 0) {
                cancelOrder();
            } else if (1 == tag) {
                doPay(position);
            } else if (2 == tag) {
                Intent intent = new Intent(mContext, LogisticsActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
            } else if (3 == tag) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("position", position);
                // Request code 100; onActivityResult acts only on the result code, 50 or 60, and
                // not on this request code.
                startActivityForResult(intent, 100);
            } else if (4 == tag) {
                Intent intent = new Intent(mContext, ShaiDanActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("position", position);
                startActivityForResult(intent, 100);
            }
        });
        // The loading dialog is dismissed in both callbacks of orderList, so it closes whether the
        // request succeeds or fails.
        LoadDialog.show(mContext);
        orderList();
    }


    private void orderList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("page", page);
        // The type field is sent only for filtered tabs; with type 0 the server gets just the
        // member id and the page.
        if (type != 0) {
            map.put("type", type);
        }
        Call<ResponseBody> call = NetHelper.rawPost("api/order/orderList", map);
        // Tracked so that onDestroyView can cancel a response that is still pending.
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Both finish calls are made because the same request serves refresh and
                    // load-more, and only one of the two is in progress.
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    ResponseBody body = response.body();
                    // A non-2xx reply is parsed too, so its "code" field decides the outcome just
                    // like a normal reply.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        if (code == 1) {
                            orders = JSON.parseArray(object.optString("data"), OrderBean.class);
                            if (orders != null && orders.size() > 0) {
                                // Only the first page replaces the rows: a refresh at page 1
                                // clears and then adds, while page 3 appends to pages 1 and 2.
                                if (page == 1) adapter.clear();
                                adapter.addData(orders);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                // An empty or missing data array ends paging, and on page 1 empties
                                // the list; a later load-more stays blocked until a refresh clears
                                // the flag.
                                if (page == 1) adapter.clear();
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all, the footer is kept in LOADING so the user can try
                        // load-more again.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    if (page > 1) page--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Runs after every parsed or failed response, so the empty-state view always
                // follows the adapter's current item count.
                setToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    if (page > 1) page--;
                    LoadDialog.dismiss(mContext);
                    // The footer is reset to LOADING on failure so that another load-more can be
                    // tried.
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    setToast();
                    // Only connection failures show a message; other failures just stop the
                    // refresh and load-more animations.
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Cancels the order in orderId, which the click listener set. On success it sets process to -1
     * on the stored bean and redraws, with no list reload.
     */
    private void cancelOrder() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        Call<ResponseBody> call = NetHelper.rawPost("api/order/cancelOrder", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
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
                            bean.setProcess(-1);
                            adapter.notifyDataSetChanged();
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
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "取消订单失败");
                }
            }
        });
    }

    private OrderBean bean;
    private String orderId;
    private List<Call> callList;

    private void doPay(int pos) {
        // The order_type string picks the payment screen, and any other value does nothing. The
        // integral shop screen gets the id under "orderId", while the others get "order_id".
        String orderType = bean.getOrder_type();
        if ("auction_order".equals(orderType)) {  //拍品
            Intent intent = new Intent(mContext, PayProductActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("position", pos);
            startActivity(intent);
        } else if ("securities_order".equals(orderType)) {  //提货券
            Intent intent = new Intent(mContext, PayVoucherActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("position", pos);
            startActivity(intent);
        } else if ("exchange_order".equals(orderType)) {  //兑换
            Intent intent = new Intent(mContext, PayDouActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("position", pos);
            startActivity(intent);
        } else if ("supermarket_order".equals(orderType)) {  //积分商城
            Intent intent = new Intent(mContext, IntegralShopPayActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("position", pos);
            startActivity(intent);
        }
    }

    /**
     * An adapter with zero items hides both the refresh layout and the list and shows toastView;
     * any exception thrown here is ignored.
     */
    private void setToast() {
        try {
            int itemCount = adapter.getItemCount();
            if (itemCount == 0) {
                refreshLayout.setVisibility(View.GONE);
                recycler.setVisibility(View.GONE);
                toastView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.VISIBLE);
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The reload button in the empty-state view requests the current page again without resetting
     * it.
     */
    @OnClick(R.id.reload_tv)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        orderList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 50 comes back with the row's position, and that order is marked with is_sunburn 1.
        if (resultCode == 50) {  //晒单成功
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                OrderBean orderBean = adapter.getBean(position);
                orderBean.setIs_sunburn(1);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 60) {   //收货成功，全部列表只刷新订单状态，其他列表移除该订单
            if (data != null) {
                // The position defaults to -1 when the extra is absent; the try around it stops a
                // bad index from ending the callback.
                int pos = data.getIntExtra("position", -1);
                try {
                    // The unfiltered tab keeps the received order and sets its process to 2, while
                    // filtered tabs drop it because it no longer matches.
                    if (type == 0) {
                        adapter.getBean(pos).setProcess(2);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.remove(pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // callList is created in initViews, so this loop depends on initViews having run; entries
        // are never removed, so finished calls are cancelled too.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroyView();
    }
}
