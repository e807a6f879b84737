/*
 * Shows one order and its shipping address, then takes payment through WeChat Pay or Alipay.
 * initData starts the requests: WeChat config when the cached ids are empty, the default address,
 * and the order details. Their callbacks fill the views and fields. Pressing pay first binds
 * address_id to order_id on the server. Then, based on payType, it fetches an Alipay order string
 * or WeChat prepay data and hands it to that SDK. The Alipay result returns through handler, the
 * WeChat path ends on a local "paysucc" broadcast, and address changes arrive through
 * onActivityResult or onNewIntent.
 */
package com.solratra.auction.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.PaySucc;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.mine.AddAddressActivity;
import com.solratra.auction.ui.mine.MineAddressActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.PayResult;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.wxapi.WeiXApp;
import com.bumptech.glide.Glide;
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

public class PayProductActivity extends IBaseActivity {
    @BindView(R.id.quan_img)
    ImageView quanImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.cjj_tv)
    TextView cjjTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.yfze_tv)
    TextView yfzeTv;
    @BindView(R.id.check_wx)
    TextView checkWx;
    @BindView(R.id.check_zfb)
    TextView checkZfb;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.add_tv)
    TextView addTv;
    @BindView(R.id.orderNum_tv)
    TextView orderNumTv;
    @BindView(R.id.pay_tv)
    TextView payTv;
    @BindView(R.id.address_view)
    View addressView;

    /**
     * Signed Alipay order string set by pay() just before doPay(), whose worker thread reads it;
     * it must be assigned before that thread starts.
     */
    private String order_str;
    /**
     * Empty until an address is loaded or picked. The pay button and the address-row click both
     * branch on whether it is non-empty, and orderAddress sends it to the server.
     */
    private String address_id;
    private String order_id;
    /**
     * 0 means WeChat, the default that matches checkWx being preselected, and 1 means Alipay.
     * orderAddress treats any value other than 1 as WeChat.
     */
    private int payType = 0;
    /**
     * Stays null until WeChat ids are known, either already cached in WeiXApp or after getWxConfig
     * succeeds; wx_pay refuses to pay while it is null.
     */
    private IWXAPI iwxapi;
    /**
     * Set only when the default-address reply has code 1; setAddress reads it to choose between
     * showing the address rows and the add prompt.
     */
    private JSONObject addressObj;
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver broadcastReceiver;

    /**
     * Brings the Alipay outcome from doPay's worker thread back to the thread that created this
     * field, so the toast and navigation run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is the only what value doPay sends; any other message is ignored.
            if (1 == msg.what) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                // Only the status string "9000" calls paySucc. Any other value, including a
                // missing one, shows the failure toast and leaves this screen open so the user can
                // try again.
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySucc();
                } else {
                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_product);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity. The filter admits only the local action "paysucc".
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("paysucc");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void initData() {
        setTitle("支付订单");
        // Visual state has to agree with payType, which starts at 0.
        checkWx.setSelected(true);
        order_id = getIntent().getStringExtra("order_id");
        // Reuses ids cached in the WeiXApp statics. Only when either one is empty is the server
        // asked, and iwxapi stays null until that reply arrives.
        if (Utils.noEmpty(WeiXApp.APP_ID) && Utils.noEmpty(WeiXApp.APP_SECRET)) {
            iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), WeiXApp.APP_ID, true);
            iwxapi.registerApp(WeiXApp.APP_ID);
        } else {
            getWxConfig();
        }
        // Only orderDetail's callbacks dismiss this dialog; defaultAdress never touches it.
        LoadDialog.show(mContext);
        defaultAdress();
        orderDetail();
    }

    /**
     * Takes an address delivered by relaunching this activity rather than as a result; the parsing
     * matches onActivityResult. A missing or malformed "address" extra fails to parse and ends in
     * the failure toast.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            try {
                String address = intent.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
                address_id = obj.optString("address_id");
                // address_id has already been overwritten at this point, so an empty id here also
                // makes the pay button refuse until another address is chosen.
                if (Utils.noEmpty(address_id)) {
                    addressView.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);
                    String name = obj.optString("name");
                    nameTv.setText("收件人：" + name);
                    phoneTv.setText(obj.optString("phone"));
                    String address_details = obj.optString("address");
                    addressTv.setText("收货地址：" + address_details);
                } else {
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CustomToast.showToast(mContext, "设置收货地址失败");
            }
        }
    }

    /**
     * Asks for the member's default address. setAddress runs after every outcome (success, other
     * code, parse error or network failure), so the address area always ends in one of its two
     * states.
     */
    private void defaultAdress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        NetHelper.rawPost("api/address/getdefault", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Falls back to the error body so a non-2xx reply still has its code read;
                    // anything other than code 1 leaves addressObj null.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            addressObj = jsonObject.optJSONObject("data");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAddress();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setAddress();
            }
        });
    }

    /**
     * With addressObj present, fills the name, phone and address rows and takes address_id from
     * it; otherwise it only reveals the add prompt.
     */
    private void setAddress() {
        try {
            if (addressObj != null) {
                addressView.setVisibility(View.VISIBLE);
                address_id = addressObj.optString("address_id");
                String name = addressObj.optString("name");
                nameTv.setText("收件人：" + name);
                phoneTv.setText(addressObj.optString("phone"));
                String address_details = addressObj.optString("address");
                addressTv.setText("收货地址：" + address_details);
            } else {
                addTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the order shown on screen and dismisses the initData dialog on every path. Code 1
     * fills the views through setInfo; any other code shows the server's msg.
     */
    private void orderDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        NetHelper.rawPost("api/order/orderDetails", map).enqueue(new Callback<ResponseBody>() {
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
                            // If data is absent, setInfo throws; the catch below then shows the
                            // generic failure toast.
                            setInfo(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取订单详情失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取订单详情失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取订单详情失败");
                }
            }
        });
    }

    /**
     * Fetches the WeChat app id and secret, caches them in WeiXApp so a later instance of this
     * screen skips the request, and registers iwxapi. A missing data object or an empty id or
     * secret leaves iwxapi null. Failures other than a connection error are silent.
     */
    private void getWxConfig() {
        HashMap<String, String> map = new HashMap<>();
        NetHelper.rawPost("api/wx/getwxconfig", map).enqueue(new Callback<ResponseBody>() {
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
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String appId = data.optString("app_id");
                            String app_secret = data.optString("app_secret");
                            if (Utils.noEmpty(appId) && Utils.noEmpty(app_secret)) {
                                WeiXApp.APP_ID = appId;
                                WeiXApp.APP_SECRET = app_secret;
                                iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), appId, true);
                                iwxapi.registerApp(appId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    /**
     * pay_amount fills both the price and the total due. The quantity gets an "x" prefix, so num
     * "2" shows as x2.
     */
    private void setInfo(JSONObject obj) throws Exception {
        orderNumTv.setText("订单编号：" + obj.optString("order_sn"));
        Glide.with(mContext).load(obj.optString("thumb")).into(quanImg);
        titleTv.setText(obj.optString("title"));
        cjjTv.setText(obj.optString("pay_amount"));
        numTv.setText("x" + obj.optString("num"));
        yfzeTv.setText(obj.optString("pay_amount"));
    }

    /**
     * First payment step: attaches address_id to order_id on the server. Only a code 1 reply goes
     * on, to pay() when payType is 1 and to wx_pay() otherwise. On that path the dialog opened
     * here stays up and the next request's callbacks dismiss it; every other outcome dismisses it
     * here.
     */
    private void orderAddress() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        map.put("order_id", order_id);
        NetHelper.rawPost("api/address/orderAddress", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        int code = new JSONObject(result).optInt("code");
                        if (code == 1) {
                            if (payType == 1) {
                                pay();
                            } else {
                                wx_pay();
                            }
                        } else {
                            LoadDialog.dismiss(mContext);
                            CustomToast.showToast(mContext, "支付失败");
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "支付失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(mContext);
                    CustomToast.showToast(mContext, "支付失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "支付失败");
                }
            }
        });
    }

    /**
     * Requests the Alipay order string for order_id. getString, unlike optString, throws when
     * order_str is absent, so that case ends in the failure toast instead of reaching doPay.
     */
    private void pay() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        NetHelper.rawPost("pay/alipay/orderstr", map).enqueue(new Callback<ResponseBody>() {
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
                            JSONObject data = jsonObject.optJSONObject("data");
                            order_str = data.getString("order_str");
                            doPay();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "订单支付失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "订单支付失败");
                }
            }
        });
    }

    /**
     * Needs iwxapi, which is null when the WeChat config never arrived. This is the only request
     * sent with rawGet; the server's prepay data goes straight to doWx_Pay on code 1.
     */
    private void wx_pay() {
        if (iwxapi == null) {
            LoadDialog.dismiss(mContext);
            CustomToast.showToast(mContext, "获取微信信息失败");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("order_id", order_id);
            NetHelper.rawGet("pay/wxpay/orderStr", map).enqueue(new Callback<ResponseBody>() {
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
                                JSONObject data = jsonObject.optJSONObject("data");
                                doWx_Pay(data);
                            } else {
                                CustomToast.showToast(mContext, jsonObject.optString("msg"));
                            }
                        } else {
                            CustomToast.showToast(mContext, "订单支付失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.showToast(mContext, "订单支付失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadDialog.dismiss(mContext);
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "订单支付失败");
                    }
                }
            });
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to handler with what 1 so the outcome is handled back on handler's thread.
     */
    private void doPay() {
        Runnable payRunnable =
                () -> {
                    PayTask alipay = new PayTask(PayProductActivity.this);
                    Map<String, String> result = alipay.payV2(order_str, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies the server's prepay fields into a PayReq, mapping lowercase keys such as prepayid and
     * noncestr onto the SDK fields, and sends it from a new thread. No result comes back here; on
     * this path the screen closes only when the "paysucc" broadcast arrives.
     */
    private void doWx_Pay(final JSONObject pay) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = pay.optString("appid");
                request.partnerId = pay.optString("partnerid");
                request.prepayId = pay.optString("prepayid");
                request.packageValue = pay.optString("package");
                request.nonceStr = pay.optString("noncestr");
                request.timeStamp = pay.optString("timestamp");
                request.sign = pay.optString("sign");
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @OnClick({R.id.weix_view, R.id.zhifb_view, R.id.pay_tv, R.id.add_tv, R.id.address_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tv:
            case R.id.address_view:
                // With an address already chosen, the user goes to the address list; without one,
                // straight to the add form. Both intents carry flag true, this class's name and
                // request code 100; the reply is matched by result code, not request code.
                if (Utils.noEmpty(address_id)) {
                    Intent intent = new Intent(mContext, MineAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.solratra.auction.ui.PayProductActivity");
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.solratra.auction.ui.PayProductActivity");
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.weix_view: //微信
                payType = 0;
                checkWx.setSelected(true);
                checkZfb.setSelected(false);
                break;
            case R.id.zhifb_view:  //支付宝
                payType = 1;
                checkWx.setSelected(false);
                checkZfb.setSelected(true);
                break;
            case R.id.pay_tv:
                // Payment never starts without an address id; orderAddress would otherwise send an
                // empty one.
                if (Utils.noEmpty(address_id)) {
                    orderAddress();
                } else {
                    CustomToast.showToast(mContext, "请添加收货地址");
                }
                break;
        }
    }

    /**
     * Only result code 50 is handled, whatever the request code. The "address" JSON is parsed as
     * in onNewIntent, and a parse failure shows the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 50) {
            if (data != null) {
                try {
                    String address = data.getStringExtra("address");
                    JSONObject obj = new JSONObject(address);
                    address_id = obj.optString("address_id");
                    if (Utils.noEmpty(address_id)) {
                        addressView.setVisibility(View.VISIBLE);
                        addTv.setVisibility(View.GONE);
                        String name = obj.optString("name");
                        nameTv.setText("收件人：" + name);
                        phoneTv.setText(obj.optString("phone"));
                        String address_details = obj.optString("address");
                        addressTv.setText("收货地址：" + address_details);
                    } else {
                        addTv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    CustomToast.showToast(mContext, "设置收货地址失败");
                }
            }
        }
    }

    /**
     * Opens the success screen and posts a PaySucc event carrying the "position" extra this screen
     * was started with (-1 when absent), then closes this screen.
     */
    private void paySucc() {
        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(mContext, PaySuccActivity.class));
        org.greenrobot.eventbus.EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver gets no broadcasts after this.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * On "paysucc", posts the same PaySucc event as paySucc and finishes, but it shows no toast
     * and opens no success screen.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("paysucc".equals(action)) {
                // getIntent() is the activity's launch intent, not the broadcast, so position
                // comes from whoever opened this screen.
                org.greenrobot.eventbus.EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position", -1)));
                finish();
            }
        }
    }
}
