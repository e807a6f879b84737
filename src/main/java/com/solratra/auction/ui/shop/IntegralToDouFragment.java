/*
 * Shows a paged list of items that can be exchanged for points, lets the user select one to see
 * its cost and reward, and places an exchange order that then opens a payment screen. initViews
 * wires the adapter's click callback and the pull-to-refresh layout, then loads the first page.
 * exchangeList posts the page counter, fills the adapter and moves the counter forward only when
 * rows arrive. setPrice stores the selected row in bean, and the order button passes that row to
 * createOrder. Every request is recorded in calls so onDestroyView can cancel them.
 */
package com.solratra.auction.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.IntegralToDouBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.PayDouActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.solratra.auction.widget.UseDialog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralToDouFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.duihuan_tv)
    TextView duihuanTv;
    @BindView(R.id.huode_tv)
    TextView huodeTv;
    @BindView(R.id.heji_tv)
    TextView hejiTv;

    String content;
    private IntegralToDouAdapter adapter;
    /**
     * Next page to request: it starts at 1, goes back to 1 on pull-to-refresh, and rises by one
     * after each non-empty page, so after pages 1 and 2 have loaded it holds 3.
     */
    private int page = 1;
    /**
     * Row last chosen through setPrice with a real position; the order button reads it.
     */
    private IntegralToDouBean bean;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Holds every call enqueued by exchangeList and createOrder; nothing removes entries, so it
     * grows by one per request until onDestroyView cancels them.
     */
    private List<Call> calls;

    /**
     * The argument is stored under the key "content", which onCreate reads back.
     */
    public static IntegralToDouFragment newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        IntegralToDouFragment fragment = new IntegralToDouFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_integral_dou;
    }

    @Override
    public void initViews(View root) {
        // The order button stays disabled until setPrice receives a real position.
        duihuanTv.setEnabled(false);
        // Must be created before exchangeList runs below, because every request is added to this
        // list.
        calls = new ArrayList<>(2);

        // The reward label starts at zero, followed by the virtual currency name from User.
        huodeTv.setText("0" + User.getVirtual_name());
        adapter = new IntegralToDouAdapter(mContext);
        adapter.setOnCouponsClickListener(new IntegralToDouAdapter.OnCouponsClickListener() {
            @Override
            public void OnCouponsClick(int type, int position) {
                // Type 1 reports a selection change and passes -1 when nothing is selected; any
                // type other than 1 or 2 opens UseDialog for that row.
                if (1 == type) {
                    setPrice(position);
                } else if (2 == type) {//兑换
                    // Tapping an item's exchange action orders that item alone; the selection,
                    // which duihuanTv orders, stays as it is.
                    createOrder(adapter.getBean(position));
                } else { //使用
                    UseDialog dialog = new UseDialog(mContext, adapter.getBean(position), 1);
                    dialog.show();
                }
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_integral_divider));
        recycler.addItemDecoration(divider);
        recycler.setAdapter(adapter);

        setRefreshLayout();
        exchangeList();
    }

    public void setName() {
        huodeTv.setText("0" + User.getVirtual_name());
    }

    private void setRefreshLayout() {
        MaterialHeader m = new MaterialHeader(mContext);
        // The refresh header cycles through these three theme colours while it spins.
        m.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(m);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        // Resetting page to 1 and clearing the no-more-data flag makes the next answer replace the
        // list instead of appending to it.
        refreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            refreshLayout.setNoMoreData(false);
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);

            exchangeList();
        });

        // Load-more calls the same request and sends whatever page the counter holds.
        refreshLayout.setOnLoadMoreListener(layout -> exchangeList());
    }

    private void exchangeList() {
        HashMap map = new HashMap();
        map.put("page", page);

        Call<ResponseBody> call = NetHelper.rawPost("api/exchange/exchangeList", map);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    // Falls back to the error body, so a JSON reply sent with an error status is
                    // still parsed for its code.
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; any other code is handled like an empty
                        // page and ends paging.
                        if (code == 1) {
                            List<IntegralToDouBean> list = JSON.parseArray(jsonObject.optString("data"), IntegralToDouBean.class);
                            if (list != null && list.size() > 0) {
                                // The list is cleared only once the first page has been
                                // answered, so a pull-to-refresh that gets no answer keeps the
                                // old rows on screen.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                // The counter advances only here, so a failed or empty request
                                // asks for the same page again next time.
                                page++;
                                adapter.setData(list);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                if (page == 1) {
                                    adapter.clear();
                                }
                                // Marking no more data stops further load-more calls until a
                                // refresh clears the flag.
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
                    // A body that will not parse is only logged, and the refresh indicators and
                    // empty view below are still updated.
                    e.printStackTrace();
                }
                stopRefresh();
                setVisiable();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A failed request leaves page unchanged, so the next load-more retries the same
                // page.
                LoadDialog.dismiss(mContext);
                stopRefresh();
                setVisiable();
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            // Both indicators close after a 200 ms delay, whichever one started the request.
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
    }

    private void setVisiable() {
        try {
            // Shows the empty view whenever the adapter holds no rows, including right after page
            // 1 has been cleared.
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    private void createOrder(IntegralToDouBean bean) {
        // Without a login this starts the login flow and sends no request.
        if (!User.isLogin()) {
            startLogin();
        } else {

            LoadDialog.show(mContext);
            HashMap map = new HashMap();
            // duihuanTv passes the bean set by setPrice, and starts disabled until then; the
            // exchange action passes its own row.
            map.put("id", bean.getId());
            // An exchange always orders a quantity of one.
            map.put("num", 1);
            map.put("member_id", User.getMemberId());
            map.put("terminal", "android");
            map.put("order_type", "exchange_order");

            Call<ResponseBody> call = NetHelper.rawPost("api/order/createOrder", map);
            calls.add(call);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        LoadDialog.dismiss(mContext);
                        ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                        if (body != null) {
                            String result = body.string();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                // If data is missing, optJSONObject returns null and the following
                                // call throws, which the catch below turns into a failure toast.
                                String orderId = jsonObject.optJSONObject("data").optString("order_id");
                                startPayDouActivity(orderId);
                            } else {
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
                    // Unlike the no-argument version, this overload makes the empty view visible
                    // whatever the list holds.
                    setVisiable(View.VISIBLE);
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                }
            });
        }
    }

    private void setPrice(int position) {
        // Position -1 disables the button, greys it out and resets both labels to zero, but the
        // earlier bean is kept.
        if (-1 == position) {
            duihuanTv.setEnabled(false);
            duihuanTv.setBackgroundColor(getResources().getColor(R.color.color_999999));
            hejiTv.setText("0积分");
            huodeTv.setText("0" + User.getVirtual_name());

        } else {
            duihuanTv.setEnabled(true);
            bean = adapter.getBean(position);
            duihuanTv.setBackgroundColor(getResources().getColor(R.color.color_f0341f));
            // For a row with score 500 and coin 20, the total shows zero money plus 500 points and
            // the reward shows 20 followed by the currency name.
            hejiTv.setText("￥0+" + bean.getScore() + "积分");
            huodeTv.setText(bean.getCoin() + User.getVirtual_name());
        }
    }

    private void startPayDouActivity(String order_id) {
        Intent intent = new Intent(mContext, PayDouActivity.class);
        // PayDouActivity receives the server's order id under the extra key "order_id".
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }

    @OnClick({R.id.empty_view, R.id.duihuan_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_view: //刷新数据
                // The loading dialog shown here is dismissed in either callback of exchangeList,
                // which reloads the current page.
                LoadDialog.show(mContext);
                exchangeList();
                break;
            case R.id.duihuan_tv:
                // Sends the row last selected through setPrice.
                createOrder(bean);
                break;
        }
    }

    private void setVisiable(int visiable) {
        // Guards against a null emptyView before setting its visibility.
        if (emptyView != null) {
            emptyView.setVisibility(visiable);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels every request recorded in calls before the views go away.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroyView();
    }
}
