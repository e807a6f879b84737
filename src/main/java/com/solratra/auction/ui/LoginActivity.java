/*
 * Signs the user in with a phone number and password, or starts a WeChat authorization request.
 * initData builds the WeChat API from the static WeiXApp credentials when both are set, otherwise
 * getWxConfig fetches them from the server and stores them back into WeiXApp. Password login
 * starts from the login button after the inputs are checked, or from onNewIntent when both "phone"
 * and "pass" extras arrive, and both paths end in login. A successful login stores the user, sets
 * result code 50 and closes the screen. The login and config requests are cancelled in onDestroy.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.ClearEditText;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.wxapi.WeiXApp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 地址：com.solratra.auction.ui
 * 功能：登录页面
 */
public class LoginActivity extends IBaseActivity {
    @BindView(R.id.edit_phone)
    ClearEditText editPhone;
    @BindView(R.id.edit_pass)
    ClearEditText editPass;
    @BindView(R.id.phone_parent)
    LinearLayout phoneParent;
    @BindView(R.id.pass_parent)
    LinearLayout passParent;

    /**
     * Values that login() sends; filled from the trimmed text fields on a button press or from the
     * untrimmed Intent extras in onNewIntent.
     */
    private String phone;
    private String pass;

    /**
     * Stays null until WeChat credentials are available, and the WeChat button checks for that.
     */
    private IWXAPI api;//微信api
    /**
     * Replaced on each login attempt, so onDestroy cancels only the most recent one.
     */
    private Call call;//登录接口
    private Call configCall;//微信配置接口

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the base class field already holds this value when the base
        // onCreate runs.
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    /**
     * 接收新Intent中的账号密码并自动登录
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        phone = intent.getStringExtra("phone");
        pass = intent.getStringExtra("pass");

        // Both extras must be non-empty to trigger an automatic login. Moving the cursor to the
        // end of each field keeps the caret after the filled-in text.
        if(Utils.noEmpty(phone) && Utils.noEmpty(pass)){
            editPhone.setText(phone);
            editPass.setText(pass);

            editPhone.setSelection(phone.length());
            editPass.setSelection(pass.length());

            login();
        }
    }

    @Override
    public void initData() {
        setTitle("登录");
        setActionMoreContent("注册");

        // Credentials already held in WeiXApp, for example from an earlier getWxConfig on another
        // screen instance, skip the network fetch.
        if(Utils.noEmpty(WeiXApp.APP_ID) && Utils.noEmpty(WeiXApp.APP_SECRET)){
            api = WXAPIFactory.createWXAPI(getApplicationContext(), WeiXApp.APP_ID, true);
            api.registerApp(WeiXApp.APP_ID);
        }else{
            getWxConfig();
        }

        // Mirrors each field's focus onto its parent layout's selected state; both listeners do
        // the same for their own field.
        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    phoneParent.setSelected(true);
                }else{
                    phoneParent.setSelected(false);
                }
            }
        });

        editPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    passParent.setSelected(true);
                }else{
                    passParent.setSelected(false);
                }
            }
        });
    }

    @OnClick({R.id.login_tv,R.id.forget_tv,R.id.weixin_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_tv://登录按钮
                phone = editPhone.getText().toString().trim();
                pass = editPass.getText().toString().trim();
                // Checks the phone first, so an empty phone and an empty password together only
                // report the missing phone.
                if(TextUtils.isEmpty(phone)){
                    CustomToast.showToast(getApplicationContext(), "请输入手机号");
                }else if(TextUtils.isEmpty(pass)){
                    CustomToast.showToast(getApplicationContext(), "请输入密码");
                }else{
                    login();
                }
                break;
            case R.id.weixin_iv://跳转微信登陆
                // api is null while the config fetch is pending or after it failed, or when the
                // server returned empty credentials.
                if(api == null){
                    CustomToast.showToast(mContext,"获取微信信息失败");
                    return;
                }

                SendAuth.Req req = new SendAuth.Req();
                // The request asks for the snsapi_userinfo scope and sends a fixed state string
                // with it.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";
                api.sendReq(req);
                break;
            case R.id.forget_tv://跳转忘记密码
                startActivity(new Intent(mContext, ForgetPassActivity.class));
                break;
        }
    }

    /**
     * 登陆接口
     */
    private void login() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", pass);
        map.put("_ajax", "1");
        call = NetHelper.rawPost("api/member/login", map);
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
                        int code = jsonObject.optInt("code");
                        // Code 1 marks the user as logged in and stores the "data" object. Result
                        // code 50 tells a caller that started this screen for a result that login
                        // succeeded.
                        if (code == 1) {
                            User.setLogin(true);
                            User.setUser(jsonObject.optJSONObject("data"));
                            setResult(50);
                            finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "登录失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "登录失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {//服务器不可用
                    CustomToast.showToast(mContext, "网络连接失败");
                } else if (!call.isCanceled()) {
                    CustomToast.showToast(mContext, "登录失败");
                }
            }
        });
    }

    /**
     * 获取微信相关配置
     */
    private void getWxConfig(){
        // The config endpoint is posted with an empty parameter map.
        HashMap<String, String> map = new HashMap<>();
        configCall = NetHelper.rawPost("api/wx/getwxconfig", map);
        configCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");

                        // A missing "data" object makes the next line throw a
                        // NullPointerException, which is caught and only printed, so WeChat login
                        // stays unavailable without a message.
                        if(code == 1){
                            JSONObject data = jsonObject.optJSONObject("data");
                            String appId = data.optString("app_id");
                            String app_secret = data.optString("app_secret");

                            if(Utils.noEmpty(appId) && Utils.noEmpty(app_secret)){
                                // Stored in the static WeiXApp fields so later instances take the
                                // direct branch in initData.
                                WeiXApp.APP_ID = appId;
                                WeiXApp.APP_SECRET = app_secret;

                                api = WXAPIFactory.createWXAPI(getApplicationContext(), appId, true);
                                api.registerApp(appId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Only connection failures are shown to the user; other failures of the config
                // fetch are silent.
                if (throwable instanceof ConnectException) {//服务器不可用
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    //右上角点击事件 跳转注册页面
    @Override
    public void moreListener() {
        // The action-bar "注册" item opens registration without closing this screen.
        startActivity(new Intent(mContext, RegisterActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Both requests may still be in flight; cancelling them means their failure callbacks see
        // a cancelled call.
        if(call != null){
            call.cancel();
        }
        if(configCall != null){
            configCall.cancel();
        }

        super.onDestroy();
    }
}
