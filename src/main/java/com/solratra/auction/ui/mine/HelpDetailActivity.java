/*
 * Shows one help article by posting the id from the launching intent to the help endpoint and
 * rendering the returned HTML into a single text view, using the intent's title as the screen
 * title. A loading dialog covers the request. A server message or the fixed failure text is
 * toasted when no content can be shown. The pending call is kept in a field so onDestroy can
 * cancel it.
 */
package com.solratra.auction.ui.mine;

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
import retrofit2.Response;

public class HelpDetailActivity extends IBaseActivity {

    @BindView(R.id.content_tv)
    TextView contentTv;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdetail);
    }

    @Override
    public void initData() {
        // Either extra may be absent; null is then passed to setTitle and put into the request map
        // as help_id.
        String title = getIntent().getStringExtra("title");
        String id = getIntent().getStringExtra("id");
        setTitle(title);
        getHelpDetail(id);
    }

    private void getHelpDetail(String id) {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("help_id", id);
        call = NetHelper.rawPost("api/help/helpList", map);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is dismissed before any parsing, so it closes even when reading
                    // or parsing throws.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        // A non-2xx reply leaves body() null, so the error body is read instead
                        // and a JSON msg from the server can still be toasted.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success, and a missing code reads as 0. If data is
                        // missing, optJSONObject returns null and the call on it throws into the
                        // catch, which shows the generic failure toast.
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            contentTv.setText(Html.fromHtml(data.optString("content")));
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
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                // A connection failure gets the network message, and every other failure gets the
                // generic help failure text.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取新手帮助失败");
                }
            }
        });
    }


    /**
     * Holds the most recent request so onDestroy can cancel it while it is still pending.
     */
    private Call call;

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }


}
