/*
 * Shows a paged list of coupons fetched from the server, lets the user pick one kind and a
 * quantity, shows the resulting total price and coin amount, and creates an order that opens the
 * payment screen. initViews wires the adapter callback and the refresh layout, then loads page 1.
 * getSecuritiesList advances the shared page counter only when a page returns items, and
 * pull-to-refresh resets it. The selected item, its unit price, its coin value and the quantity
 * are kept in fields that the list callback and the footer buttons both update through setPrice.
 * Every network call is recorded so onDestroyView can cancel it.
 */
package com.solratra.auction.ui.shop;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.BuyCouponsBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.PayVoucherActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.solratra.auction.widget.UseDialog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.heji_tv)
    TextView hejiTv;
    @BindView(R.id.huode_tv)
    TextView huodeTv;
    @BindView(R.id.jiesuan_tv)
    TextView jiesuan;
    @BindView(R.id.empty_view)
    View emptyView;
    private BuyCouponsAdapter adapter;
    /**
     * Last item chosen in the list; checkout orders this item, so it is set whenever num is above
     * 0.
     */
    private BuyCouponsBean bean;
    /**
     * Quantity shown in the footer; 0 also means no coupon kind is selected, which the add and
     * checkout buttons rely on.
     */
    private int num;  //竞买券数量
    /**
     * Unit price and coin value of the selected item as strings, reset to "0" when the selection
     * is cleared.
     */
    private String price = "0";
    private String dou = "0";
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Each request started here is added and never removed, so onDestroyView can cancel all of
     * them.
     */
    private List<Call> calls;
    /**
     * Next page to request; it starts at 1 and is advanced only after a page returns items.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy_coupons;
    }

    @Override
    public void initViews(View root) {
        calls = new ArrayList<>(2);
        huodeTv.setText("0" + User.getVirtual_name());
        adapter = new BuyCouponsAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        setRefreshLayout();
        // Type 1 toggles the selection (position -1 means the item was deselected), type 2 buys
        // directly, and any other type opens a UseDialog for the tapped item.
        adapter.setOnCouponsClickListener((type, position) -> {
            if (type == 1) {
                if (-1 != position) {
                    bean = adapter.getDataByItem(position);
                    price = bean.getPrice();
                    dou = bean.getCoin();
                    // Picking a kind restarts the quantity at 1, so switching items drops the
                    // previous count.
                    setPrice(1);
                } else {
                    price = "0";
                    dou = "0";
                    setPrice(0);
                }
            } else if (type == 2) {
                // The direct-buy path always orders exactly one coupon of the tapped item,
                // leaving the selection and quantity shown in the footer as they are.
                createOrder(adapter.getDataByItem(position), 1);
            } else {
                UseDialog dialog = new UseDialog(mContext, adapter.getDataByItem(position), 0);
                dialog.show();
            }
        });
        getSecuritiesList();
    }

    /**
     * Resets the coin label to zero with the current virtual currency name, whatever quantity is
     * selected.
     */
    public void setName() {
        huodeTv.setText("0" + User.getVirtual_name());
    }

    /**
     * 设置刷新控件
     */
    private void setRefreshLayout() {
        MaterialHeader m = new MaterialHeader(mContext);
        m.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(m);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        // Pull-to-refresh starts over at page 1 and re-enables loading more, which an earlier
        // empty or failed page may have turned off.
        refreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            refreshLayout.setNoMoreData(false);
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            getSecuritiesList();
        });
        // Loading more requests the current page value, which the last non-empty response already
        // advanced.
        refreshLayout.setOnLoadMoreListener(layout -> getSecuritiesList());
    }

    @OnClick({R.id.reduce_tv, R.id.add_tv, R.id.jiesuan_tv, R.id.empty_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reduce_tv:
                // The decrement stops at 0. Reaching 0 also calls adapter.reSet() and setPrice(0)
                // clears the footer, so quantity 1 becomes 0 and the totals show "0".
                if (num > 0) {
                    num--;
                }
                if (num == 0) {
                    adapter.reSet();
                }
                setPrice(num);
                break;
            case R.id.add_tv:
                // Quantity 0 means nothing is selected, so adding is refused; the count can only
                // leave 0 by picking an item in the list.
                if (num == 0) {
                    CustomToast.showToast(mContext, "请选择一种竞买券");
                    return;
                }
                num++;
                setPrice(num);
                break;
            case R.id.jiesuan_tv:
                // The checkout button is only recoloured grey when the quantity is 0, not
                // disabled, so this check is what blocks an order with no quantity.
                if (num <= 0) {
                    return;
                }
                createOrder(bean, num);
                break;
            case R.id.empty_view:
                // Tapping the empty view retries the load with the current page and shows the
                // loading dialog, which the response or failure handler dismisses.
                LoadDialog.show(mContext);
                getSecuritiesList();
                break;
            default:
                break;
        }
    }

    private void setPrice(int n) {
        // Both -1 and 0 reset the quantity and the footer; any other value becomes the quantity.
        // For example, with quantity 3, price "9.90" and coin "5", Utils.mul receives ("3",
        // "9.90", 2) for the total and ("3", "5", 0) for the coin amount.
        if (-1 == n || n == 0) {
            num = 0;
            jiesuan.setBackgroundColor(getResources().getColor(R.color.color_999999));
            numTv.setText("0");
            hejiTv.setText("0");
            huodeTv.setText("0" + User.getVirtual_name());
        } else {
            num = n;
            jiesuan.setBackgroundColor(getResources().getColor(R.color.color_f0341f));
            numTv.setText(num + "");
            hejiTv.setText(Utils.mul(String.valueOf(num), price, 2));
            huodeTv.setText(Utils.mul(String.valueOf(num), dou, 0) + User.getVirtual_name());
        }
    }

    /**
     * 获取竞买券列表
     */
    private void getSecuritiesList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        Call<ResponseBody> call = NetHelper.rawPost("api/Securities/securitiesList", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // An unsuccessful HTTP response has no body, so its error body is parsed
                    // instead; when both are null the list is left unchanged.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            List<BuyCouponsBean> list = JSON.parseArray(jsonObject.optString("data"), BuyCouponsBean.class);
                            if (list != null && list.size() > 0) {
                                // Only the first page replaces the list (an empty one clears it);
                                // later pages are appended, so a pull-to-refresh must reset page
                                // to 1 before calling this.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                // The page advances only on a non-empty result, so an empty or
                                // failed page is requested again on the next load.
                                page++;
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                if (page == 1) {
                                    adapter.clear();
                                }
                                // An empty data array and a code other than 1 both end paging; on
                                // page 1 the list is also emptied.
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            if (page == 1) {
                                adapter.clear();
                            }
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and any caught parsing exception, so the refresh
                // indicators always stop and the empty view follows the adapter.
                stopRefresh();
                setVisiable();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                stopRefresh();
                setVisiable();
                // Only connection failures get a toast; other failures just stop the indicators.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    //创建订单
    private void createOrder(BuyCouponsBean bean, int num) {
        // Without a login the user is sent to log in and no order is created; the loading dialog
        // is not shown on this path.
        if (!User.isLogin()){
            startLogin();
        }else {
            LoadDialog.show(mContext);
            HashMap<String, Object> map = new HashMap<>();
            // The order carries the item id, the quantity and the member id, tagged as a coupon
            // order from the android terminal.
            map.put("id", bean.getId());
            map.put("num", num);
            map.put("member_id", User.getMemberId());
            map.put("terminal", "android");
            map.put("order_type", "securities_order");
            Call<ResponseBody> call = NetHelper.rawPost("api/order/createOrder", map);
            calls.add(call);
            call.enqueue(new Callback<ResponseBody>() {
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
                            if (jsonObject.optInt("code") == 1) {
                                // If data is missing, optJSONObject returns null and this call
                                // throws, which the catch below reports as a failed exchange.
                                String orderId = jsonObject.optJSONObject("data").optString("order_id");
                                startPayVoucherActivity(orderId);
                            } else {
                                // Refusals from the server show the server's msg text.
                                CustomToast.showToast(mContext, jsonObject.optString("msg"));
                            }
                        } else {
                            CustomToast.showToast(mContext, "兑换失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    LoadDialog.dismiss(mContext);
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }
            });
        }
    }

    private void startPayVoucherActivity(String order_id) {
        // Opened only after createOrder gets an order id back with code 1.
        Intent intent = new Intent(mContext, PayVoucherActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }

    private void setVisiable() {
        // The null check skips the update when the view is not bound; otherwise the empty view is
        // shown whenever the adapter has no items, including after a failed first load.
        if (emptyView != null) {
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            // Both the refresh and the load-more indicators are finished with a 200 ms delay,
            // since either gesture may have started the request.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels every recorded request, including ones already finished, before the view is torn
        // down.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroyView();
    }


}
