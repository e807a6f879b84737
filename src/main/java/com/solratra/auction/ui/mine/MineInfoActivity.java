/*
 * Shows and edits the signed-in member's profile: the nickname, sex and avatar. initData loads the
 * current values from the server and keeps the loaded name and sex for later comparison. Picking a
 * photo converts it to Base64 on a worker thread, and the handler then starts the upload on the
 * main thread. Every way out of the screen goes through update(), which sends only the changed
 * fields and closes the activity when the request ends. Every network call is stored in callList
 * so that onDestroy can cancel any that are still running.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.TakePhotoActivity;
import com.solratra.auction.ui.UpdatePassActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.TakePhotoUtil;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.ActionSheet;
import com.solratra.auction.widget.CircleImageView;
import com.solratra.auction.widget.LoadDialog;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TResult;
import com.zhy.autolayout.utils.AutoUtils;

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
 * 个人信息
 */
public class MineInfoActivity extends TakePhotoActivity {


    @BindView(R.id.header_img)
    CircleImageView headerImg;
    @BindView(R.id.nick_edit)
    EditText nickEdit;
    @BindView(R.id.sex_tv)
    TextView sexTv;
    @BindView(R.id.bind_tv)
    TextView bindTv;


    /**
     * Created in initData and filled by getInfo, update and upload, so initData must run before
     * any of them; onDestroy cancels every entry.
     */
    private List<Call> callList;
    /**
     * Nickname and sex as the server returned them; update() compares the current text with these
     * to decide which fields to send.
     */
    private String name;
    private String sex;
    /**
     * Set to the compressed local file when a photo is taken, cleared when the upload starts or the
     * encoding fails, and replaced by the server's img_url on success; a non-empty value makes
     * update() send it as "thumb".
     */
    private String path;//头像图片路径
    private String imgBase64;//头像图片
    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, the
     * main thread; the worker thread in takeSuccess posts message 0 here so that upload() and its
     * view changes start from the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            upload();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineinfo);
    }

    @Override
    public void initData() {
        setTitle("我的信息");

        callList = new ArrayList<>();

        getInfo();
    }

    //获取个人信息
    private void getInfo() {
        LoadDialog.show(mContext);

        HashMap<String, String> map = new HashMap<>();
        // member_id and token both come from the User session; unlike update(), this request sends
        // the token.
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        Call<ResponseBody> call = NetHelper.rawPost("api/member/info", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    // A non-2xx reply has a null body(), so errorBody() is tried next; the
                    // server's JSON "code" then decides whether the request succeeded.
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String result = responseBody.string();

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // If "data" is missing, obj is null, the next line throws, and the
                            // catch block shows the failure toast.
                            JSONObject obj = jsonObject.optJSONObject("data");
                            name = obj.optString("name");
                            sex = obj.optString("sex");
                            String thumb = obj.optString("thumb");

                            if (Utils.noEmpty(name)) {
                                nickEdit.setText(name);
                                // Puts the cursor after the last character so the user can keep
                                // typing at the end of the loaded name.
                                nickEdit.setSelection(name.length());
                            }
                            if (Utils.noEmpty(sex)) {
                                sexTv.setText(sex);
                            }
                            if (Utils.noEmpty(thumb)) {
                                // Falls back to the default header drawable if the image cannot be
                                // loaded.
                                Glide.with(mContext).load(Utils.getImgUrl(thumb))
                                        .error(R.drawable.normal_header)
                                        .into(headerImg);
                            }

                        } else {
                            CustomToast.showToast(mContext, "获取我的信息失败");
                        }

                    } else {
                        CustomToast.showToast(mContext, "获取我的信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取我的信息失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                // A ConnectException means the server was never reached, so that case gets its own
                // network message; any other error shows the generic one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取我的信息失败");
                }
            }
        });
    }

    @OnClick({R.id.header_view, R.id.pass_view, R.id.bind_view, R.id.sex_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_view:
                showActionSheet();
                break;
            case R.id.pass_view:
                Intent intent = new Intent(mContext, UpdatePassActivity.class);
                intent.putExtra("isResetPass", true);
                // Password reset and phone binding both start with request code 10; the
                // "isResetPass" extra is passed to UpdatePassActivity.
                startActivityForResult(intent, 10);
                break;
            case R.id.bind_view:
                startActivityForResult(new Intent(mContext, BindPhoneActivity.class), 10);
                break;
            case R.id.sex_view:
                showSexAction();
                break;
        }
    }

    @Override
    public void takeSuccess(final TResult result) {
        super.takeSuccess(result);
        // This dialog stays up through the Base64 conversion and is dismissed in upload()'s
        // callbacks, or on the main thread below if the conversion fails.
        LoadDialog.show(mContext, "", false);
        path = result.getImage().getCompressPath();
        new Thread(() -> {
            try {
                // Runs off the main thread because reading and encoding the image file can be
                // slow; the result is handed over through the imgBase64 field before the message
                // is sent.
                imgBase64 = Utils.bitmapToBase64(path);
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    path = "";
                    LoadDialog.dismiss(mContext);
                    CustomToast.showToast(mContext, "上传图片失败");
                });
            }
        }).start();
    }

    private void showActionSheet() {
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                .setCancelContent("取消")
                .setOtherContents("相机", "相册")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // One percent-scaled width (110 units on the design grid) is used for both
                        // dimensions, so the picked image has a square target size.
                        int size = AutoUtils.getPercentWidthSize(110);
                        // Index 0 is the first "other" button, "相机" (camera), and is passed on as
                        // mode 0; any other index is "相册" (album), passed as mode 1.
                        if (index == 0) {
                            TakePhotoUtil.getInstance().onClick(0, getTakePhoto(), size, size, true);
                        } else {
                            TakePhotoUtil.getInstance().onClick(1, getTakePhoto(), size, size, true);
                        }
                    }
                }).show();

    }

    private void showSexAction() {
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                .setCancelContent("取消").setOtherContents("男", "女")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // Only the label changes here; the new sex is sent to the server by
                            // update() when the user leaves.
                            sexTv.setText("男");
                        } else {
                            sexTv.setText("女");
                        }
                    }
                }).show();
    }

    @Override
    public void backListener() {
        // Both the title-bar back and the system back call update() and skip
        // super.onBackPressed(), so the screen closes only through update()'s finish() calls.
        update();
    }

    @Override
    public void onBackPressed() {
        update();
    }

    private void update() {
        HashMap map = new HashMap<>();
        String nickText = nickEdit.getText().toString().trim();
        String sexText = sexTv.getText().toString().trim();
        // Only changed values are added. For example, with a loaded name "A" and sex "男", changing
        // just the sex to "女" puts sex "女" here. With no changes and no uploaded avatar, the map
        // stays empty and the activity finishes without a request. A name or sex that never loaded
        // counts as empty, so it is sent only if the user filled it in.
        if (!nickText.equals(name == null ? "" : name)) {
            map.put("name", nickText);
        }
        if (!sexText.equals(sex == null ? "" : sex)) {
            map.put("sex", sexText);
        }
        if (Utils.noEmpty(path)) {
            map.put("thumb", path);
        }
        if (map.size() == 0) {
            finish();
        } else {
            map.put("member_id", User.getMemberId());
            // Once anything has changed, a non-empty sex is always sent, as code 1 for "男" and 2
            // for anything else, replacing the text value added above. That is why the raw HashMap
            // is used: it holds both String and Integer values.
            if(Utils.noEmpty(sexText)){
                if("男".equals(sexText)){
                    map.put("sex",1);
                }else {
                    map.put("sex",2);
                }
            }
            LoadDialog.show(mContext);
            Call<ResponseBody> call = NetHelper.rawPost("api/member/updateMemberInfo", map);
            callList.add(call);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        LoadDialog.dismiss(mContext);
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            responseBody = response.errorBody();
                        }
                        if (responseBody != null) {
                            String result = responseBody.string();

                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            // A JSON code of 1 stores a newly uploaded path as the user's thumb; any
                            // other code, a parse error or a missing body just falls through to
                            // finish().
                            if (code == 1 && Utils.noEmpty(path)) {
                                User.setThumb(path);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // finish() runs on every response, successful or not, so leaving the screen
                    // never waits on the user once the server has replied.
                    finish();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadDialog.dismiss(mContext);
                    finish();
                }
            });

        }
    }

    //上传头像
    private void upload() {
        // Cleared before the request, so if the upload fails, update() has no avatar path to send.
        path = "";
        HashMap<String, String> file = new HashMap<>();
        file.put("img", imgBase64);
        Call<ResponseBody> call = NetHelper.rawPost("api/upload/index", file);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String result = responseBody.string();

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // "data" is read before the code is checked; it is used only when code is
                        // 1, and a null data there throws into the catch below.
                        JSONObject data = jsonObject.optJSONObject("data");

                        if (code == 1) {
                            path = data.optString("img_url");
                            Glide.with(mContext).load(Utils.getImgUrl(path))
                                    .into(headerImg);
                        } else {
                            // On a non-1 code, the server's own "msg" text is shown instead of a
                            // fixed message.
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }

                    } else {
                        CustomToast.showToast(mContext, "上传图片失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "上传图片失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "上传图片失败");
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels every request this screen started, so no callback reaches its views after they
        // are destroyed.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
