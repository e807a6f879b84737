/*
 * Fetches the list of help articles and shows it in a list whose rows open a detail screen.
 * initData wires the adapter and a row-click listener, then getHelp posts a request for page 1 and
 * hands the returned JSON array to the adapter. showEmptyView then toggles the empty-state view by
 * item count. The empty view's retry button reruns getHelp, and the latest request is held in call
 * so onDestroy can cancel it.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新手帮助
 */
public class NewPeopleHelpActivity extends IBaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View emptyView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private NewPeopleHelpAdapter adapter;
    /**
     * Latest request only; a retry replaces it.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("新手帮助");
        // Pull-to-refresh is off, so the only reload path is the retry button.
        refreshLayout.setEnableRefresh(false);
        adapter = new NewPeopleHelpAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        // The tapped row's JSON object supplies the id and title passed as extras to
        // HelpDetailActivity; optString turns missing keys into empty strings.
        adapter.setOnItemClickListener(position -> {
            JSONObject obj = adapter.getObj(position);
            String id = obj.optString("id");
            String title = obj.optString("title");
            Intent intent = new Intent(mContext, HelpDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            startActivity(intent);
        });
        getHelp();
    }

    private void getHelp() {
        LoadDialog.show(mContext);
        HashMap map = new HashMap();
        // Always page 1, so only the first page is ever requested.
        map.put("page", 1);
        call = NetHelper.rawPost("api/help/helpList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Code 1 replaces the adapter data with the data array; any other code
                        // shows the server's msg and leaves the list as it was.
                        if (code == 1) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            adapter.setData(data);
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取新手帮助失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取新手帮助失败");
                }
                // Runs after every reply, parse failures included, so the empty view reflects the
                // current item count.
                showEmptyView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                // A call canceled by onDestroy returns before the closed screen's views are
                // touched.
                if (call.isCanceled()) {
                    return;
                }
                // On failure the existing rows stay, and only the empty-view check runs before the
                // toast.
                showEmptyView();
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取新手帮助失败");
                }
            }
        });
    }

    private void showEmptyView() {
        try {
            // The list itself stays visible here; only the empty view is toggled over it, unlike
            // the team screen, which hides its refresh layout.
            int count = adapter.getItemCount();
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.toast_btn)
    public void onClick(View view) {
        // Retry reuses getHelp, which shows the loading dialog itself.
        getHelp();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request as the screen closes.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
