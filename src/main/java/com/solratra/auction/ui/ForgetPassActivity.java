/*
 * Runs a two-step password recovery screen: the user asks for an SMS code for a phone number, then
 * submits that code for server verification, and a match opens the reset screen with the phone
 * number. Tapping the code button starts a 60-second countdown and disables the button before the
 * request goes out. Countdown ticks relabel the button and its finish re-enables it, while a
 * rejected or failed send cancels the countdown and restores the button at once. Both requests run
 * asynchronously and are kept in a shared list so onDestroy can cancel those still pending.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPassActivity extends IBaseActivity implements CountTimerListener {
    @BindView(R.id.edit_phone)
    ClearEditText editPhone;
    @BindView(R.id.phone_parent)
    LinearLayout phoneParent;
    @BindView(R.id.code_phone)
    ClearEditText codePhone;
    @BindView(R.id.code_parent)
    LinearLayout codeParent;
    @BindView(R.id.code_tv)
    TextView codeTv;

    /**
     * Holds every call enqueued by getCode or checkSms; each tap appends another, so the list can
     * grow past its initial capacity of two.
     */
    private List<Call> callList;
    private CountTimer countTimer;
    /**
     * Trimmed inputs captured at click time; the checkSms success callback reads phone when the
     * response arrives, so a later tap that changes the field also changes what is passed on.
     */
    private String phone, code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees the value during its own
        // creation work.
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
    }

    @Override
    public void initData() {
        setTitle("忘记密码");
        callList = new ArrayList<Call>(2);
        countTimer = new CountTimer();
        countTimer.setCountTimerListener(this);
        // Mirrors field focus into the surrounding container's selected state so the container's
        // state-dependent look follows the active field.
        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneParent.setSelected(true);
                } else {
                    phoneParent.setSelected(false);
                }
            }
        });
        codePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeParent.setSelected(true);
                } else {
                    codeParent.setSelected(false);
                }
            }
        });
    }

    @OnClick({R.id.code_tv, R.id.next_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_tv:
                phone = editPhone.getText().toString().trim();
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                } else {
                    // The countdown starts before the request so the button stays locked while the
                    // send is in flight; the callbacks undo this if the send fails.
                    countTimer.startCount(60000);
                    codeTv.setEnabled(false);
                    getCode();
                }
                break;
            case R.id.next_tv:
                phone = editPhone.getText().toString().trim();
                code = codePhone.getText().toString().trim();
                if (!Utils.noEmpty(phone)) {
                    CustomToast.showToast(mContext, "请输入手机号");
                } else if (!Utils.noEmpty(code)) {
                    CustomToast.showToast(mContext, "请输入验证码");
                } else {
                    checkSms();
                }
                break;
            default:
                break;
        }
    }

    private void getCode() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("sendType", "reset_password");
        params.put("_ajax", "1");
        // Asks the server for a code for this number, marked with the reset-password send type.
        Call<ResponseBody> call = NetHelper.rawGet("api/sms/send", params);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody b = response.body();
                    // Retrofit leaves body() null for a non-2xx response, so the error body is
                    // parsed instead and its JSON message can still be shown.
                    if (b == null)
                        b = response.errorBody();
                    if (b != null) {
                        String result = b.string();
                        JSONObject json = new JSONObject(result);
                        // Only code 1 counts as sent; anything else, including a missing code that
                        // optInt reads as 0, stops the countdown and restores the button. The
                        // server message is shown in both cases.
                        if (json.optInt("code") != 1) {
                            countTimer.cancelCountTimer();
                            setCodeTv();
                        }
                        CustomToast.showToast(mContext, json.optString("msg"));

                    } else {
                        // With no body at all the countdown keeps running, so the button stays
                        // locked until mFinish.
                        CustomToast.showToast(mContext, "发送失败");
                    }
                } catch (Exception e) {
                    // Reached when the body cannot be read or is not JSON, and handled like a
                    // rejected send.
                    countTimer.cancelCountTimer();
                    setCodeTv();
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "发送失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    countTimer.cancelCountTimer();
                    setCodeTv();
                    // A connection failure gets its own network message; every other failure shows
                    // the generic send-failed toast.
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "发送失败");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void checkSms() {
        // The loading dialog is dismissed on both callback paths, first thing in each, so an
        // exception later in parsing cannot leave it showing.
        LoadDialog.show(mContext);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        Call<ResponseBody> call = NetHelper.rawPost("api/sms/checksms", params);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody b = response.body();
                    if (b == null)
                        b = response.errorBody();
                    if (b != null) {
                        String result = b.string();
                        JSONObject json = new JSONObject(result);
                        // Success opens the reset screen with the phone number; finish() is not
                        // called, so this screen stays on the back stack.
                        if (json.optInt("code") == 1) {
                            Intent intent = new Intent(mContext, UpdatePassActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                        } else {
                            CustomToast.showToast(mContext, json.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "验证码失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "验证码失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "验证码失败");
                }
            }
        });
    }

    /**
     * Restores the button after a failed send; it differs from mFinish only in the label text.
     */
    private void setCodeTv() {
        codeTv.setText("发送");
        codeTv.setEnabled(true);
    }


    @Override
    public void mTick(long millisUntilFinished) {
        // Shows whole seconds left, truncated by integer division: 59999 ms displays as 59.
        codeTv.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void mFinish() {
        codeTv.setText("重新发送");
        codeTv.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so their callbacks stop working with the views and dialog of a
        // destroyed screen.
        for (Call c : callList) {
            if (c != null)
                c.cancel();
        }
        super.onDestroy();
        // The countdown is stopped and dropped so no further ticks reach the button.
        countTimer.stopCountTimer();
        countTimer = null;
    }
}
