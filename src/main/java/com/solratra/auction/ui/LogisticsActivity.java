/*
 * Shows the courier tracking details for one order and, while the order is still unshipped, lets
 * the user choose its delivery address. initData reads the order id and calls courier(), which
 * fills the tracking views and hands the response to setAddress. If that data lacks a complete
 * address and the order is unshipped, defaultAdress fetches the member's default address for
 * setDefaultAddress to display. Tapping the address opens a picker; the chosen address comes back
 * through onActivityResult or onNewIntent, is shown, and orderAddress binds it to the order. Every
 * request is kept in callList so onDestroy can cancel it, and address_id is the state all these
 * paths share.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 物流信息
 */
public class LogisticsActivity extends IBaseActivity {

    @BindView(R.id.order_tv)
    TextView orderTv;
    @BindView(R.id.company_tv)
    TextView companyTv;
    @BindView(R.id.status_text)
    TextView statusTv;
    @BindView(R.id.img_v)
    ImageView imgV;
    @BindView(R.id.address_view)
    RelativeLayout addressView;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.add_tv)
    TextView addTv;

    @BindView(R.id.more_img)
    ImageView moreImg;


    /**
     * Order id from the launching intent's "order_id" extra; it is sent unchanged, even if null,
     * to the courier and orderAddress requests.
     */
    private String order_id;
    /**
     * Last default address returned by api/address/getdefault; it stays null until a reply with
     * code 1 carries a data object.
     */
    private JSONObject addressObj;
    /**
     * Id of the address currently shown. When it is non-empty a tap opens the address list; when
     * it is empty a tap opens the add-address screen. orderAddress sends it to the server.
     */
    private String address_id;

    /**
     * Created in initData, so onDestroy depends on initData having run first.
     */
    private List<Call> callList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);

    }

    @Override
    public void initData() {
        setTitle("物流信息");
        callList = new ArrayList<>();
        order_id = getIntent().getStringExtra("order_id");
        // Starts the only request this screen makes on its own; every other request follows from
        // its reply or from user action.
        courier();
    }

    private void courier() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/order/courier", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is dismissed before parsing, so it also closes when parsing later
                    // throws.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Falling back to errorBody lets a non-2xx reply that still carries JSON reach
                    // the code and msg checks below.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        // string() reads and closes the whole body, so the body can be consumed
                        // only once.
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success. A missing code reads as 0 and shows the
                        // server's msg, which is empty if absent.
                        if (jsonObject.optInt("code") == 1) {
                            // If data is absent, the next line throws a NullPointerException,
                            // which the catch below turns into the generic failure toast.
                            JSONObject data = jsonObject.optJSONObject("data");

                            String courier_number = data.optString("courier_number");

                            String courier_name = data.optString("courier_name");

                            String process = data.optString("process");
                            orderTv.setText(courier_number);
                            companyTv.setText(courier_name);
                            statusTv.setText("" + process);

                            String thumb = data.optString("thumb");
                            String img_url = data.optString("img_url");
                            Glide.with(mContext).load(Utils.getImgUrl(img_url, thumb)).into(imgV);

                            // process goes along so that setAddress can decide whether the address
                            // may still be edited.
                            setAddress(data, process);
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取物流信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取物流信息失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取物流信息失败");
                }
            }
        });
    }

    /**
     * Takes the address stored on the order from the add_* keys. The default-address fallback runs
     * only for an unshipped order whose address is incomplete or unreadable.
     */
    private void setAddress(JSONObject data,String process) {
        if (data != null) {
            try {
                String add_name = data.optString("add_name");

                String add_phone = data.optString("add_phone");

                String add_information = data.optString("add_information");
                address_id = data.optString("add_id");

                // Any process other than 未发货, including an empty one, disables the address row and
                // hides the more arrow, leaving the order's address read-only.
                if (!"未发货".equals(process)){
                    addressView.setEnabled(false);
                    addressTv.setEnabled(false);
                    moreImg.setVisibility(View.GONE);
                }
                // All three fields must be non-empty before the row is shown. For example, a name
                // and phone with an empty add_information fall through to the default-address
                // lookup when unshipped.
                if (Utils.noEmpty(add_name) && Utils.noEmpty(add_phone) && Utils.noEmpty(add_information)) {
                    addressView.setVisibility(View.VISIBLE);
                    nameTv.setText("收件人：" + add_name);
                    phoneTv.setText(add_phone);
                    addressTv.setText("收件地址：" + add_information);
                } else {
                    if ("未发货".equals(process)){
                        defaultAdress();
                    }
                }
            } catch (Exception e) {
                if ("未发货".equals(process)){
                    defaultAdress();
                }
            }
        }
    }


    /**
     * Unlike courier and orderAddress, this request dismisses no dialog and shows no toast. It
     * always ends in setDefaultAddress, whatever the outcome.
     */
    private void defaultAdress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        Call<ResponseBody> call = NetHelper.rawPost("api/address/getdefault", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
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
                        if (jsonObject.optInt("code") == 1) {
                            // A reply with any other code leaves the field as it was, so
                            // setDefaultAddress receives the earlier value, which is null on first
                            // use.
                            addressObj = jsonObject.optJSONObject("data");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so a parse failure still updates the view using
                // whatever addressObj already holds.
                setDefaultAddress(addressObj);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                setDefaultAddress(addressObj);
            }
        });
    }

    /**
     * Binds address_id to order_id on the server and reports the outcome only by toast; the
     * displayed address has already been changed by the caller.
     */
    private void orderAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        map.put("order_id", order_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/orderAddress", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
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
                        // Success again means code 1. Any other code, a missing body or a parse
                        // error all give the same failure toast.
                        if (jsonObject.optInt("code") == 1) {
                            CustomToast.showToast(mContext, "设置收货地址成功");
                        } else {
                            CustomToast.showToast(mContext, "设置收货地址失败");
                        }
                    } else {
                        CustomToast.showToast(mContext, "设置收货地址失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "设置收货地址失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "设置收货地址失败");
                }
            }
        });
    }

    /**
     * Shows the default address only when name, phone and address are all non-empty. In every
     * other case, including null input or an exception, it just makes addTv visible.
     */
    private void setDefaultAddress(JSONObject addressObj) {
        if (addressObj == null) {
            if (addTv != null) {
                addTv.setVisibility(View.VISIBLE);
            }

        } else {
            try {
                String add_name = addressObj.optString("name");
                String add_phone = addressObj.optString("phone");
                String add_information = addressObj.optString("address");
                if (Utils.noEmpty(add_name) && Utils.noEmpty(add_phone) && Utils.noEmpty(add_information)) {
                    addressView.setVisibility(View.VISIBLE);
                    nameTv.setText("收件人：" + add_name);
                    phoneTv.setText(add_phone);
                    addressTv.setText("收件地址：" + add_information);
                    // Adopting the default's id means the next tap opens the address list instead
                    // of the add screen. It reads the field, which is the same object every caller
                    // in this class passes in.
                    address_id = this.addressObj.optString("address_id");
                } else {
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                addTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({R.id.add_tv, R.id.address_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tv:
            case R.id.address_view:
                // Both views share this handler. Each branch passes flag true and this class name,
                // and uses request code 100, which onActivityResult does not check.
                if (Utils.noEmpty(address_id)) {
                    Intent intent = new Intent(mContext, MineAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.solratra.auction.ui.LogisticsActivity");
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("className", "com.solratra.auction.ui.LogisticsActivity");
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    /**
     * A chosen address may also come back as a new intent. It is handled exactly like the result
     * in onActivityResult: a JSON string under the "address" extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            try {
                String address = intent.getStringExtra("address");
                // A malformed address extra throws here and ends in the failure toast without
                // changing address_id.
                JSONObject obj = new JSONObject(address);
                address_id = obj.optString("address_id");
                // An empty address_id leaves the old row as it is and shows the add link instead.
                if (Utils.noEmpty(address_id)) {
                    addressView.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.GONE);
                    String name = obj.optString("name");
                    nameTv.setText("收件人：" + name);
                    phoneTv.setText(obj.optString("phone"));
                    String address_details = obj.optString("address");
                    addressTv.setText("收货地址：" + address_details);
                    // Binds the new address to the order straight away; the server call comes
                    // after the display update.
                    orderAddress();
                } else {
                    addTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CustomToast.showToast(mContext, "设置收货地址失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 50 is handled, whatever the request code was; any other result leaves
        // the screen unchanged.
        if (resultCode == 50) {
            if (data != null) {
                try {
                    String address = data.getStringExtra("address");
                    JSONObject obj = new JSONObject(address);
                    // address_id is overwritten before the emptiness check, so an address JSON
                    // with no id clears the current id.
                    address_id = obj.optString("address_id");
                    if (Utils.noEmpty(address_id)) {
                        addressView.setVisibility(View.VISIBLE);
                        addTv.setVisibility(View.GONE);
                        String name = obj.optString("name");
                        nameTv.setText("收件人：" + name);
                        phoneTv.setText(obj.optString("phone"));
                        String address_details = obj.optString("address");
                        addressTv.setText("收货地址：" + address_details);
                        orderAddress();
                    } else {
                        addTv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    CustomToast.showToast(mContext, "设置收货地址失败");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request this screen started, whether finished or not, before the activity
        // is torn down.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
