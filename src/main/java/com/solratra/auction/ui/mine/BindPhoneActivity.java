/*
 * Links a WeChat login to a phone account. initData reads the "wxinfo" JSON extra, and setWxInfo
 * copies its fields into members; focus listeners mark the row of whichever field has focus.
 * Tapping login runs verifyInput and then doBind, which posts the phone, the password and the
 * WeChat fields. On code 1 it marks the user as logged in, stores the returned data, closes
 * LoginActivity and finishes.
 */
package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.LoginActivity;
import com.solratra.auction.utils.ActivityManager;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.ClearEditText;
import com.solratra.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 微信登录绑定手机号
 */

public class BindPhoneActivity extends IBaseActivity {

    @BindView(R.id.phone_parent)
    LinearLayout phoneParent;

    @BindView(R.id.pass_parent)
    LinearLayout passParent;

    @BindView(R.id.edit_phone)
    ClearEditText editPhone;

    @BindView(R.id.edit_pass)
    ClearEditText editPass;

    /**
     * Raw JSON string from the intent, parsed once by setWxInfo.
     */
    private String wxInfo;
    private String phone;
    private String pass;
    //微信info属性
    private String nickname;
    private String sex;
    /**
     * openid and unionid must both be non-empty, or verifyInput refuses to bind.
     */
    private String openid;
    private String unionid;
    private String headimgurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteStatus = false;
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    public void initData() {
        setTitle("微信登录绑定手机");
        wxInfo = getIntent().getStringExtra("wxinfo");
        // The parent row's selected state follows the field's focus, so the row can be drawn as
        // active; hasFocus is whether the field gained focus.
        editPhone.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                phoneParent.setSelected(true);
            } else {
                phoneParent.setSelected(false);
            }
        });

        editPass.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                passParent.setSelected(true);
            } else {
                passParent.setSelected(false);
            }
        });
        setWxInfo();
    }

    /**
     * 设置微信获取信息
     */
    private void setWxInfo() {
        // If wxinfo is missing or not valid JSON, the exception is swallowed and every field stays
        // null; verifyInput then fails with "bind failed".
        try {
            JSONObject info = new JSONObject(wxInfo);
            nickname = info.optString("nickname");
            sex = info.optString("sex");
            openid = info.optString("openid");
            unionid = info.optString("unionid");
            headimgurl = info.optString("headimgurl");
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.login_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_tv:
                if (verifyInput()) {
                    doBind();
                }
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown; phone and pass are still read each
     * time.
     */
    private boolean verifyInput() {
        boolean valid = false;
        phone = editPhone.getText().toString().trim();
        pass = editPass.getText().toString().trim();
        if (!Utils.noEmpty(phone)) {
            CustomToast.showToast(mContext, "请输入手机号");
        } else if (!Utils.noEmpty(pass)) {
            CustomToast.showToast(mContext, "请输入密码");
        } else if (!Utils.noEmpty(openid)) {
            CustomToast.showToast(mContext, "绑定失败");
        } else if (!Utils.noEmpty(unionid)) {
            CustomToast.showToast(mContext, "绑定失败");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 绑定
     */
    private void doBind() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", pass);
        map.put("nickname", nickname);
        map.put("openid", openid);
        map.put("headimgurl", headimgurl);
        map.put("unionid", unionid);
        map.put("sex", sex);
        NetHelper.rawPost("api/wx/bindwx", map).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Falls back to the error body so a server msg in a non-2xx reply is still
                    // shown.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 is success; any other code, including a missing one (0),
                        // shows the server's msg.
                        if (code == 1) {
                            // The login flag and user data are stored before the screens close.
                            User.setLogin(true);
                            User.setUser(jsonObject.optJSONObject("data"));
                            // The login screen is closed too, so finishing this one does not
                            // return to it.
                            ActivityManager.finishActivity(LoginActivity.class);
                            CustomToast.showToast(mContext, "绑定成功");
                            finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "绑定失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "绑定失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A ConnectException gets its own network message; every other failure shows the
                // generic bind failure.
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "绑定失败");
                }
            }
        });
    }
}
