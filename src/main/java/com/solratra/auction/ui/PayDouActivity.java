/*
 * Shows an order to be paid with points and submits that payment. initData reads the order id,
 * then payOrder fetches the order. On code 1 it reveals the pay button and fills the views through
 * setOrderInfo. Tapping that button runs scorePay, which sends the order id with the member id and
 * token from User. On success it opens PaySuccActivity, posts a PaySucc event carrying the
 * caller's position, and finishes. Both requests show the load dialog and dismiss it in every
 * callback path.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.PaySucc;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayDouActivity extends IBaseActivity {
    @BindView(R.id.quan_img)
    ImageView quanImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.integral_tv2)
    TextView integralTv2;
    @BindView(R.id.sfkuan_tv)
    TextView sfkuanTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.pay_tv)
    TextView payTv;
    /**
     * Read once in initData and reused by both requests.
     */
    private String order_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dou);
    }

    @Override
    public void initData() {
        setTitle("支付订单");
        // Must be read before payOrder runs, because payOrder puts it in the request map.
        order_id = getIntent().getStringExtra("order_id");

        payOrder();
    }

    private void payOrder() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        NetHelper.rawPost("api/order/payOrder", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // pay_tv is made visible here, only after the order has loaded, and
                            // before its fields are filled.
                            payTv.setVisibility(View.VISIBLE);
                            // A missing "data" object makes setOrderInfo throw, and the catch
                            // below turns that into the failure toast.
                            setOrderInfo(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取支付订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取支付订单失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取支付订单失败");
                }
            }
        });
    }

    /**
     * Sends the order id with the member id and token taken from User. Any code other than 1 shows
     * the server's msg and leaves this screen open.
     */
    private void scorePay() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        NetHelper.rawPost("pay/scorepay", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        // A non-2xx reply is parsed from its error body, so a JSON msg there still
                        // reaches the toast.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // PaySuccActivity is started before finish, so the success screen
                            // takes this one's place.
                            Intent intent = new Intent(mContext, PaySuccActivity.class);
                            intent.putExtra("order_id", order_id);
                            startActivity(intent);
                            // The event carries the launching intent's "position" extra, or -1
                            // when it is absent.
                            EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
                            finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "兑换失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // Only a ConnectException gets the network message. Every other failure shows the
                // exchange-failed text.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }
        });
    }

    /**
     * Fields are read with optString, so missing keys show as empty text beside their fixed prefix
     * or suffix. For example, total_score "500" is shown as 500 followed by the points suffix.
     */
    private void setOrderInfo(JSONObject jsonObject) {
        titleTv.setText(jsonObject.optString("title"));
        priceTv.setText("￥" + jsonObject.optString("price"));
        integralTv2.setText(jsonObject.optString("score"));
        sfkuanTv.setText(jsonObject.optString("total_score") + "积分");
        numTv.setText("x" + jsonObject.optString("num"));
    }

    /**
     * Only pay_tv is bound, so its click always runs scorePay.
     */
    @OnClick(R.id.pay_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_tv:
                //支付
                scorePay();
                break;
        }
    }
}
