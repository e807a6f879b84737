/*
 * Runs a pull-to-refresh, load-more list of OrderAdapter rows whose pages come from sunBurn, a
 * POST carrying the member id, the is_sunburn flag and the page number. The page field is the
 * shared cursor: refresh resets it to 1 and load-more raises it before each request. The response
 * clears the adapter when it is for page 1, appends non-empty pages, and marks the end on an empty
 * or rejected one; showToastView then closes the spinners and shows the empty view when no rows
 * remain. Only the post button (tag 4) is handled, opening ShaiDanActivity for a result that
 * removes the row.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.OrderBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tab "待晒单" of MineShaiDanActivity: the member's received orders that have no post yet, paged
 * from api/Sunburn/sunburnList with is_sunburn "0" and shown as order rows. A row's 晒单 button
 * opens ShaiDanActivity; once the post is published (result 50) the row is dropped.
 */
public class ShaiDaningFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;

    private OrderAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Page to request next; 1 means the first page and also tells the response handler to clear
     * old rows.
     */
    private int page = 1;
    /**
     * Holds only the most recent request, so onDestroyView can cancel it.
     */
    private Call call;

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View view) {
        adapter = new OrderAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10)).firstLineVisible(true)
                .lastLineVisible(true).create());
        recycler.setAdapter(adapter);
        // Taps with any other tag, such as pay, cancel or the row itself, do nothing on this tab.
        adapter.setOnItemClickListener((tag, position) -> {
            if (tag == 4) {
                Intent intent = new Intent(mContext, ShaiDanActivity.class);
                intent.putExtra("order_id", adapter.getBean(position).getOrder_id());
                // The row index goes with the request so onActivityResult can read "position" back
                // from the returned intent and drop that row.
                intent.putExtra("position", position);
                startActivityForResult(intent, 100);
            }
        });
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        refreshLayout.setRefreshHeader(materialHeader);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(layout -> refresh());
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Raised before the request so sunBurn sends the next number, for example 2 after the
            // first page has loaded.
            page++;
            sunBurn();
        });
        // The first page loads as soon as the views are set up.
        sunBurn();
    }

    public void refresh() {
        page = 1;
        // Lets load-more work again after an earlier page had marked the end.
        refreshLayout.setNoMoreData(false);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        sunBurn();
    }

    private void sunBurn() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        // The flag is sent as the string "0", asking for orders that have no post yet.
        map.put("is_sunburn", "0");
        map.put("page", page);
        call = NetHelper.rawPost("api/Sunburn/sunburnList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Closes the loading dialog that the reload button opens, before the body is
                    // read.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Retrofit leaves body() null for a non-success HTTP status, so the error body
                    // is parsed on the same path instead.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    JSONObject jsonObject = new JSONObject(body.string());
                    List<OrderBean> list = null;
                    // Data is parsed only when code is 1; any other code leaves list null and is
                    // handled like an empty page.
                    if (jsonObject.optInt("code") == 1) {
                        list = JSON.parseArray(jsonObject.optString("data"), OrderBean.class);
                    }
                    // Old rows are cleared only once the first-page response arrives, so they stay
                    // on screen during the request; a first-page response with a code other than 1
                    // still empties the list.
                    if (page == 1) {
                        adapter.clear();
                    }
                    // An empty or missing page stops load-more: if page 3 comes back empty, pages
                    // 1 and 2 stay and the footer shows THE_END.
                    if (list != null && list.size() > 0) {
                        adapter.addData(list);
                    } else {
                        refreshLayout.setNoMoreData(true);
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed and the rows stay as they were; showToastView
                    // still runs so the spinners stop.
                    e.printStackTrace();
                }
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadDialog.dismiss(mContext);
                    showToastView();
                    // Only a connection failure gets a toast; other failures just close the dialog
                    // and spinners.
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showToastView() {
        // Both animations close after 200 ms; calling both is harmless whichever one was running.
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);
        // The empty view is shown exactly when the adapter holds no rows, after loading or after a
        // removal.
        toastView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.reload_tv)
    public void onClick(View view) {
        // The dialog shown here is dismissed by either callback of the request that refresh
        // starts.
        LoadDialog.show(mContext);
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 50 with an intent removes a row; cancelling the post screen leaves the
        // list unchanged.
        if (resultCode == 50 && data != null) {
            adapter.remove(data.getIntExtra("position", -1));
            showToastView();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the request when the view is torn down makes Retrofit report it through
        // onFailure, whose body is wrapped in try/catch.
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
