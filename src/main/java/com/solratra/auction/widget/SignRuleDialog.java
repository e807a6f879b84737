/*
 * A dialog that lists sign-in rules fetched from the server. onCreate sizes the window to 85% of
 * the screen width and requests "api/sign/signList" with no parameters. A loading dialog shows
 * until the response or failure arrives. A response whose "code" is 1 stores its "data" array and
 * gives the RecyclerView an adapter showing one string per element. Any other code leaves the list
 * empty. The know_tv button dismisses the dialog.
 */
package com.solratra.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignRuleDialog extends Dialog {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Kept for the loading dialog, toasts and item inflation, which all need a Context.
     */
    private Context context;
    /**
     * Null until a response with code 1 arrives; the adapter reports zero items while it is null.
     */
    private JSONArray data;

    public SignRuleDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign);
        ButterKnife.bind(this);
        recycler.setLayoutManager(new LinearLayoutManager(context));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1080-pixel screen gives a dialog width of 918.
        lp.width = (int) (DeviceUtils.getScreenWidth(context) * 0.85);
        getWindow().setAttributes(lp);

        getRule();
    }

    private void getRule() {
        LoadDialog.show(context);
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawGet("api/sign/signList", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissed before parsing, so the loading dialog closes even if the code
                    // below throws.
                    LoadDialog.dismiss(context);
                    ResponseBody body = response.body();
                    // An unsuccessful HTTP reply carries its body in errorBody, so its JSON is
                    // still read and checked for code 1.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        // string() reads the whole body and can throw IOException, which is caught
                        // below and shown as a failure toast.
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Codes other than 1 are dropped without a toast, leaving the dialog with
                        // an empty list.
                        if (code == 1) {
                            data = jsonObject.optJSONArray("data");
                            recycler.setAdapter(new RuleAdapter());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(context, "获取签到规则失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(context);
                // A ConnectException gets a "network connection failed" toast; every other failure
                // gets the generic rule-loading message.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(context, "网络连接失败");
                } else {
                    CustomToast.showToast(context, "获取签到规则失败");
                }
            }
        });
    }

    @OnClick(R.id.know_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.know_tv:
                dismiss();
                break;
        }
    }


    class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rule_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // optString returns an empty string for a missing index and the string form of any
            // non-string element.
            holder.itemTv.setText(data.optString(position));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.item_tv)
            TextView itemTv;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Scales the item view's dimensions through AutoUtils, as done for the other
                // widgets.
                AutoUtils.auto(itemView);
            }
        }
    }
}
