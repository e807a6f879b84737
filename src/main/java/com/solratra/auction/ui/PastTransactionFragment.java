/*
 * Lists earlier rounds of one auction, loading them from the server page by page as the user
 * scrolls. The auction id comes from the arguments set in newInstance and is sent with the current
 * page on every request. Reaching the bottom of the NestedScrollView bumps page and calls
 * previousAuction. The progress bar doubles as an in-flight guard, and loadComplete stops further
 * loads once a short or failed page arrives. The refresh button resets both flags, and
 * onDestroyView cancels the latest request so its failure callback returns early.
 */
package com.solratra.auction.ui;

import android.content.Intent;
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
import com.solratra.auction.bean.PrevionAuction;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.OnItemClickListener;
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

public class PastTransactionFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvTheEnd)
    TextView tvTheEnd;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;
    /**
     * Taken from the arguments in onCreate. It stays null if the fragment was built without them.
     */
    private String id;

    private PrevionAuctionAdapter adapter;
    /**
     * Holds only the most recently parsed page, not every row shown so far.
     */
    private List<PrevionAuction> list;
    /**
     * Only the latest request is kept, so onDestroyView can cancel that one alone.
     */
    private Call call;
    /**
     * Set once a page returns fewer than 10 items or any request fails. While it is true,
     * scrolling to the bottom triggers no load.
     */
    private boolean loadComplete;
    /**
     * Starts at 1. It is incremented before each scroll-triggered load and reset to 1 by refresh.
     */
    private int page = 1;

    /**
     * Passing the id through the arguments bundle lets it survive fragment recreation, which a
     * constructor argument would not.
     */
    public static PastTransactionFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        PastTransactionFragment fragment = new PastTransactionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            id = bundle.getString("id");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pasttran;
    }

    @Override
    public void initViews(View view) {
        adapter = new PrevionAuctionAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        // With nested scrolling off, the list scrolls as part of the NestedScrollView. That is why
        // paging listens on the outer view.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A status of 0 opens the detail as active, and any other value opens it as
                // inactive.
                PrevionAuction bean = adapter.getBean(position);
                int status = bean.getStatus();
                Intent intent = new Intent(mContext, DetailActivity.class);
                if (status == 0) {
                    intent.putExtra("isActive", true);
                } else {
                    intent.putExtra("isActive", false);
                }
                intent.putExtra("period", bean.getPeriod());
                intent.putExtra("id", bean.getAuction_id());
                intent.putExtra("pastTransaction", true);
                startActivity(intent);
                // Finishes the host activity after starting the detail, so back does not return to
                // this list.
                getActivity().finish();
            }
        });
        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only at the exact bottom, where scrollY equals the child height minus the
                // viewport height. For example, a 2000px child in an 800px view reaches it at
                // scrollY 1200.
                if (!loadComplete && scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // A visible progress bar means a request is already running. Repeated scroll
                    // events at the bottom therefore don't fetch another page.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        page = page + 1;
                        tvTheEnd.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        previousAuction();
                    }
                }
            }
        });
        // Initial load of page 1.
        previousAuction();
    }

    /**
     * 往期拍卖
     */
    private void previousAuction() {
        // The map is raw because page goes in as an Integer beside the String id.
        HashMap map = new HashMap<>();
        map.put("auction_id", id);
        map.put("page", page);
        // Stored so onDestroyView can cancel it.
        call = NetHelper.rawPost("api/auction/previousAuction", map);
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
                            // fastjson parses the "data" string into a bean list. Null or empty
                            // data ends paging without touching the adapter.
                            list = JSON.parseArray(jsonObject.optString("data"), PrevionAuction.class);
                            if (list != null && list.size() != 0) {
                                // Fewer than 10 rows marks the last page. For example, 7 rows set
                                // loadComplete and show the end marker, yet those 7 are still
                                // passed to the adapter.
                                if (list.size() < 10) {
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
                    loadComplete = true;
                    tvTheEnd.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                // Runs after every outcome, exceptions included, so the loading guard is always
                // released.
                progressBar.setVisibility(View.GONE);
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadDialog.dismiss(mContext);
                    // A canceled call, as made by onDestroyView, returns before any view is
                    // touched.
                    if (call.isCanceled()) {
                        return;
                    }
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
     * The empty-state view appears only when the adapter holds no items at all.
     */
    private void showToastView() {
        int count = adapter.getItemCount();
        if (count == 0) {
            toastView.setVisibility(View.VISIBLE);
        } else {
            toastView.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts from page 1 and re-enables paging. Either callback dismisses the load dialog shown
     * here.
     */
    @OnClick(R.id.btnRefresh)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        page = 1;
        loadComplete = false;
        previousAuction();
    }

    @Override
    public void onDestroyView() {
        // call is null until the first request has been made.
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
