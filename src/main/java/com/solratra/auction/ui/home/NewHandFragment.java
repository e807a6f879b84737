/*
 * Polls an auction index list for one type once a second and shows it in a two-column grid.
 * initViews sends the first request. Every response or non-cancelled failure reaches showEmpty,
 * which posts run after 1000 ms, and run calls getIndexList again. onDestroy cancels the current
 * call and removes a pending run to end the loop. A refresh click sends one more request through
 * the same path.
 */
package com.solratra.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.DetailActivity;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.widget.SpaceItemDecoration;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHandFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate and sent as the only parameter of every request.
     */
    private String type;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.empty_v)
    View empty_v;

    private HomeTabAdapter adapter;
    /**
     * Holds only the latest request, which onDestroy cancels.
     */
    private Call call;
    /**
     * Carries the delayed run between one response and the next request.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy;
    }


    public static NewHandFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        NewHandFragment fragment = new NewHandFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    @Override
    public void initViews(View root) {
        adapter = new HomeTabAdapter(mContext);
        adapter.setOnItemClickListener(position -> {

            JSONObject obj = adapter.getObj(position);
            // The clicked item's auction_id string is passed to DetailActivity as the "id" extra.
            startActivityByClass(DetailActivity.class, obj.optString("auction_id"));
        });


        recycler.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dip2px(mContext, 1)));
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);

        getIndexList();

    }


    private void startActivityByClass(Class activity, String id) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            intent.putExtra("id", id);
            startActivity(intent);
        } else {
            startLogin();
        }
    }

    private void getIndexList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        call = NetHelper.rawPost("api/auctionList/indexList", map);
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
                        // Only code 1 replaces the data. Other codes and unreadable bodies leave
                        // the previous list on screen, and polling goes on.
                        if (code == 1) {
                            // optJSONArray yields null when data is missing or is not an array,
                            // and that null is handed to the adapter as is.
                            JSONArray array = jsonObject.optJSONArray("data");

                            adapter.setData(array);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after every response, including errors, so the next poll is always
                // scheduled.
                showEmpty();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled by onDestroy ends the loop instead of scheduling the next load.
                if (call.isCanceled()) {
                    return;
                }
                showEmpty();
                if (t instanceof ConnectException) {
                }
            }
        });
    }

    /**
     * Every response or failure, except the cancel from onDestroy, schedules the next getIndexList
     * after 1000 ms, so requests repeat in a loop.
     */
    private void showEmpty() {
        try {
            // reload the list again after a second
            handler.postDelayed(run, 1000);

            // The empty view is shown exactly when the adapter holds no items.
            int count = adapter.getItemCount();
            if (empty_v != null) {
                if (count == 0) {
                    empty_v.setVisibility(View.VISIBLE);
                } else {
                    empty_v.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Kept in a field so that onDestroy can remove this same instance with removeCallbacks.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            getIndexList();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
        // Also removes a run that is already waiting, which covers the gap between a response and
        // the next request, when there is no call left to cancel.
        handler.removeCallbacks(run);
    }

    @OnClick({R.id.refresh})
    public void onClick(View v) {
        // Sends an extra request outside the one-second cycle.
        getIndexList();
    }
}
