/*
 * Shows a paged list of transaction records loaded from "api/order/newOrder", with
 * pull-to-refresh, load-more, a rotating notice banner and an empty-state view. initViews sets up
 * the views and sends the first request. Refresh and load-more both change the shared page counter
 * and then call getNewOrder. Its callback fills the adapter, updates the footer status and calls
 * setToast, which switches between the list and the empty view. setNotification is called from
 * outside and rebuilds the banner from the stored messages, and item clicks go through
 * startDetail, which requires a login.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.NewTransactionBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionFragment extends BaseFragment {

    /**
     * Holds the rows of every page loaded so far; startDetail reads beans from it by click
     * position and setToast reads its item count.
     */
    private TransactionAdapter adapter;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * One-based page number sent with every request. Refresh resets it to 1, load-more increments
     * it before calling, a failed or unreadable reply lowers it again, and getNewOrder clears the
     * adapter only when it is 1.
     */
    private int page = 1;
    private LoadMoreFooterView loadMoreFooterView;

    @BindView(R.id.toast_view)
    View toastView;
    @BindView(R.id.notify_view)
    View notifyView;
    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.notify_tv)
    ViewFlipper notifyTv;
    /**
     * Up to five banner messages, kept in arrival order except for the replacement rule in
     * setNotification.
     */
    private List<String> notices;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transaction;
    }

    @Override
    public void initViews(View view) {
        // Sizes the statusTv spacer to the status bar height from KITKAT on, and to 0 before it;
        // the cast requires the spacer's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
            layoutParams.height = statusBarHeight;
        } else {
            layoutParams.height = 0;
        }
        notices=new ArrayList<>(5);
        // The flipper advances every 3000 ms with slide animations; its children are only added in
        // setNotification.
        notifyTv.setAutoStart(true);
        notifyTv.setFlipInterval(3*1000);
        notifyTv.setOutAnimation(mContext, R.anim.push_up_out);
        notifyTv.setInAnimation(mContext, R.anim.push_down_in);
        adapter = new TransactionAdapter(mContext);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_divider));
        recycler.addItemDecoration(dividerItemDecoration);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Nested scrolling is turned off, so the list's scroll is not dispatched to
        // nested-scrolling parents.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        // Forwards the adapter's type (0 history, 1 in progress, per startDetail) and the row
        // position.
        adapter.setOnItemClickListener((type, position) -> startDetail(type, position));
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader header = new MaterialHeader(mContext);
        header.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh goes back to page 1 and re-enables load-more, which an earlier empty
                // page or failed code may have turned off via setNoMoreData(true).
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getNewOrder();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request, which reads the field; after page 1 has loaded,
                // a load-more asks for page 2, and the existing rows are not cleared.
                page++;
                getNewOrder();
            }
        });
        getNewOrder();
    }

    /**
     * Reads notifityMsg from the host, so the fragment must sit in a MainActivity. Once five
     * messages are stored, the oldest is dropped and the new one appended: [a,b,c,d,e] plus f gives
     * [b,c,d,e,f].
     */
    public void setNotification() {
        //获取消息
        String msg= ((MainActivity) getActivity()).notifityMsg;
        if (Utils.noEmpty(msg)) {
            if (Utils.noEmpty(msg)) {
                if (notices == null) {
                    notices = new ArrayList<>(5);
                }
                if (notices.size() == 5) {
                    notices.remove(0);
                    notices.add(msg);
                } else {
                    notices.add(msg);
                }
                notifyView.setVisibility(View.VISIBLE);
                // Flipping is stopped while every child is removed and recreated from notices,
                // then restarted, so the banner always matches the list.
                notifyTv.stopFlipping();
                notifyTv.removeAllViews();
                for (int i = 0; i < notices.size(); i++) {
                    TextView textView = createNoticeTextView(notices.get(i));
                    notifyTv.addView(textView);
                }
                notifyTv.startFlipping();
            }
        }
    }

    /**
     * Both callbacks dismiss the LoadDialog that the reload button may have shown, and end the
     * refresh and load-more animations after 200 ms.
     */
    private void getNewOrder() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        NetHelper.rawPost("api/order/newOrder", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    ResponseBody responseBody = response.body();
                    // Falls back to the error body so that a non-2xx reply carrying JSON is still
                    // parsed for its code.
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String result = responseBody.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // A code of 1 means success; the "data" array is parsed into beans with
                        // fastjson.
                        if (code == 1) {
                            List<NewTransactionBean> beans = JSON.parseArray(jsonObject.optString("data"), NewTransactionBean.class);
                            // Only page 1 clears the adapter, so a refresh replaces the list, or
                            // empties it when the first page is empty, while later pages keep the
                            // earlier rows.
                            if (page == 1) {
                                adapter.clear();
                            }
                            if (beans != null && beans.size() > 0) {
                                adapter.setData(beans);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                // An empty page marks that there is no more data and shows
                                // THE_END, which blocks further load-more until a refresh resets
                                // it. Any code other than 1 does the same.
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all, or when parsing throws, the footer goes back to
                        // LOADING and no-more-data is left unchanged.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    page = Math.max(1, page - 1);
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                // Runs after every response, so the empty view reflects the adapter count even
                // when parsing failed.
                setToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    page = Math.max(1, page - 1);
                    LoadDialog.dismiss(mContext);
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    // A failure also updates the empty view, but only a ConnectException shows the
                    // network-failure toast.
                    setToast();
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /*跳转详情  0历史   1进行中*/
    private void startDetail(int type, int position) {
        // A user who is not logged in is sent to login, and the method returns before the adapter
        // is read.
        if (!User.isLogin()) {
            startLogin();
            return;
        }
        NewTransactionBean bean = adapter.getBean(position);
        int status = bean.getStatus();
        // Type 0 always opens DetailActivity with the id, isActive true only when status is 0,
        // pastTransaction and the period. Any other type opens it with only the id, and does
        // nothing for rows whose status is 0.
        if (type == 0) {
            String id = bean.getAuction_id();
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtra("id", id);
            if (status == 0) {//进行中
                intent.putExtra("isActive", true);
            } else {
                intent.putExtra("isActive", false);
            }
            intent.putExtra("pastTransaction", true);//历史成交
            intent.putExtra("period", bean.getPeriod());//期号
            startActivity(intent);
        } else {
            if (status != 0) {
                String id = bean.getAuction_id();
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }

    private void setToast() {
        try {
            int count = adapter.getItemCount();
            // With zero items, both the refresh layout and the list are hidden and toastView is
            // shown; otherwise the reverse.
            if (count == 0) {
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
     * Shows the LoadDialog and requests the current page again; either callback of getNewOrder
     * dismisses the dialog.
     */
    @OnClick(R.id.reload_btn)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        getNewOrder();
    }

    private TextView createNoticeTextView(String s) {
        TextView textView = new TextView(getContext());
        // Wrap_content width and match_parent height, so each line fills the
        // flipper's height and is vertically centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setText(s);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.color_323232));
        // The size in pixels is scaled from 20 by AutoUtils relative to screen width; long notices
        // stay on one line, ending in an ellipsis.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,AutoUtils.getPercentWidthSize(20));
        return textView;
    }
}
