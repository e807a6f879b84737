/*
 * Shows a paged list of items for the id passed in through newInstance, loaded from the
 * getAuctionSunburn endpoint. initViews configures the list and sets a scroll listener, then
 * starts the first request. Reaching the bottom of the outer NestedScrollView requests the next
 * page. The progress bar's visibility keeps a second request from starting while one is running,
 * and loadComplete stops paging once a load ends the list. When the adapter is empty after a load,
 * a retry view appears; tapping it resets paging and loads again. Any pending request is cancelled
 * when the view is destroyed.
 */
package com.solratra.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.ShaiDanBean;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.mine.ShaiDanedAdapter;
import com.solratra.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailShaiDanedFragment extends BaseFragment {

    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;

    private ShaiDanedAdapter adapter;
    private List<ShaiDanBean> list;

    /**
     * Becomes true after a short page, an empty page, a non-1 code, a parse error or a failed
     * request, and it stops scroll paging. Only the retry click sets it back to false.
     */
    private boolean loadComplete;
    /**
     * The 1-based page number that sunBurn sends with each request. It rises by one for each
     * scroll load and goes back to 1 on retry.
     */
    private int page = 1;
    /**
     * Holds the last request sent, so that onDestroyView can cancel it.
     */
    private Call call;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tvTheEnd)
    TextView tvTheEnd;

    private String id;

    /**
     * Stores the id under the "id" key. onCreate reads it back from there, so a fragment built
     * without this method sends a null auction_id.
     */
    public static DetailShaiDanedFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        DetailShaiDanedFragment fragment = new DetailShaiDanedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pasttran;
    }

    @Override
    public void initViews(View view) {
        adapter = new ShaiDanedAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        // Nested scrolling is turned off so the outer NestedScrollView does the scrolling and its
        // listener can see when the bottom is reached.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        // The bottom counts as reached when scrollY equals the child's height minus the viewport
        // height. For example, with 2000px of content and an 800px viewport, it fires at scrollY
        // 1200.
        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 计算最底部
                if (!loadComplete && scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // 避免重复获取数据
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        // The page number goes up before the request is sent, because sunBurn
                        // reads this field when it builds the request body.
                        page += 1;
                        tvTheEnd.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        sunBurn();
                    }
                }
            }
        });
        // Loads the first page, page 1, as soon as the views are set up.
        sunBurn();
    }

    /**
     * Posts auction_id and page, then handles the result in the callback, which updates the
     * adapter, loadComplete and the footer views.
     */
    private void sunBurn() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("auction_id", id);
        map.put("page", page);
        call = NetHelper.rawPost("api/Sunburn/getAuctionSunburn", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Closes the dialog that a retry click opened. For scroll loads there is no
                    // dialog to close.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Falls back to the error body so that a server error payload is still parsed
                    // for its code.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String json = body.string();
                        JSONObject object = new JSONObject(json);
                        int code = object.optInt("code");
                        // Only code 1 means the data field holds the item array. Any other code
                        // ends paging.
                        if (code == 1) {
                            String data = object.optString("data");
                            list = JSON.parseArray(data, ShaiDanBean.class);
                            if (list != null && list.size() != 0) {
                                // A page with fewer than 5 items is taken as the last one. For
                                // example, 3 items set loadComplete and show the end label, and
                                // the 3 items still go to the adapter.
                                if (list.size() < 5) {
                                    loadComplete = true;
                                    tvTheEnd.setVisibility(View.VISIBLE);
                                }
                                adapter.setData(list);

                            } else {
                                loadComplete = true;
                                tvTheEnd.setVisibility(View.VISIBLE);
                            }
                        } else {
                            loadComplete = true;
                            tvTheEnd.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadComplete = true;
                        tvTheEnd.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Any exception while reading or parsing the body ends paging. This path
                    // checks tvTheEnd for null before using it.
                    loadComplete = true;
                    if (tvTheEnd != null) {
                        tvTheEnd.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
                // The progress bar is hidden after every response, which lets the scroll listener
                // start a later load.
                progressBar.setVisibility(View.GONE);
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request ends paging and resets the footer the same way a bad response
                // does.
                try {
                    LoadDialog.dismiss(mContext);
                    loadComplete = true;
                    tvTheEnd.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    showToastView();
                    if (t instanceof ConnectException) {
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 展示重试界面
     */
    private void showToastView() {
        // With no items in the adapter, the end label and progress bar are hidden and the retry
        // view is shown. Otherwise the retry view is hidden.
        try {
            int total = adapter.getItemCount();
            if (total == 0) {
                tvTheEnd.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.toast_view)
    public void onClick(View view) {
        // Retry opens a dialog that the next callback closes, then restarts from page 1 with
        // paging allowed again.
        LoadDialog.show(mContext);
        page = 1;
        loadComplete = false;
        sunBurn();
    }

    @Override
    public void onDestroyView() {
        // Cancels any request still pending when the views are torn down.
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }

}
