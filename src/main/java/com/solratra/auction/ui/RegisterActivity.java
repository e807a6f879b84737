/*
 * Runs the sign-up screen, where the user enters a phone number, an SMS code and a password.
 * Tapping the code button starts a 60-second countdown, disables the button and requests an SMS;
 * any failed send cancels the countdown and re-enables the button. Tapping register checks the
 * inputs, posts them and, on success, opens LoginActivity with the phone and password. The phone,
 * code and pass fields are filled from the inputs before each request and read by the network
 * callbacks. countTimer is shared between the click handler, the callbacks and onDestroy.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CountTimer;
import com.solratra.auction.utils.CountTimerListener;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.ClearEditText;
import com.solratra.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends IBaseActivity implements CountTimerListener {


    @BindView(R.id.agree_check)
    ImageView agreeCheck;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.phone_parent)
    LinearLayout phoneParent;
    @BindView(R.id.edit_phone)
    ClearEditText editPhone;
    @BindView(R.id.code_parent)
    LinearLayout codeParent;
    @BindView(R.id.code_phone)
    ClearEditText codePhone;
    @BindView(R.id.pass_parent)
    LinearLayout passParent;
    @BindView(R.id.edit_pass)
    ClearEditText editPass;

    /**
     * Drives the resend countdown; onDestroy nulls it, which is why every callback checks it for
     * null first.
     */
    private CountTimer countTimer;
    /**
     * Trimmed copies of the inputs taken at the last click; getCode and register send these fields
     * rather than re-reading the views.
     */
    private String phone;
    private String code;
    private String pass;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of it during the base setup already sees
        // false.
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }


    @Override
    public void initData() {
        setTitle("注册");
        countTimer = new CountTimer();
        // This activity is the listener, so ticks and the finish event arrive at mTick and
        // mFinish, which rewrite codeTv.
        countTimer.setCountTimerListener(this);
        // The selected state of this ImageView is the agreement flag; it starts as agreed and
        // verifyInput rejects registration while it is cleared.
        agreeCheck.setSelected(true);
        // Each of the three inputs mirrors its focus onto the selected state of its surrounding
        // row, so only the focused row is highlighted.
        editPhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                phoneParent.setSelected(true);
            } else {
                phoneParent.setSelected(false);
            }
        });
        codePhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                codeParent.setSelected(true);
            } else {
                codeParent.setSelected(false);
            }
        });
        editPass.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                passParent.setSelected(true);
            } else {
                passParent.setSelected(false);
            }
        });
    }

    @OnClick({R.id.code_tv, R.id.register_tv, R.id.agree_check, R.id.agree_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_tv:
                phone = editPhone.getText().toString().trim();
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                    return;
                }
                // The countdown starts and the button is disabled before the request, so repeated
                // taps cannot send again until mFinish or a failure path re-enables it.
                countTimer.startCount(60000L);
                codeTv.setEnabled(false);
                getCode();
                break;
            case R.id.register_tv:
                if (verifyInput()) {
                    register();
                }
                break;
            case R.id.agree_check:
                agreeCheck.setSelected(!agreeCheck.isSelected());
                break;
            case R.id.agree_view:
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
        }
    }
    /**
     * Refreshes phone, code and pass, then checks the agreement, phone, code and password in that
     * order. Only the first failure shows a toast; for example, with the agreement cleared and the
     * phone empty, only the agreement message appears. Returns true only when every check passes.
     */
    private boolean verifyInput() {
        phone = editPhone.getText().toString().trim();
        code = codePhone.getText().toString().trim();
        pass = editPass.getText().toString().trim();

        if (!agreeCheck.isSelected()){
            CustomToast.showToast(mContext,"请阅读并同意用户协议");
        }else if (!Utils.noEmpty(phone)) {
            CustomToast.showToast(mContext, "请输入手机号");
        } else if (!Utils.noEmpty(code)) {
            CustomToast.showToast(mContext, "请输入验证码");
        } else if (!Utils.noEmpty(pass)) {
            CustomToast.showToast(mContext, "请输入密码");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void mTick(long time) {
        // time is in milliseconds and integer division drops the remainder, so 45999 shows as
        // "45秒".
        codeTv.setText(time / 1000L + "秒");
    }

    @Override
    public void mFinish() {
        codeTv.setText("发送");
        codeTv.setEnabled(true);
    }
    /**
     * Performs the same reset as mFinish, for callbacks that cancel the timer themselves and so
     * get no finish event.
     */
    private void setCodeTv(){
        codeTv.setText("发送");
        codeTv.setEnabled(true);
    }

    private void getCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("sendType", "register");
        map.put("_ajax", "1");
        NetHelper.rawGet("api/sms/send", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Falls back to the error body, so a JSON message sent with a non-success HTTP
                    // status is still parsed and shown.
                    if (body == null) body = response.errorBody();
                    if(body!=null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // Any code other than 1 counts as failure; a missing code reads as 0
                        // through optInt. The server's msg is shown on both success and failure.
                        if(jsonObject.optInt("code")!=1){
                            if (countTimer != null) countTimer.cancelCountTimer();
                            setCodeTv();
                        }
                        CustomToast.showToast(RegisterActivity.this, jsonObject.optString("msg"));
                    }else{
                        CustomToast.showToast(RegisterActivity.this, "发送失败");
                    }
                }catch (Exception e){
                    if (countTimer != null) countTimer.cancelCountTimer();
                    setCodeTv();
                    e.printStackTrace();
                    CustomToast.showToast(RegisterActivity.this, "发送失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (countTimer != null) countTimer.cancelCountTimer();
                setCodeTv();
                // A ConnectException gets a network-specific message; every other failure gets the
                // generic one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(RegisterActivity.this, "网络连接失败");
                } else {
                    CustomToast.showToast(RegisterActivity.this, "发送失败");
                }
            }
        });

    }

    private void register(){
        // The dialog is dismissed first thing in onResponse and in onFailure, so it closes on
        // every outcome, including parse errors.
        LoadDialog.show(mContext);
        HashMap<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("code",code);
        map.put("password",pass);
        map.put("_ajax","1");
        NetHelper.rawPost("api/member/register",map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) body = response.errorBody();
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // On success the phone and password are handed to LoginActivity. CLEAR_TOP
                        // with SINGLE_TOP finishes the activities above an existing LoginActivity
                        // and delivers the intent to that instance instead of creating a new one.
                        if(jsonObject.optInt("code")==1){
                            Intent intent = new Intent(mContext,LoginActivity.class);
                            intent.putExtra("phone",phone);
                            intent.putExtra("pass",pass);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else{
                            CustomToast.showToast(RegisterActivity.this, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(RegisterActivity.this, "注册失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CustomToast.showToast(RegisterActivity.this, "注册失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(RegisterActivity.this, "网络连接失败");
                } else {
                    CustomToast.showToast(RegisterActivity.this, "注册失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped so it does not tick into a destroyed view; it is nulled afterwards,
        // so callbacks that arrive later check countTimer for null before touching it.
        countTimer.stopCountTimer();
        countTimer = null;
    }
}
