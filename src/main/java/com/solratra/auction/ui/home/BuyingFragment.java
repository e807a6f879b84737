/*
 * Shows one type of auction list as a two-column grid inside a NestedScrollView and loads it page
 * by page from api/auctionList/indexList. initViews builds the grid and requests page 1. Reaching
 * the bottom of the scroll view advances page, and two seconds later the handler's message 2 runs
 * getIndexList again. The response callbacks, the scroll listener, refresh and the empty-view tap
 * all share page, isLoading and loadComplete. loadComplete stops further paging once a short,
 * empty or failed page arrives. putMap forwards pushed auction JSON to the adapter, and onDestroy
 * stops the adapter thread and cancels the pending call.
 */
package com.solratra.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.ClassRightBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.DetailActivity;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.OnItemClickListener;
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

public class BuyingFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private int page = 1;
    private String type;
    private NewHomeTabAdapter adapter;
    @BindView(R.id.tvTheEnd)
    TextView tvTheEnd;
    @BindView(R.id.empty_v)
    View empty_v;
    private Call call;
    private boolean isLoading;
    private boolean loadComplete;
    /**
     * Message 1 shows the end-of-list text after a short last page; message 2 loads whatever page
     * the field currently holds. tvTheEnd is null-checked because message 1 is delivered 500 ms
     * after the response.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (1 == what) {
                if (tvTheEnd != null)
                    tvTheEnd.setVisibility(View.VISIBLE);
            } else if (2 == what)
                getIndexList();
        }
    };

    /**
     * The type goes into the arguments so that onCreate reads it back, including when the
     * framework recreates the fragment.
     */
    public static BuyingFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        BuyingFragment fragment = new BuyingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            type = bundle.getString("type");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void initViews(View root) {
        adapter = new NewHomeTabAdapter(mContext);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens DetailActivity with the tapped item's auction_id, or the login screen when
                // no user is logged in.
                startActivityByClass(DetailActivity.class, adapter.getBean(position).getAuction_id());
            }
        });
        // The 1 dp spacing is converted to pixels. Nested scrolling is off so that the
        // NestedScrollView, not the RecyclerView, does the scrolling and reports the position used
        // for paging.
        recycler.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dip2px(mContext, 1)));
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        getIndexList();
        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // v.getChildAt(0) 为 NestedScrollView 内的容器 ViewGroup，滚动到底部时加载下一页
                if (!loadComplete)
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // A visible progress bar means a page has already been requested; the
                        // response hides it, so repeated bottom events are ignored until then.
                        // page is advanced before the delayed load so that getIndexList asks for
                        // the next page. isLoading stays set until that page's response, so
                        // refresh waits for it.
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            page++;
                            tvTheEnd.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            if (!isLoading) {
                                isLoading = true;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(2);
                                    }
                                }, 2000);
                            }
                        }
                    }
            }
        });
    }

    /**
     * Restarts from page 1 only when no load is flagged as in progress. It hides the end text and
     * the spinner, then sends the request through handler message 2.
     */
    public void refresh() {
        if (isLoading)
            isLoading = true;
        else {
            page = 1;
            loadComplete = false;
            tvTheEnd.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(2);
        }
    }

    private void startActivityByClass(Class activity, String id) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            intent.putExtra("id", id);
            startActivity(intent);
        } else
            startLogin();
    }

    /**
     * Posts type and page. The Call is kept in call so that onDestroy can cancel it, and each
     * request replaces the previous reference.
     */
    private void getIndexList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("page", page);
        call = NetHelper.rawPost("api/auctionList/indexList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    isLoading = false;
                    LoadDialog.dismiss(mContext);
                    progressBar.setVisibility(View.INVISIBLE);
                    ResponseBody body = response.body();
                    // Non-2xx responses are parsed the same way, from the error body.
                    if (body == null)
                        body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // code 1 means success. Any other code, a missing body or a parse error
                        // ends paging and shows the end text.
                        if (code == 1) {
                            List<ClassRightBean> rightList = JSON.parseArray(jsonObject.optString("data"), ClassRightBean.class);
                            if (rightList == null || rightList.size() == 0) {
                                loadComplete = true;
                                tvTheEnd.setVisibility(View.VISIBLE);
                            } else {
                                adapter.setData(rightList, page);
                                // Fewer than 6 items counts as the last page. For example, 4 items
                                // on page 3 are shown, paging stops, and the end text appears 500
                                // ms later through message 1.
                                if (rightList.size() < 6) {
                                    loadComplete = true;
                                    handler.sendEmptyMessageDelayed(1, 500);
                                }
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
                    if (tvTheEnd != null)
                        tvTheEnd.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                // Runs after every response, including the parse errors caught above, so the empty
                // view follows the adapter's item count.
                showEmpty();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    LoadDialog.dismiss(mContext);
                    // A canceled call, as from onDestroy, leaves the flags and views untouched.
                    if (!call.isCanceled()) {
                        isLoading = false;
                        loadComplete = true;
                        tvTheEnd.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        showEmpty();
                        if (throwable instanceof ConnectException) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * With no items, the end text and spinner are hidden and the empty view is shown; otherwise
     * the empty view is removed from layout. Any exception is swallowed.
     */
    private void showEmpty() {
        try {
            int count = adapter.getItemCount();
            if (empty_v != null) {
                if (count == 0) {
                    tvTheEnd.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    empty_v.setVisibility(View.VISIBLE);
                } else
                    empty_v.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads data.auction.auction_id and hands the whole object to the adapter under that id. If a
     * level is missing, the call throws and the update is dropped; nothing happens before
     * initViews creates the adapter.
     */
    public void putMap(JSONObject obj) {
        if (adapter != null) {
            try {
                String id = obj.optJSONObject("data").optJSONObject("auction").optString("auction_id");
                adapter.putMap(id, obj);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the adapter's thread, drops a pending page load and cancels the request in
        // flight; cancellation makes onFailure skip its UI work.
        if (adapter != null)
            adapter.stopThread();
        handler.removeCallbacksAndMessages(null);
        if (call != null)
            call.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.empty_v)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        loadComplete = false;
        getIndexList();
    }
}
