/*
 * Shows one category's product grid for the points shop, paged from the market list endpoint. The
 * cid comes from the newInstance arguments and is sent only when Utils.noEmpty accepts it.
 * getMarketList runs when the view is first set up, on reload, and when the host activity forwards
 * a refresh (which resets page to 1) or a load-more. Each reply clears the adapter on page 1,
 * advances page after a non-empty result and calls the host's stopRefresh. Tapping an item opens
 * IntegralDetailActivity with that item's market_id.
 */
package com.solratra.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.MarkListBean;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.SpaceItemDecoration;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralShopFragment extends BaseFragment {


    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.empty_layout)
    View emptyView;

    /**
     * Category id from the arguments; the host passes an empty string for the 全部 tab.
     */
    private String cid;

    private IntegralShopAdapter adapter;
    private Call call;
    /**
     * Cast in onCreate, so the fragment must be hosted by IntegralShopActivity; used to close the
     * shared refresh header and footer.
     */
    private IntegralShopActivity activity;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives.
     */
    private int page = 1;

    public static IntegralShopFragment newInstance(String cid) {
        Bundle bundle = new Bundle();
        // Stored in the arguments bundle rather than a field, so onCreate can read it back after
        // the fragment is recreated.
        bundle.putString("cid", cid);
        IntegralShopFragment fragment = new IntegralShopFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cid = bundle.getString("cid");
        }
        activity = ((IntegralShopActivity) getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_list;
    }

    @Override
    public void initViews(View root) {

        adapter = new IntegralShopAdapter(mContext);
        // Looks up the bean by adapter position and passes its market_id to the detail screen.
        adapter.setOnItemClickListener(position -> {
            MarkListBean obj = adapter.getObj(position);
            Intent intent = new Intent(mContext, IntegralDetailActivity.class);
            intent.putExtra("market_id", obj.getMarket_id());
            startActivity(intent);
        });
        recycler.addItemDecoration(new SpaceItemDecoration((DeviceUtils.dip2px(mContext, 1f))));
        recycler.setNestedScrollingEnabled(false);
        // Two-column grid.
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        recycler.setAdapter(adapter);

        getMarketList();

    }

    /**
     * 获取商城的商品列表
     */
    private void getMarketList() {
        HashMap map = new HashMap();
        // page goes in as an Integer, so the raw map holds mixed value types.
        map.put("page", page);
        if (Utils.noEmpty(cid))
            map.put("cid", cid);
        // Only the latest request is kept: one still in flight is cancelled first, so a late
        // load-more page cannot land after a refresh has reset page, and onDestroyView cancels it.
        if (call != null) {
            call.cancel();
        }
        call = NetHelper.rawPost("api/supermarket/marketlist", map);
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
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            List<MarkListBean> list = JSON.parseArray(jsonObject.optString("data"), MarkListBean.class);
                            // An empty page adds nothing and leaves page unchanged. After earlier
                            // pages the list stays visible, because setEmptyView checks the
                            // adapter, and the next load-more asks for the same page again.
                            if (list == null || list.size() == 0) {
                                setEmptyView(View.VISIBLE);
                            } else {
                                // Example: a refresh sets page to 1, so the reply replaces the
                                // list and page becomes 2; a load-more then requests page 2 and
                                // adds it without clearing.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                page++;
                                adapter.setData(list);
                                // Brings the list back in front of an empty page shown before,
                                // as after a tap on reload.
                                setEmptyView(View.GONE);
                            }
                        } else {
                            setEmptyView(View.VISIBLE);
                        }
                    } else {
                        setEmptyView(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setEmptyView(View.VISIBLE);
                }
                // Closes the host's header and footer whatever the outcome above.
                activity.stopRefresh();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    LoadDialog.dismiss(mContext);
                    activity.stopRefresh();
                    if (throwable instanceof ConnectException) {
                        setEmptyView(View.VISIBLE);
                    } else {
                        setEmptyView(View.VISIBLE);
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * 设置空白页
     */
    private void setEmptyView(int emptyVisibility) {
        // The argument matters only when the adapter is empty; with items loaded, the list is
        // shown and the empty page hidden whatever the caller passed.
        if (adapter.getItemCount() == 0) {
            recycler.setVisibility(View.GONE);
            emptyView.setVisibility(emptyVisibility);
        } else {
            recycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.reload_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload_tv:
                // getMarketList's callbacks dismiss this dialog.
                LoadDialog.show(mContext);
                getMarketList();
                break;
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Resets paging before the request so that its reply clears the adapter.
        page = 1;
        getMarketList();
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // Requests the page after the last one loaded, using the current page counter.
        getMarketList();
    }


    @Override
    public void onDestroyView() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
