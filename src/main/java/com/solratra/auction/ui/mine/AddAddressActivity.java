/*
 * Creates a new shipping address or edits an existing one, then posts it to the server. initData
 * reads the intent extras. An address_id puts the screen in edit mode and calls getFind, which
 * loads the stored record and fills the fields through setAddress; getCity then resolves the
 * region text on a worker thread, and the handler writes it back on the main thread. The region
 * picker callback sets the same three codes directly. On save, verifyInput copies the fields into
 * member strings and addAddress posts them; every request is kept in callList so onDestroy can
 * cancel it.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.selectaddress.manager.AddressManager;
import com.solratra.auction.widget.selectaddress.views.SelectAddressPop;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 添加、编辑收货地址界面
 */
public class AddAddressActivity extends IBaseActivity {

    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    /**
     * A TextView rather than an input, because its text only ever comes from the picker callback
     * or the handler.
     */
    @BindView(R.id.area_edit)
    TextView areaEdit;
    @BindView(R.id.street_edit)
    EditText streetEdit;
    /**
     * Its selected state is the default-address toggle; verifyInput turns it into defaultAddr.
     */
    @BindView(R.id.set_normal)
    LinearLayout setNormal;
    @BindView(R.id.save_tv)
    TextView saveTv;

    private SelectAddressPop pop;
    private String name;
    private String phone;
    private String street;
    /**
     * 1 when the toggle is selected, otherwise 0, sent as the "default" field.
     */
    private int defaultAddr;
    /**
     * Non-empty means edit mode: it triggers getFind and is added to the save request; empty or
     * null means a new address.
     */
    private String address_id;
    /**
     * Every request this screen enqueues, so onDestroy can cancel any still pending.
     */
    private List<Call> callList;
    /**
     * The three region codes are set by the picker or by setAddress, and verifyInput rejects the
     * save unless all three are non-empty.
     */
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    /**
     * When true the button reads "save and use", and a successful save calls backPay instead of
     * setResult.
     */
    private boolean flag;
    /**
     * Fully qualified name of the activity backPay starts; it is only read when flag is true.
     */
    private String className;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        pop = new SelectAddressPop();
        // The picker hands back the three codes; they are stored first so a later save sends
        // exactly what the text shows.
        pop.setSelectAddresFinish((pCode, cCode, aCode) -> {
            provinceCode = pCode;
            cityCode = cCode;
            areaCode = aCode;
            String addr = AddressManager.newInstance().getAddress(pCode, cCode, aCode);
            areaEdit.setText(addr);
        });
    }

    @Override
    public void initData() {
        // Capacity 2 fits getFind plus one save; the list simply grows if save is tapped again.
        callList = new ArrayList<>(2);
        address_id = getIntent().getStringExtra("address_id");
        className = getIntent().getStringExtra("className");
        flag = getIntent().getBooleanExtra("flag", false);
        if (flag) {
            saveTv.setText("保存并使用");
        }
        if (Utils.noEmpty(address_id)) {
            setTitle("编辑收货地址");
            getFind();
        } else {
            setTitle("新增收货地址");
        }
    }

    /**
     * 获取收货地址详情
     */
    private void getFind() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", address_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/getFind", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Falls back to the error body so a non-2xx reply that still carries JSON
                    // shows the server's msg.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success; optInt yields 0 when the key is absent,
                        // so a reply without a code is shown as a failure.
                        if (jsonObject.optInt("code") == 1) {
                            setAddress(jsonObject.optJSONObject("data"));
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "获取收货地址失败");
                    }
                } catch (Exception e) {
                    LoadDialog.dismiss(mContext);
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取收货地址失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取收货地址失败");
                }
            }
        });
    }

    /**
     * 保存收货地址
     */
    private void addAddress() {
        LoadDialog.show(mContext);
        // Raw map because "default" is an int while the other values are strings.
        HashMap map = new HashMap();
        // Only sent in edit mode; a new address omits the key entirely.
        if (Utils.noEmpty(address_id)) {
            map.put("address_id", address_id);
        }
        map.put("member_id", User.getMemberId());
        map.put("name", name);
        map.put("phone", phone);
        map.put("province", provinceCode);
        map.put("city", cityCode);
        map.put("county", areaCode);
        map.put("address", street);
        map.put("default", defaultAddr);
        Call<ResponseBody> call = NetHelper.rawPost("api/address/addAddress", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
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
                            // The server's "data" string is passed on as the address id for the
                            // calling screen.
                            if (flag) {
                                backPay(jsonObject.optString("data"));
                            } else {
                                // The caller receives result code 50 in onActivityResult.
                                setResult(50);
                                CustomToast.showToast(mContext, "保存成功");
                                finish();
                            }
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "保存失败");
                    }
                } catch (Exception e) {
                    LoadDialog.dismiss(mContext);
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "保存失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "保存失败");
                }
            }
        });
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. The message content is ignored; it reads the current codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String addr = AddressManager.newInstance().getAddress(provinceCode, cityCode, areaCode);
            areaEdit.setText(addr);
        }
    };

    /**
     * 设置数据
     */
    private void setAddress(JSONObject address) {
        // Codes are assigned before getCity because its worker thread reads these fields.
        provinceCode = address.optString("province");
        cityCode = address.optString("city");
        areaCode = address.optString("county");
        getCity();
        name = address.optString("name");
        nameEdit.setText(name);
        // Puts the cursor at the end. optString returns an empty string for a missing key, so
        // length() gets a string even then.
        nameEdit.setSelection(name.length());
        phone = address.optString("phone");
        phoneEdit.setText(phone);
        phoneEdit.setSelection(phone.length());
        street = address.optString("address");
        streetEdit.setText(street);
        streetEdit.setSelection(street.length());
        defaultAddr = address.optInt("default");
        // Any value other than 1, including a missing key (0), shows the address as not default.
        if (defaultAddr == 1) {
            setNormal.setSelected(true);
        } else {
            setNormal.setSelected(false);
        }
    }

    /**
     * 获取地址
     */
    private void getCity() {
        // pop.setAddress runs off the main thread. If it throws, the error is only logged and no
        // message is sent, so the area text stays as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pop.setAddress(provinceCode, cityCode, areaCode);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @OnClick({R.id.area_edit, R.id.set_normal, R.id.save_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.area_edit:
                pop.show(getFragmentManager(), "address");
                break;
            case R.id.set_normal:
                // Toggles locally only; the value is read at save time.
                setNormal.setSelected(!setNormal.isSelected());
                break;
            case R.id.save_tv:
                if (verifyInput()) {
                    addAddress();
                }
                break;
        }
    }

    /**
     * 校验输入数据
     */
    private boolean verifyInput() {
        boolean valid = false;
        name = nameEdit.getText().toString().trim();
        if (!Utils.noEmpty(name)) {
            CustomToast.showToast(mContext, "请填写收货人姓名");
            return valid;
        }
        phone = phoneEdit.getText().toString().trim();
        if (!Utils.noEmpty(phone)) {
            CustomToast.showToast(mContext, "请填写收货人联系方式");
            return valid;
        }
        street = streetEdit.getText().toString().trim();
        if (!Utils.noEmpty(street)) {
            CustomToast.showToast(mContext, "请填写街道，楼牌号等");
            return valid;
        }
        // Reset on every save so an earlier selection cannot carry over.
        defaultAddr = 0;
        if (setNormal.isSelected()) {
            defaultAddr = 1;
        }
        // The region is checked last, so the text field prompts appear first; any one missing code
        // blocks the save.
        if (!Utils.noEmpty(provinceCode) || !Utils.noEmpty(cityCode) || !Utils.noEmpty(areaCode)) {
            CustomToast.showToast(mContext, "请选择地区");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 返回收货地址给调用界面
     */
    private void backPay(String address_id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("address_id", address_id);
            obj.put("name", name);
            obj.put("phone", phone);
            // The displayed region text and the street are joined directly, with no separator.
            obj.put("address", areaEdit.getText() + street);
            Intent intent = new Intent();
            // CLEAR_TOP with SINGLE_TOP: if the target is already in the task, the activities
            // above it are closed and the existing instance gets the intent in onNewIntent instead
            // of being recreated.
            intent.setClassName(this, className);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("address", obj.toString());
            startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request this screen started, whether or not it has finished.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
