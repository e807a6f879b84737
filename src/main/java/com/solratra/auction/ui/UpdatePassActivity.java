/*
 * Sets or changes the account password, in one of two modes chosen by the isResetPass intent
 * extra. In reset mode the user enters the old password, a new one and a confirmation, and the
 * request goes to "api/member/resetpwd" with the logged-in user's phone. Otherwise the
 * old-password row is hidden, the phone comes from the intent, and the request goes to
 * "api/member/setpwd". Tapping ok_tv runs verifyInput, which stores old and pwd in fields, before
 * resetpwd reads them.
 */
package com.solratra.auction.ui;

import android.content.Intent;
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
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.ClearEditText;
import com.solratra.auction.widget.LoadDialog;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdatePassActivity extends IBaseActivity {
    @BindView(R.id.edit_pass)
    ClearEditText editPass;
    @BindView(R.id.pass_parent)
    LinearLayout passParent;
    @BindView(R.id.edit_new)
    ClearEditText editNew;
    @BindView(R.id.new_parent)
    LinearLayout newParent;
    @BindView(R.id.edit_confirm)
    ClearEditText editConfirm;
    @BindView(R.id.confirm_parent)
    LinearLayout confirmParent;
    /**
     * Read once in initData; it selects the visible rows, the validation steps, the endpoint and
     * the payload.
     */
    private boolean isResetPass;
    /**
     * Intent-supplied phone, sent only in set mode; reset mode uses User.getPhone() instead.
     */
    private String phone;
    /**
     * Filled by verifyInput and read by resetpwd, so they hold the trimmed input of the last
     * validation.
     */
    private String old;
    private String pwd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteStatus=false;
        setContentView(R.layout.activity_update_pass);
    }

    @Override
    public void initData() {
        setTitle("修改密码");
        isResetPass = getIntent().getBooleanExtra("isResetPass", false);
        phone = getIntent().getStringExtra("phone");
        // Set mode hides the old-password row and starts with the new-password row highlighted;
        // reset mode highlights the old-password row.
        if (!isResetPass) {
            passParent.setVisibility(View.GONE);
            newParent.setSelected(true);
        } else {
            passParent.setSelected(true);
        }
        // Each field's focus drives the selected state of its parent row, so the highlight follows
        // the cursor.
        editPass.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                passParent.setSelected(true);
            } else {
                passParent.setSelected(false);
            }
        });
        editNew.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                newParent.setSelected(true);
            } else {
                newParent.setSelected(false);
            }
        });
        editConfirm.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                confirmParent.setSelected(true);
            } else {
                confirmParent.setSelected(false);
            }
        });

    }
    /**
     * Trims all three inputs, then checks in order: old password (reset mode only), new password,
     * confirmation, and that the two match. The first failure shows its toast and returns false.
     * For example, new "abc" and confirm "abc " pass, because both are trimmed.
     */
    private boolean verifyInput() {
        boolean flag = false;
        old= editPass.getText().toString().trim();
        pwd = editNew.getText().toString().trim();
        String confirm = editConfirm.getText().toString().trim();
        if (isResetPass) {
            if (!Utils.noEmpty(old)) {
                CustomToast.showToast(mContext, "请输入原密码");
            } else if (!Utils.noEmpty(pwd)) {
                CustomToast.showToast(mContext, "请输入新密码");
            } else if (!Utils.noEmpty(confirm)) {
                CustomToast.showToast(mContext, "请输入确认密码");
            } else if (!confirm.equals(pwd)) {
                CustomToast.showToast(mContext, "两次密码输入不一致");
            } else {
                flag = true;
            }
        } else {
            if (!Utils.noEmpty(pwd)) {
                CustomToast.showToast(mContext, "请输入新密码");
            } else if (!Utils.noEmpty(confirm)) {
                CustomToast.showToast(mContext, "请输入确认密码");
            } else if (!confirm.equals(pwd)) {
                CustomToast.showToast(mContext, "两次密码输入不一致");
            } else {
                flag = true;
            }
        }
        return flag;
    }

    @OnClick({ R.id.ok_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // The request is only sent after verifyInput succeeds, since resetpwd relies on
                // the fields it sets.
                if (verifyInput()) {
                    resetpwd();
                }
                break;
        }
    }
    private void resetpwd() {
        LoadDialog.show(mContext);
        // Defaults to the set endpoint; reset mode switches the URL and adds the logged-in phone
        // and the old password.
        String url = "api/member/setpwd";
        Map<String, String> map = new HashMap<>();
        if (isResetPass) {
            url = "api/member/resetpwd";
            map.put("phone", User.getPhone());
            map.put("old_password", old);
        } else {
            map.put("phone", phone);
        }
        map.put("password", pwd);
        // repassword repeats pwd, because the match with the confirmation was already checked
        // locally.
        map.put("repassword", pwd);
        NetHelper.rawPost(url, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        // Falls back to the error body so the server's code and msg are read from
                        // a non-2xx reply too.
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String result = responseBody.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // On success, reset mode toasts and finishes. Set mode opens LoginActivity
                        // with SINGLE_TOP and CLEAR_TOP, so an existing login screen is reused and
                        // the activities above it are removed, then finishes. Any other code shows
                        // the server's msg.
                        if (code == 1) {
                            if (isResetPass) {
                                CustomToast.showToast(mContext, "修改密码成功");
                            } else {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        // No body, or any parsing exception, ends in the generic failure toast.
                        CustomToast.showToast(mContext, "修改密码失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "修改密码失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // Only a ConnectException gets the network-failure message; every other failure
                // shows the generic one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "修改密码失败");
                }
            }
        });
    }
}
