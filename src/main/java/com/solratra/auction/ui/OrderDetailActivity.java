/*
 * Shows one order's details from the server and lets the user confirm receipt. The order id
 * arrives as the "order_id" intent extra and is kept in orderId, which both the detail request and
 * the confirm request send. orderDetail posts the id. A reply with code 1 is handed to setInfo,
 * which fills the bound views, and any other outcome shows a toast. Tapping the confirm view posts
 * the same id to the confirm endpoint. On success it returns the caller's list position with
 * result code 60 and finishes.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.widget.LoadDialog;
import com.bumptech.glide.Glide;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends IBaseActivity {
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.img_view)
    ImageView imgView;
    @BindView(R.id.product_tv)
    TextView productTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.all_price)
    TextView allPrice;
    @BindView(R.id.pay_tv)
    TextView payTv;
    @BindView(R.id.kuaid_tv)
    TextView kuaidTv;
    @BindView(R.id.kdnum_tv)
    TextView kdnumTv;
    @BindView(R.id.order_sn)
    TextView orderSn;
    @BindView(R.id.status)
    TextView status;
    /**
     * Set in initData from the launching intent. It is null if the extra is absent, and that null
     * is put into both request maps unchanged.
     */
    private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Binding must follow setContentView, because the annotated fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        setTitle("订单详情");
        // orderId has to be set before orderDetail runs, since the request map is built from it.
        orderId = getIntent().getStringExtra("order_id");
        orderDetail();
    }

    /**
     * The request is asynchronous and nothing is returned here. The views stay empty until a
     * successful reply reaches setInfo.
     */
    private void orderDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        NetHelper.rawPost("api/order/orderDetails", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // A non-2xx reply leaves body() null, so its error body is parsed the same
                    // way. This lets a JSON msg in that body reach the toast.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        // string() consumes the response body, so it is read exactly once here.
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success. optInt reads a missing code as 0, so such
                        // a reply falls to the msg toast.
                        if (jsonObject.optInt("code") == 1) {
                            //成功
                            setInfo(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取订单详情失败");
                    }
                } catch (Exception e) {
                    // Malformed JSON, a failed read, or a null "data" object thrown on inside
                    // setInfo all end here with the generic failure toast.
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取订单详情失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // Only a ConnectException gets the network message. Timeouts and every other
                // failure show the generic one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取订单详情失败");
                }
            }
        });
    }

    /**
     * Every field is read with optString, so a missing key shows an empty value after its label
     * instead of failing. A null jsonObject throws on the first line, and the caller's catch
     * handles it.
     */
    private void setInfo(JSONObject jsonObject) throws Exception {
        String name = jsonObject.optString("name");
        nameTv.setText("收件人：" + name);
        phoneTv.setText(jsonObject.optString("phone"));
        addressTv.setText("收货地址：" + jsonObject.optString("address_details"));
        orderSn.setText("订单编号：" + jsonObject.optString("order_sn"));
        // Glide loads the thumb URL asynchronously into imgView, so the image may appear after the
        // text.
        Glide.with(mContext).load(jsonObject.optString("thumb")).into(imgView);
        productTv.setText(jsonObject.optString("title"));
        priceTv.setText("￥" + jsonObject.optString("price"));
        numTv.setText("X" + jsonObject.optString("num"));
        allPrice.setText("￥" + jsonObject.optString("pay_amount"));
        payTv.setText(jsonObject.optString("pay_type"));
        // optInt reads a missing process as 0, which shows the first status. Any value other than
        // 0, 1 or 2, negatives included, falls to the last branch.
        int process = jsonObject.optInt("process");
        if (process == 0) {
            status.setText("未发货");
        } else if (1 == process) {
            status.setText("已发货");
        } else if (2 == process) {
            status.setText("已完成");
        } else {
            status.setText("已取消");
        }
        kuaidTv.setText("快递公司：" + jsonObject.optString("courier_name"));
        kdnumTv.setText("出单编号：" + jsonObject.optString("courier_number"));
    }

    /**
     * Only confirm_tv is bound, so the switch has a single case.
     */
    @OnClick(R.id.confirm_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_tv:
                confirmOrder();
                break;
        }
    }

    /**
     * Shows the load dialog before posting, and every path in both callbacks dismisses it again.
     */
    private void confirmOrder() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        NetHelper.rawPost("api/order/confirmOrder", map).enqueue(new Callback<ResponseBody>() {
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
                            //成功
                            CustomToast.showToast(mContext, "收货成功");
                            Intent intent = new Intent();
                            // Echoes the "position" extra the caller supplied, or -1 when none was
                            // given, so the caller gets back the value it passed in.
                            intent.putExtra("position", getIntent().getIntExtra("position", -1));
                            // setResult must come before finish for the caller to receive it.
                            setResult(60, intent);
                            finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "收货失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "收货失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "收货失败");
                }
            }
        });
    }
}
