/*
 * Shows the signed-in member's delivery addresses in a list and lets the user edit, delete or mark
 * one as default, or pick one in pick mode. initData sets up the RecyclerView and adapter.
 * getAddress then posts the member id and passes the returned array to sortArray, which fills the
 * adapter, after which showToast toggles the empty-state view. A row click stores that row's
 * address_id in a shared field that editDefault and delAddress read later, so a click must come
 * before those calls. Both changing requests re-run getAddress on success, and the loading dialog
 * shown beforehand is closed either by that reload or by their own error paths.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//管理地址
public class MineAddressActivity extends IBaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;

    /**
     * Holds only the latest address-list request so onDestroy can cancel it; the set-default and
     * delete requests are not stored here.
     */
    private Call call;
    private AddressAdapter adapter;
    /**
     * Id of the last clicked row, set by the item click listener and read later by editDefault and
     * delAddress, including after the delete confirmation dialog.
     */
    private String address_id;
    /**
     * Pick mode, read from the launching intent: when true, tapping a row returns that address to
     * the caller, and the add button forwards flag and className to the add screen.
     */
    private boolean flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
    }

    @Override
    public void initData() {
        setTitle("管理收货地址");
        flag = getIntent().getBooleanExtra("flag", false);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws a background-coloured divider, 10 units scaled to screen height by AutoUtils,
        // above the first row and below the last as well as between rows.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        adapter = new AddressAdapter(mContext);
        recycler.setAdapter(adapter);
        // type tells which part of the row was tapped: 2 is edit, 1 is delete, -1 is the row
        // itself and anything else is set default; the row's address_id is captured first for
        // every case.
        adapter.setOnItemClickListener((position, type) -> {
            JSONObject obj = adapter.getObj(position);
            address_id = obj.optString("address_id");
            if (2 == type) {//编辑
                Intent intent = new Intent(mContext, AddAddressActivity.class);
                intent.putExtra("address_id", address_id);
                // Request code 100 is passed, but onActivityResult only checks the result code, so
                // any return with code 50 reloads the list.
                startActivityForResult(intent, 100);
            } else if (1 == type) {//删除
                showDialog();
            } else if (-1 == type) {
                if (flag) {
                    Intent intent = new Intent();
                    // Returns the row's whole JSON object, serialised as a string under "address",
                    // with result code 50 and closes; outside pick mode a row tap does nothing.
                    intent.putExtra("address", obj.toString());
                    setResult(50, intent);
                    finish();
                }
            } else {//设置默认
                editDefault();
            }
        });
        // Dismissed by the getAddress callbacks on every path, success or failure.
        LoadDialog.show(mContext);
        getAddress();
    }

    private void getAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        call = NetHelper.rawPost("api/address/getAddressList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissed before parsing, so a parse exception still closes the dialog.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // For non-2xx responses Retrofit leaves body() null, so the error body is
                    // parsed instead; the JSON code field, not the HTTP status, decides success,
                    // with 1 meaning success.
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (1 == jsonObject.optInt("code")) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            // A missing data array leaves the adapter's previous rows as they
                            // were.
                            sortArray(array);
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取收货地址失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取收货地址失败");
                }
                // Runs after success and failure alike, so the empty view matches whatever the
                // adapter now holds.
                showToast();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                showToast();
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取收货地址失败");
                }
            }
        });
    }

    /**
     * Marks the last clicked address as default. On success it leaves the loading dialog open and
     * reloads, so getAddress both dismisses it and moves the new default to the top.
     */
    private void editDefault() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("address_id", address_id);
        NetHelper.rawPost("api/address/editDefault", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (1 == jsonObject.optInt("code")) {
                            CustomToast.showToast(mContext, "设置成功");
                            getAddress();
                        } else {
                            LoadDialog.dismiss(mContext);
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "设置失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(mContext);
                    CustomToast.showToast(mContext, "设置失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "设置失败");
                }
            }
        });
    }

    /**
     * Puts default rows first and keeps the others in server order: for default flags [0,1,0] on
     * rows A, B, C the list becomes B, A, C. Each default row is inserted at index 0, so if
     * several are default, the last one returned ends up first.
     */
    private void sortArray(JSONArray array) {
        if (array != null) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                int df = obj.optInt("default");
                if (1 == df) {
                    list.add(0, obj);
                } else {
                    list.add(obj);
                }
            }
            adapter.setData(list);
        }
    }

    /**
     * Deletes by address_id alone. The server message is toasted whether or not code is 1, and on
     * success the list reloads with the dialog still showing.
     */
    private void delAddress() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        NetHelper.rawPost("api/address/delAddress", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (1 == jsonObject.optInt("code")) {
                            getAddress();
                        } else {
                            LoadDialog.dismiss(mContext);
                        }
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "删除收货地址失败");
                    }
                } catch (Exception e) {
                    LoadDialog.dismiss(mContext);
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "删除收货地址失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "删除收货地址失败");
                }
            }
        });
    }

    /**
     * Deletion runs only from the positive button; cancelling leaves address_id set but unused.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("删除提醒")
                .setMessage("确定要删除此收货地址吗")
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    delAddress();
                })
                .create()
                .show();
    }

    /**
     * In pick mode the add screen starts without expecting a result and receives the caller's
     * className. Otherwise it starts with request code 100, so a returned result code of 50
     * reloads this list.
     */
    @OnClick(R.id.txt_add)
    public void onClick(View view) {
        if (flag) {
            Intent intent = new Intent(mContext, AddAddressActivity.class);
            intent.putExtra("flag", flag);
            intent.putExtra("className", getIntent().getStringExtra("className"));
            startActivity(intent);
        } else {
            startActivityForResult(new Intent(mContext, AddAddressActivity.class), 100);
        }
    }

    /**
     * Retry handler for R.id.btn_again: it shows the loading dialog and then calls the private
     * no-argument getAddress.
     */
    @OnClick(R.id.btn_again)
    public void getAddress(View view) {
        LoadDialog.show(mContext);
        getAddress();
    }

    /**
     * Shows the empty-state view when the adapter has no rows and hides it otherwise; any
     * exception is ignored.
     */
    private void showToast() {
        try {
            int count = adapter.getItemCount();
            if (count == 0) {
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen that finishes with result code 50 triggers a fresh load, whatever the request
        // code.
        if (50 == resultCode) {
            LoadDialog.show(mContext);
            getAddress();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels only the pending address-list request when the screen is destroyed.
        if (call != null) call.cancel();
        super.onDestroy();
    }
}
