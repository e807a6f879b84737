/*
 * Loads an order's summary and pays for it, ending in a PaySucc event that carries the opening row
 * position. onCreate registers the broadcast receiver. initData ticks WeChat, prepares the WeChat
 * API from the stored WeiXApp keys or by fetching them, and loads the order. The pay button shows
 * the loading dialog and branches on payType, and every path dismisses that dialog. Both success
 * paths post PaySucc and finish, but only Alipay success opens PaySuccActivity.
 */
package com.solratra.auction.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.PaySucc;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.PayResult;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.wxapi.WeiXApp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays a coupon order ("order_id" extra; "position" is the row of the order list that opened it)
 * through WeChat Pay (payType 0, the default) or Alipay (1), as PayProductActivity does but with
 * no delivery address. Alipay answers through PayTask; WeChat ends on the local "paysucc"
 * broadcast.
 */
public class PayVoucherActivity extends IBaseActivity {
    @BindView(R.id.orderNum_tv)
    TextView orderNumTv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.yfze_tv)
    TextView yfzeTv;
    @BindView(R.id.check_wx)
    TextView checkWx;
    @BindView(R.id.check_zfb)
    TextView checkZfb;

    /**
     * Read once in initData and sent with every order request.
     */
    private String order_id;
    /**
     * Only the value 1 selects Alipay; any other value falls through to WeChat, which matches the
     * default tick.
     */
    private int payType = 0;
    /**
     * Null until registerWx runs. wxPay refuses to pay while it is null, which is the case until a
     * config fetch succeeds.
     */
    private IWXAPI iwxapi;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Handles the local paysucc broadcast: posts the opening row position (-1 when absent) in a
     * PaySucc event and closes without opening PaySuccActivity.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_voucher);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and removed in onDestroy, so the broadcast reaches only a live screen.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("paysucc"));
    }

    @Override
    public void initData() {
        setTitle("支付订单");
        // WeChat is preselected, which matches payType's default of 0.
        checkWx.setSelected(true);
        order_id = getIntent().getStringExtra("order_id");
        // Keys already held in WeiXApp are reused; otherwise they are fetched, and iwxapi stays
        // null until that reply arrives.
        if (Utils.noEmpty(WeiXApp.APP_ID) && Utils.noEmpty(WeiXApp.APP_SECRET)) {
            registerWx();
        } else {
            getWxConfig();
        }
        orderDetail();
    }

    private void registerWx() {
        // Both create and register use WeiXApp.APP_ID, so it must be set before this runs.
        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), WeiXApp.APP_ID, true);
        iwxapi.registerApp(WeiXApp.APP_ID);
    }

    /**
     * The reply's JSON, from the body or else the error body; null when there is neither.
     */
    private JSONObject read(Response<ResponseBody> response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            body = response.errorBody();
        }
        // body.string() consumes the stream, so each response can be read only once; malformed
        // JSON throws into the caller's catch.
        return body == null ? null : new JSONObject(body.string());
    }

    private void orderDetail() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        NetHelper.rawPost("api/order/orderDetails", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismissed first, so the dialog closes even when parsing throws.
                    LoadDialog.dismiss(mContext);
                    JSONObject jsonObject = read(response);
                    if (jsonObject == null) {
                        CustomToast.showToast(mContext, "获取订单详情失败");
                    } else if (jsonObject.optInt("code") == 1) {
                        // A code 1 reply without data throws on the next line and ends in the
                        // failure toast.
                        JSONObject data = jsonObject.optJSONObject("data");
                        orderNumTv.setText("订单编号：" + data.optString("order_sn"));
                        titleTv.setText(data.optString("title"));
                        priceTv.setText("￥" + data.optString("price"));
                        numTv.setText("x" + data.optString("num"));
                        yfzeTv.setText("￥" + data.optString("pay_amount"));
                    } else {
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取订单详情失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                CustomToast.showToast(mContext, t instanceof ConnectException ? "网络连接失败" : "获取订单详情失败");
            }
        });
    }

    private void getWxConfig() {
        // Sends an empty form; the reply supplies the keys that WeChat payment needs.
        NetHelper.rawPost("api/wx/getwxconfig", new HashMap<String, String>()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = read(response);
                    if (jsonObject != null && jsonObject.optInt("code") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String appId = data.optString("app_id");
                        String appSecret = data.optString("app_secret");
                        // Both keys must be present; a partial reply leaves WeiXApp untouched and
                        // iwxapi null.
                        if (Utils.noEmpty(appId) && Utils.noEmpty(appSecret)) {
                            // The keys are kept in static WeiXApp fields, so later opens of this
                            // screen take the registerWx branch without fetching.
                            WeiXApp.APP_ID = appId;
                            WeiXApp.APP_SECRET = appSecret;
                            registerWx();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Alipay: fetches the order string, then runs PayTask on a worker thread; "9000" is paid.
     */
    private void aliPay() {
        // The dialog shown by onClick stays up until this reply arrives.
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        NetHelper.rawPost("pay/alipay/orderstr", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    JSONObject jsonObject = read(response);
                    if (jsonObject == null) {
                        CustomToast.showToast(mContext, "订单支付失败");
                    } else if (jsonObject.optInt("code") == 1) {
                        // getString throws when order_str is missing, and a missing data object
                        // throws as well; both end in the failure toast.
                        String orderStr = jsonObject.optJSONObject("data").getString("order_str");
                        // payV2 blocks until the payment flow ends, so it runs off the main thread
                        // and hands its outcome back through runOnUiThread.
                        new Thread(() -> {
                            Map<String, String> result = new PayTask(PayVoucherActivity.this).payV2(orderStr, true);
                            runOnUiThread(() -> {
                                // Any status other than 9000 shows the failure toast and leaves
                                // the screen open.
                                if (TextUtils.equals(new PayResult(result).getResultStatus(), "9000")) {
                                    paySucc();
                                } else {
                                    CustomToast.showToast(mContext, "支付失败");
                                }
                            });
                        }).start();
                    } else {
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                CustomToast.showToast(mContext, t instanceof ConnectException ? "网络连接失败" : "订单支付失败");
            }
        });
    }

    /**
     * WeChat: fetches the prepay fields and hands them to the WeChat SDK.
     */
    private void wxPay() {
        // Without a registered API there is nothing to send, and because no request follows, the
        // dialog from onClick is closed here.
        if (iwxapi == null) {
            LoadDialog.dismiss(mContext);
            CustomToast.showToast(mContext, "获取微信信息失败");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        // Fetched with GET, while the other calls here use POST.
        NetHelper.rawGet("pay/wxpay/orderStr", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    JSONObject jsonObject = read(response);
                    if (jsonObject == null) {
                        CustomToast.showToast(mContext, "订单支付失败");
                    } else if (jsonObject.optInt("code") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Each field is copied unchanged from the reply into the request.
                        PayReq request = new PayReq();
                        request.appId = data.optString("appid");
                        request.partnerId = data.optString("partnerid");
                        request.prepayId = data.optString("prepayid");
                        request.packageValue = data.optString("package");
                        request.nonceStr = data.optString("noncestr");
                        request.timeStamp = data.optString("timestamp");
                        request.sign = data.optString("sign");
                        // After this, nothing more happens on this screen until the paysucc
                        // broadcast arrives.
                        new Thread(() -> iwxapi.sendReq(request)).start();
                    } else {
                        CustomToast.showToast(mContext, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                CustomToast.showToast(mContext, t instanceof ConnectException ? "网络连接失败" : "订单支付失败");
            }
        });
    }

    private void paySucc() {
        // Reached only from the Alipay branch.
        CustomToast.showToast(mContext, "支付成功");
        Intent intent = new Intent(mContext, PaySuccActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
        // Posts the row position from the opening intent, or -1 when the extra is absent.
        EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
        // Finishing after starting PaySuccActivity leaves that screen in place of this one.
        finish();
    }

    @OnClick({R.id.weix_view, R.id.zhifb_view, R.id.pay_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weix_view:
                // Choosing a method only updates payType and the two ticks; payment starts from
                // pay_tv.
                payType = 0;
                checkWx.setSelected(true);
                checkZfb.setSelected(false);
                break;
            case R.id.zhifb_view:
                payType = 1;
                checkWx.setSelected(false);
                checkZfb.setSelected(true);
                break;
            case R.id.pay_tv:
                // Shown before branching; each branch dismisses it on every outcome.
                LoadDialog.show(mContext);
                if (payType == 1) {
                    aliPay();
                } else {
                    wxPay();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so a late paysucc broadcast no longer
        // finishes this screen.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }
}
