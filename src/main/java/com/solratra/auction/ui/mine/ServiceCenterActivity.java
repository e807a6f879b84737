/*
 * Shows service contact details fetched once from "api/help/help" and lets the user act on them.
 * getHelp stores the returned qq and tel values in fields and writes them into three text views.
 * Tapping the QQ line opens a chat link built from qq. Tapping the phone line first asks for
 * CALL_PHONE under request code 100, and permissionSuccess then dials tel. The single pending
 * request is cancelled in onDestroy.
 */
package com.solratra.auction.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceCenterActivity extends IBaseActivity {

    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.qq_tv)
    TextView qqTv;
    @BindView(R.id.tel_tv)
    TextView telTv;
    /**
     * Both stay null until getHelp succeeds, which is why the click handler checks them with
     * Utils.noEmpty before using them.
     */
    private String qq;
    private String tel;
    /**
     * Holds the one help request so onDestroy can cancel it if it is still running.
     */
    private Call call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
    }

    @Override
    public void initData() {
        setTitle("客服中心");
        // The help data is requested each time initData runs, and the loading dialog is shown
        // until a callback dismisses it.
        getHelp();
    }

    private void getHelp() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "客服中心");
        call = NetHelper.rawPost("api/help/help", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // A non-2xx body is parsed as well, so the server's code and msg fields are
                    // shown even on an error status.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // optJSONObject returns null when "data" is missing, and the next line
                            // then throws; the catch below turns that into the failure toast.
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            qq = dataObject.optString("qq");
                            tel = dataObject.optString("tel");
                            timeTv.setText("服务时间：" + dataObject.optString("service_time"));
                            qqTv.setText("客服QQ：" + qq);
                            telTv.setText("客服热线：" + tel);
                        } else {
                            // On a code other than 1, the server's own msg text is shown.
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取客服中心信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取客服中心信息失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取客服中心信息失败");
                }
            }
        });
    }

    @OnClick({R.id.qq_tv, R.id.tel_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qq_tv:
                if (Utils.noEmpty(qq)) {
                    // The chat link takes qq exactly as the server returned it; the tap does
                    // nothing until a non-empty value has been loaded.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                break;
            case R.id.tel_tv:
                if (Utils.noEmpty(tel)) {
                    // Request code 100 ties this request to the checks in permissionSuccess and
                    // permissionFail.
                    requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 100);
                }
                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (100 == requestCode) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + tel));
            startActivity(intent);
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        // A denied permission only shows a message, and the next tap asks for permission again.
        super.permissionFail(requestCode);
        if (100 == requestCode) {
            CustomToast.showToast(mContext, "权限取消不能使用打电话功能");
        }
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
