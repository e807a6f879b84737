/*
 * Screen that fetches the about-us page once and renders it. initData posts the type to
 * api/help/help behind a loading dialog. The callback fills contentTv from data.content, or shows
 * the server's msg or a failure toast.
 */
package com.solratra.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the about-us text loaded from api/help/help.
 */
public class AboutUsActivity extends IBaseActivity {

    @BindView(R.id.content_tv)
    TextView contentTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public void initData() {
        setTitle("关于我们");
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "关于我们");
        NetHelper.rawPost("api/help/help", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissed first, so the dialog closes on every path, including the exception
                    // path.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        // A non-2xx answer has no body but may carry an errorBody, which is parsed
                        // the same way for its code and msg.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        // string() consumes the stream, and an OkHttp body can be read only once.
                        JSONObject jsonObject = new JSONObject(body.string());
                        if (jsonObject.optInt("code") == 1) {
                            // Html.fromHtml turns the server's HTML into styled text; a code 1
                            // answer lacking a data object throws here and ends in the catch's
                            // toast.
                            contentTv.setText(Html.fromHtml(jsonObject.optJSONObject("data").optString("content")));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取内容失败");
                    }
                } catch (Exception e) {
                    // Unreadable JSON, a failed body read and a missing data object all end here
                    // with the same toast.
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取内容失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // Only a ConnectException gets the network message; a timeout is not one, so it
                // gets the generic toast.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取内容失败");
                }
            }
        });
    }
}
