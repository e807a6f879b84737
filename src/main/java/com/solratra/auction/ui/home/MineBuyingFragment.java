/*
 * Pages through the logged-in member's auctions of one type from the myauctions endpoint and shows
 * them in a two-column grid inside a NestedScrollView. initViews loads page 1. Scrolling to the
 * exact bottom increments page, and a message 2 then loads it 2 s later. An empty page, an error
 * or a failure sets loadComplete at once, while a page of fewer than 10 rows sets it one second
 * later through message 1. page, loadComplete and the pending handler messages are shared by the
 * scroll listener, the callbacks and refresh, which resets all three. Besides initViews, loads
 * also run when the tab becomes visible and on every onResume after the first.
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
import com.solratra.auction.bean.CompeteBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.DetailActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.OnItemClickListener;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.SpaceItemDecoration;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineBuyingFragment extends BaseFragment {
    @BindView(R.id.progress_view)
    View progressView;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;
    @BindView(R.id.tvTheEnd)
    TextView tvTheEnd;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.empty_v)
    View empty_v;

    private MineBuyingAdapter adapter;
    /**
     * A 1-based page number. The scroll listener increments it before the delayed load, and
     * refresh and the empty-view click reset it to 1.
     */
    private int page = 1;
    /**
     * Once set, the scroll listener stops asking for further pages until refresh or the empty-view
     * click clears it.
     */
    private boolean loadComplete;//加载完毕
    private boolean firstStart;
    private String type;//不同的状态
    private Call call;


    /**
     * Message 1 marks the end of the list after a delay, and message 2 loads the page that the
     * scroll listener has already incremented.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;

            if (1 == what) {
                loadComplete = true;

                // Null-checked because the delayed message can arrive while the views are not
                // bound.
                if (tvTheEnd != null) {
                    tvTheEnd.setVisibility(View.VISIBLE);
                }

            } else if (2 == what) {
                getIndexList();

            }

        }
    };


    public static MineBuyingFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        MineBuyingFragment fragment = new MineBuyingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstStart = true;

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads every time the tab becomes visible, but only once a type argument exists and
        // while its views are bound; a view created later loads in initViews and onResume.
        if (isVisibleToUser) {
            if (Utils.noEmpty(type) && tvTheEnd != null) {
                refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume follows the load started in initViews, so only later resumes refresh.
        if (firstStart) {
            firstStart = false;
        } else {

            refresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void initViews(View root) {
        adapter = new MineBuyingAdapter(mContext);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CompeteBean obj = adapter.getObj(position);
                // The auction id of the clicked bean goes to DetailActivity as the "id" extra.
                startActivityByClass(DetailActivity.class, obj.getAuction_id());
            }
        });


        recycler.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dip2px(mContext, 1)));
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        // With nested scrolling off, the outer NestedScrollView scrolls the grid, so its scroll
        // listener is the one that sees the bottom.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);

        progressView.setVisibility(View.VISIBLE);
        getIndexList();

        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The bottom is reached when scrollY equals the content height minus the viewport
                // height; with 3000 px of content and an 1800 px viewport, this triggers only at
                // exactly 1200. The visible progressBar blocks a second trigger while a load is
                // pending.
                if ((!loadComplete) && scrollY == ((v.getChildAt(0).getMeasuredHeight()) - (v.getMeasuredHeight()))
                        && progressBar.getVisibility() != View.VISIBLE) {
                    page++;
                    tvTheEnd.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    // The load is posted with a 2000 ms delay, so refresh and onDestroyView can
                    // drop it with removeCallbacksAndMessages.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            handler.sendEmptyMessage(2);
                        }
                    }, 2000);


                }
            }
        });

    }


    /**
     * Opens the target screen only for a logged-in user; otherwise startLogin from BaseFragment
     * runs instead.
     */
    private void startActivityByClass(Class activity, String id) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            intent.putExtra("id", id);
            startActivity(intent);
        } else {
            startLogin();
        }
    }

    /**
     * Resets paging and clears the adapter before fetching, so page 1 replaces the old rows
     * instead of being added to them. A pending page load or end mark is dropped first.
     */
    public void refresh() {
        handler.removeCallbacksAndMessages(null);
        page = 1;
        loadComplete = false;
        progressView.setVisibility(View.VISIBLE);
        tvTheEnd.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        adapter.clear();

        getIndexList();
    }

    private void getIndexList() {
        String mid = User.getMemberId();
        // Without a member id no request is sent, and the empty view replaces the loading view.
        if (!Utils.noEmpty(mid)) {
            empty_v.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            // A raw map is used because page is put as an Integer beside the String values.
            HashMap map = new HashMap<>();
            map.put("member_id", User.getMemberId());
            map.put("token", User.getToken());
            map.put("type", type);
            map.put("page", page);
            call = NetHelper.rawPost("api/auction/myauctions", map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        ResponseBody body = response.body();


                        if (body == null) {
                            body = response.errorBody();
                        }
                        if (body != null) {
                            String result = body.string();

                            JSONObject jsonObject = new JSONObject(result);

                            int code = jsonObject.optInt("code");
                            if (code == 1) {


                                List<CompeteBean> list = JSON.parseArray(jsonObject.optString("data"),
                                        CompeteBean.class);

                                // An empty page means there is no more data, so the end text shows
                                // at once.
                                if (list == null || list.size() == 0) {
                                    loadComplete = true;
                                    tvTheEnd.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.addData(list, page);

                                    // A short page is taken as the last one; for example, 7 rows
                                    // on page 3 set loadComplete after 1 s, unless refresh removes
                                    // the message first.
                                    if (list.size() < 10) {
                                        handler.sendEmptyMessageDelayed(1, 1000);

                                    }

                                }

                            } else {
                                // Any code other than 1 also ends paging, with no toast.
                                loadComplete = true;
                                tvTheEnd.setVisibility(View.VISIBLE);
                            }

                        } else {
                            loadComplete = true;
                            tvTheEnd.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        // Ends paging on any parse or IO error, null-checking the view in case it
                        // is already unbound.
                        loadComplete = true;
                        if (tvTheEnd != null) {
                            tvTheEnd.setVisibility(View.VISIBLE);
                        }
                        e.printStackTrace();
                    }

                    // Both the full-page loader and the bottom loader are hidden whatever the
                    // outcome.
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    showEmpty();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Every failure ends paging, including the cancel sent by onDestroyView, but
                    // only a ConnectException shows a toast.
                    loadComplete = true;

                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (tvTheEnd != null) {
                        tvTheEnd.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    showEmpty();


                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                }
            });
        }
    }


    /**
     * When the adapter has no items, shows the empty view and hides the end text and the bottom
     * loader. Any exception, such as one from a view that is no longer bound, is ignored.
     */
    private void showEmpty() {
        try {
            int count = adapter.getItemCount();
            if (empty_v != null) {
                if (count == 0) {
                    tvTheEnd.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    empty_v.setVisibility(View.VISIBLE);
                } else {
                    empty_v.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Retries from the empty view by resetting page and the end flag; it leaves the adapter rows
     * and any pending handler messages as they are.
     */
    @OnClick({R.id.empty_view})
    public void onClick(View v) {
        page = 1;
        loadComplete = false;
        getIndexList();
    }

    @Override
    public void onDestroyView() {
        // Drops pending page loads and end marks so that none run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
