/*
 * Shows one page of point records. The type filter is read from the fragment arguments, and view
 * setup shows a loading dialog and sends a GET to "api/score/detail" with the member id and an
 * optional type. A code-1 response loads the "data" array into the adapter; any other result shows
 * a message. After every outcome the empty-state view is toggled from the adapter's item count,
 * and its retry button repeats the same request. The in-flight request is cancelled when the view
 * is destroyed.
 */
package com.solratra.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralInfoFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;

    private IntegralInfoAdapter adapter;
    /**
     * An empty or null value means the request is sent without a "type" parameter.
     */
    private String type;

    /**
     * Holds only the most recent request. Each getInfo call overwrites it, so onDestroyView
     * cancels just the latest one.
     */
    private Call call;

    /**
     * The type is stored in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated. onCreate reads it back.
     */
    public static IntegralInfoFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        IntegralInfoFragment fragment = new IntegralInfoFragment();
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
    public int getLayoutId() {
        return R.layout.fragment_integral_info;
    }

    @Override
    public void initViews(View rootView) {
        adapter = new IntegralInfoAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws one divider line above the first item and between items, but none after the last.
        // Its thickness is the AutoUtils height-scaled size for 1.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(true)
                .lastLineVisible(false)
                .create());
        recycler.setAdapter(adapter);

        getInfo();
    }

    private void getInfo() {
        // The dialog is shown on every call, including retries, and both callback paths dismiss
        // it.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        if (Utils.noEmpty(type)) {
            map.put("type", type);
        }
        call = NetHelper.rawGet("api/score/detail", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is dismissed first, so it closes even if parsing below throws.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 replaces the adapter data. Otherwise the server's "msg" is
                        // shown and the earlier rows stay in the list.
                        if (jsonObject.optInt("code") == 1) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            adapter.setData(array);
                        } else {
                            CustomToast.showToast(mContext,jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取积分明细失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取积分明细失败");
                }
                // Runs after success, server errors and parse errors alike. A failed reload that
                // follows a good one still hides the empty state, because the old items remain.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                showToast();
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else if (!call.isCanceled()) {
                    CustomToast.showToast(mContext, "获取积分明细失败");
                }
            }
        });
    }

    /**
     * Despite its name this shows no message. It hides the empty-state view when the adapter has
     * rows and shows it, with the retry button, when the count is zero. The null check covers a
     * view binding that is no longer set.
     */
    private void showToast() {
        if (toastView != null) {
            int count = adapter.getItemCount();
            if (count > 0) {
                toastView.setVisibility(View.GONE);
            } else {
                toastView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A retry sends a fresh request and replaces the stored call.
     */
    @OnClick(R.id.retry_btn)
    public void onClick(View view) {
        getInfo();
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the views are torn down stops a late response from updating them. A
        // cancelled Retrofit call reports through onFailure, which still dismisses the dialog but
        // shows no failure message.
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
