/*
 * Shows one points-shop order and pays for it with points once a shipping address is attached.
 * initData reads the order id and calls payOrder, which loads the order details and hands them to
 * setOrderInfo to fill the views. The shared field address_id comes from the order itself, from a
 * picker result in onActivityResult, or from onNewIntent. The pay button requires a non-empty
 * address_id, then runs orderAddress, whose success starts scorePay; a successful scorePay opens
 * PaySuccActivity, posts a PaySucc event and closes. Every request is kept in callList and
 * cancelled in onDestroy.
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
import com.solratra.auction.ui.mine.AddAddressActivity;
import com.solratra.auction.ui.mine.MineAddressActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.bumptech.glide.Glide;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 地址：com.solratra.auction.ui
 * 功能：积分商城订单支付页面
 */
public class IntegralShopPayActivity extends IBaseActivity {
    @BindView(R.id.img_view)
    ImageView imgView;
    @BindView(R.id.product_tv)
    TextView productTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.address_view)
    View addressView;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.jf_tv)
    TextView jfTv;
    @BindView(R.id.jifen_tv)
    TextView jifenTv;
    @BindView(R.id.pay_tv)
    TextView payTv;
    @BindView(R.id.add_tv)
    TextView addTv;

    /**
     * Selected shipping address id; empty means none. It decides whether payment may start and
     * whether the address list or the add-address screen opens, and it is overwritten by
     * setOrderInfo, onActivityResult and onNewIntent.
     */
    private String address_id;
    /**
     * Holds every request this screen starts so onDestroy can cancel them; created in initData
     * before the first request is added.
     */
    private List<Call> callList;
    /**
     * Sent as order_id to all three endpoints; getStringExtra returns null when the "orderId"
     * extra is absent, and that null then goes into each request map.
     */
    private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_shop);
    }

    @Override
    public void initData() {
        setTitle("支付订单");

        callList = new ArrayList<>();

        orderId = getIntent().getStringExtra("orderId");
        payOrder();
    }

    /**
     * 接收新Intent中的收货地址数据
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Expects the "address" extra to hold a JSON object with address_id, name, phone and
        // address; malformed JSON throws JSONException, which the catch below turns into a toast.
        if(intent != null){
            try {
                String address = intent.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
                address_id = obj.optString("address_id");

                // A non-empty id shows the address block and hides the add button; an empty id
                // shows the add button but leaves addressView as it was, and payment stays blocked
                // because address_id is now empty.
                if(Utils.noEmpty(address_id)){
                    addressView.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);

                    String name = obj.optString("name");
                    nameTv.setText("收件人："+ name);
                    phoneTv.setText(obj.optString("phone"));
                    String address_details = obj.optString("address");
                    addressTv.setText("收货地址："+address_details);
                }else{
                    addTv.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                CustomToast.showToast(mContext,"设置收货地址失败");
            }
        }
    }

    /**
     * 获取支付订单
     */
    private void payOrder() {
        // The loading dialog opened here is dismissed on every callback path below.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        Call<ResponseBody> call = NetHelper.rawPost("api/order/orderDetails", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Non-2xx responses carry their JSON in errorBody, so falling back to it lets
                    // the server's "msg" still be parsed and shown.
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 1 means success; the pay button only becomes visible here, so
                        // payment cannot start before the order details have loaded.
                        if (jsonObject.optInt("code") == 1) {
                            payTv.setVisibility(View.VISIBLE);

                            // If "data" is missing, optJSONObject returns null and setOrderInfo
                            // throws a NullPointerException, which lands in the catch below as
                            // "获取支付订单失败".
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
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                // ConnectException separates an unreachable server from other failures so the two
                // get different messages.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取支付订单失败");
                }
            }
        });
    }

    //兑换支付
    private void scorePay(){
        // Opens no loading dialog of its own: it runs only after orderAddress succeeds, which
        // leaves its dialog showing, and every callback path here dismisses it.
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // Member id and token come from the stored User session.
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        Call<ResponseBody> call = NetHelper.rawPost("pay/scorepay", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            Intent intent = new Intent(mContext,PaySuccActivity.class);
                            intent.putExtra("order_id",orderId);
                            startActivity(intent);

                            // The event carries the launching Intent's "position" extra, or -1
                            // when that extra is absent.
                            EventBus.getDefault().post(new PaySucc(getIntent().getIntExtra("position",-1)));
                            // Finishing after starting PaySuccActivity removes this payment screen
                            // from the back stack.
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
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "兑换失败");
                }
            }
        });
    }

    /**
     * 添加收货地址
     */
    private void orderAddress() {
        // This dialog stays open through scorePay on success; only the failure paths below dismiss
        // it.
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        map.put("order_id", orderId);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/orderAddress", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // Binding the address to the order must succeed before the points
                            // payment runs, so the payment is chained here instead of being
                            // started from the click.
                            scorePay();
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
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "支付失败");
                }
            }
        });
    }

    /**
     * 数据赋值
     * @param obj
     * @throws Exception
     */
    private void setOrderInfo(JSONObject obj) throws Exception{
        // optString returns "" for missing keys, so a missing score shows just the "积分" suffix in
        // all three views.
        Glide.with(mContext).load(obj.optString("thumb")).into(imgView);
        productTv.setText(obj.optString("title"));
        priceTv.setText(obj.optString("score")+"积分");
        jfTv.setText(obj.optString("score")+"积分");
        jifenTv.setText(obj.optString("score")+"积分");
        // Replaces any earlier choice with the address already stored on the order; an empty value
        // switches the screen to the add-address button.
        address_id = obj.optString("address_id");
        if(Utils.noEmpty(address_id)){
            addressView.setVisibility(View.VISIBLE);
            String name = obj.optString("name");
            nameTv.setText("收件人："+ name);
            phoneTv.setText(obj.optString("phone"));
            // The order details use the key "address_details", while picker results in
            // onActivityResult and onNewIntent read "address".
            String address_details = obj.optString("address_details");
            addressTv.setText("收货地址："+address_details);
        }else{
            addTv.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.add_tv, R.id.address_view, R.id.pay_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tv:
            case R.id.address_view:
                // With an address already chosen, opens the address list so it can be changed;
                // with none, goes straight to adding one. Both pass flag=true and this class name
                // and use request code 100.
                if (Utils.noEmpty(address_id)) {
                    Intent intent = new Intent(mContext, MineAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", IntegralShopPayActivity.class.getName());
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", IntegralShopPayActivity.class.getName());
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.pay_tv:
                // Payment is only attempted with an address id; otherwise the user is asked to add
                // one.
                if (Utils.noEmpty(address_id)) {
                    orderAddress();
                } else {
                    CustomToast.showToast(mContext, "请添加收货地址");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 50 with data is handled, and requestCode is not checked, so any child
        // screen returning 50 and an "address" extra updates the address.
        if(resultCode == 50 && data != null){
            try {
                String address = data.getStringExtra("address");
                JSONObject obj = new JSONObject(address);
                address_id = obj.optString("address_id");

                if(Utils.noEmpty(address_id)){
                    addressView.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);

                    String name = obj.optString("name");
                    nameTv.setText("收件人："+ name);
                    phoneTv.setText(obj.optString("phone"));
                    String address_details = obj.optString("address");
                    addressTv.setText("收货地址："+address_details);
                }else{
                    addTv.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                CustomToast.showToast(mContext,"设置收货地址失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request this screen started; the list is never pruned, so finished calls
        // are included, and cancelling those has no effect.
        for (Call call : callList) {
            if (call != null) call.cancel();
        }
        super.onDestroy();
    }
}
