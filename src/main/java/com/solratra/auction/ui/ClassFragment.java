/*
 * Two-pane auction browser: a left list of categories fetched once, and a right list of goods for
 * the chosen category, paged with pull-to-refresh and load-more. initViews sets up both lists and
 * calls allAuction. Its callback fills leftList and calls setLeftData, which adds an "all" entry
 * with cid -1, installs the left adapter and loads the first goods page. goodsList reads the
 * shared cid and page fields, so every path that switches category or refreshes resets page to 1
 * before calling it. Each enqueued request is kept in callList so onDestroy can cancel it.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.ClassLeftBean;
import com.solratra.auction.bean.ClassRightBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassFragment extends BaseFragment{
    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.left_recycle)
    RecyclerView leftRecycle;
    @BindView(R.id.right_recycle)
    RecyclerView rightRecycle;
    @BindView(R.id.right_empty)
    LinearLayout rightEmpty;
    @BindView(R.id.progress_view)
    View progressView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;
    /**
     * Holds the server's categories; setLeftData inserts the cid -1 entry at index 0, so left
     * adapter positions index straight into this list.
     */
    private List<ClassLeftBean> leftList;
    private List<ClassRightBean> rightList;
    private ClassRightAdapter rightAdapter;
    /**
     * Page sent with the next goods request; it is passed to rightAdapter.setData together with
     * each batch that arrives, and a failed or unreadable reply lowers it again.
     */
    private int page = 1;
    /**
     * Selected category; -1 stands for all categories and makes goodsList leave out the cid
     * parameter.
     */
    private int cid = -1;
    /**
     * Only used to post the delayed hide of progressView; handleMessage adds nothing of its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Calls are appended and never removed, so onDestroy cancels every request ever made here,
     * including finished ones.
     */
    private List<Call> callList ;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_class;
    }

    @Override
    public void initViews(View view) {

        callList = new ArrayList<>(2)  ;

        // status_tv acts as a spacer: on KitKat and later it takes the status bar height, and
        // below that it collapses to 0.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
            linearParams.height=statusBarHeight;
        }else {
            linearParams.height=0;
        }
        // A single divider decoration instance is shared by both lists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_divider));
        leftRecycle.addItemDecoration(itemDecoration);
        leftRecycle.setLayoutManager(new LinearLayoutManager(mContext));
        rightRecycle.addItemDecoration(itemDecoration);
        rightRecycle.setLayoutManager(new LinearLayoutManager(mContext));
        rightAdapter = new ClassRightAdapter(mContext);
        // The detail screen receives the clicked item's auction_id; startActivityByClass opens
        // login instead when the user is not logged in.
        rightAdapter.setOnItemClickListener(position -> {
            startActivityByClass(DetailActivity.class,rightAdapter.getBean(position).getAuction_id());
        });
        rightRecycle.setAdapter(rightAdapter);
        setRefreshLayout();

        //先获取左侧分类列表
        allAuction();
    }



    /**
     * Pull-down resets page to 1 and re-enables load-more before fetching. Load-more advances
     * page, so repeated pulls on the same category request pages 2, 3 and so on; a failed or
     * unreadable reply lowers it again, so the next pull asks for the same page.
     */
    private void setRefreshLayout() {
        MaterialHeader header = new MaterialHeader(mContext);
        header.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(header);

        loadMoreFooterView = new LoadMoreFooterView(mContext);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            page = 1;
            refreshLayout.setNoMoreData(false);
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            goodsList();
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            page = page + 1;
            goodsList();
        });
    }

    /**
     * Runs after the category request, whether it succeeded or failed. An empty or null list shows
     * emptyView, and tapping it calls allAuction again. Otherwise the first goods page is
     * requested with the current cid and page, and the left adapter is then built over leftList.
     */
    private void setLeftData() {
        try {
            if (leftList == null || leftList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                goodsList();
                emptyView.setVisibility(View.GONE);
                ClassLeftBean bean = new ClassLeftBean();
                bean.setCid(-1);
                bean.setName("全部");
                leftList.add(0, bean);
                final ClassLeftAdapter leftAdapter = new ClassLeftAdapter(mContext, leftList);
                // A category click cancels the requests still running, resets paging, clears the
                // right list and shows the progress view before fetching page 1 for the new cid.
                leftAdapter.setOnItemClickListener(position -> {
                    for (Call call : callList) {
                        call.cancel();
                    }
                    cid = leftList.get(position).getCid();
                    page = 1;
                    refreshLayout.setNoMoreData(false);
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    rightAdapter.clear();
                    progressView.setVisibility(View.VISIBLE);
                    goodsList();
                });
                leftRecycle.setAdapter(leftAdapter);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called after every goods response, success or failure. The progress view hides 1050 ms later
     * in all cases. The refresh layout shows when the adapter holds any item, and the empty layout
     * shows otherwise.
     */
    private void setRightData() {
        try {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            }, 1050);
            if (rightAdapter == null || rightAdapter.getItemCount() == 0) {
                rightEmpty.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                rightEmpty.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the category list with no parameters. Only a code of 1 replaces leftList with the
     * parsed data array. Any other code, a parse error or a network failure leaves leftList
     * unchanged, and setLeftData runs in every case.
     */
    private void allAuction() {
        HashMap<String,String>map= new HashMap<>();
        Call<ResponseBody>call=NetHelper.rawGet("api/auctionList/allAuctionCategory",map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // A non-2xx response has no body, so the error body is parsed instead and goes
                    // through the same code check.
                    if (body==null){
                        body=response.errorBody();
                    }
                    if (body!=null){
                        String result = body.string();
                        JSONObject object = new JSONObject(result);
                        if (object.optInt("code") == 1) {
                            leftList = JSON.parseArray(object.optString("data"),ClassLeftBean.class);;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setLeftData();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                setLeftData();
            }
        });

    }

    /**
     * The raw Map takes Integer values. Example: cid 5 on page 2 sends cid=5 and page=2, while the
     * "all" entry (cid -1) sends only page.
     */
    private void goodsList() {
        Map map = new HashMap<>();
        if (-1 != cid) {
            map.put("cid", cid);
        }
        map.put("page", page);
        Call<ResponseBody>call=NetHelper.rawGet("api/auctionList/goodsList",map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    ResponseBody body = response.body();
                    if (body==null){
                        body=response.errorBody();
                    }
                    if (body!=null){
                        String result = body.string();

                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        if (code == 1) {
                            rightList = JSON.parseArray(object.optString("data"), ClassRightBean.class);
                            // A non-empty page goes to the adapter and keeps load-more open. An
                            // empty page, or a code other than 1, marks no more data and shows the
                            // end footer; an empty first page also empties the list.
                            if (rightList != null && rightList.size() > 0) {
                                rightAdapter.setData(rightList, page);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                if (page == 1) {
                                    rightAdapter.clear();
                                }
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    page = Math.max(1, page - 1);
                }
                // Reached even when parsing threw, so both spinners always stop.
                setRightData();
                stopRefresh();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                page = Math.max(1, page - 1);
                setRightData();
                stopRefresh();
            }
        });
    }


    @OnClick({R.id.empty_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_view:
                allAuction();
                break;
            default:
                break;
        }
    }

    /**
     * Without a login, startLogin runs and the requested screen is not opened.
     */
    private void startActivityByClass(Class activity ,String id) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            intent.putExtra("id",id);
            startActivity(intent);
        } else {
            startLogin();
        }
    }

    /**
     * The null check covers calls that arrive after unbind has cleared refreshLayout. Both finish
     * calls are delayed 200 ms.
     */
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
    }

    /**
     * Reads data.auction.auction_id from a pushed JSON object and hands that id, with the whole
     * object, to rightAdapter.putMap. A missing level throws, and the exception is swallowed, so
     * such objects are ignored.
     */
    public void putMap(JSONObject object) {
        if (rightAdapter != null) {
            try {
                String auction_id = object.optJSONObject("data").optJSONObject("auction").optString("auction_id");
                rightAdapter.putMap(auction_id, object);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Cancels every recorded call before the fragment goes away, then stops the right adapter's
     * thread.
     */
    @Override
    public void onDestroy() {
        for (Call call : callList) {
            if (call!=null){
                call.cancel();
            }
        }
        rightAdapter.stopThread();
        super.onDestroy();
    }
}
