/*
 * Collects a real name, an ID number and photos of both sides of an ID card, uploading each photo
 * as soon as it is picked, then submits everything for real-name verification. Tapping a photo
 * slot sets positive and opens an action sheet; takeSuccess encodes the picked image to Base64 on
 * a worker thread and posts a message whose what (0 front, 1 back) makes handleMessage call upload
 * on the main thread. upload stores the returned image URL in positivePath or oppositePath, and
 * verifyInput requires both before verify sends the form. Every request is added to calls so
 * onDestroy can cancel them.
 */
package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.TakePhotoActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.TakePhotoUtil;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.ActionSheet;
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
 * 实名认证
 */
public class NameAuthenticationActivity extends TakePhotoActivity {
    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.card_edit)
    EditText cardEdit;
    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    @BindView(R.id.positive_img)
    ImageView positiveImg;
    @BindView(R.id.opposite_img)
    ImageView oppositeImg;
    /**
     * Trimmed copies of the two text fields, refreshed by verifyInput just before verify reads
     * them.
     */
    private String name, card;
    /**
     * Server URLs of the uploaded front and back photos, set by upload; they stay null until an
     * upload succeeds, and verify submits these rather than local files.
     */
    private String positivePath, oppositePath;
    /**
     * Which slot the next picked photo fills: true for the front, set by the click that opened the
     * action sheet.
     */
    private boolean positive;
    /**
     * Base64 of the compressed images, written on worker threads and read by upload once the
     * handler message arrives.
     */
    private String base64Positive, base64Opposite;
    /**
     * Every upload and submit call made on this screen, kept for cancellation in onDestroy;
     * created with room for two but grows with each retake or resubmit.
     */
    private List<Call> calls;

    /**
     * The handler is built during field setup on the main thread, so upload and its dialog run
     * there; msg.what carries the slot, 0 for the front and 1 for the back.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            upload(msg.what);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
    }

    @Override
    public void initData() {
        setTitle("实名认证");
        // Must exist before any upload or submit, since both add to it and onDestroy iterates it.
        calls = new ArrayList<>(2);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The compressed file path feeds both the Base64 encoding and the preview.
        String path = result.getImage().getCompressPath();
        if (positive) {
            // Encoding runs off the main thread, and the message is sent only if encoding
            // returned, so a failed conversion uploads nothing and leaves positivePath unchanged.
            new Thread(() -> {
                try {
                    base64Positive = Utils.bitmapToBase64(path);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            // The preview appears at once, before the upload finishes and even if it later fails.
            Glide.with(this).load(path).into(positiveImg);
        } else {
            // The back image follows the same flow, signalled with message 1.
            new Thread(() -> {
                try {
                    base64Opposite = Utils.bitmapToBase64(path);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            Glide.with(this).load(path).into(oppositeImg);
        }
    }

    @OnClick({R.id.commit_tv, R.id.opposite_view, R.id.positive_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_tv:
                // Submission goes ahead only when every field and both uploaded URLs are present;
                // otherwise verifyInput has already toasted the reason.
                if (verifyInput()) {
                    verify();
                }
                break;
            case R.id.opposite_view:
                // Set before opening the sheet so takeSuccess knows which slot the result fills.
                positive = false;
                showActionSheet();
                break;
            case R.id.positive_view:
                positive = true;
                showActionSheet();
                break;
        }
    }

    /**
     * Checks name, ID number, front URL and back URL in that order and toasts only the first
     * missing one. The photo checks look at uploaded URLs, so a photo whose preview shows but
     * whose upload failed still blocks submission.
     */
    private boolean verifyInput() {
        boolean valid;
        name = nameEdit.getText().toString().trim();
        card = cardEdit.getText().toString().trim();
        if (!Utils.noEmpty(name)) {
            valid = false;
            CustomToast.showToast(mContext, "请输入真实姓名");
        } else if (!Utils.noEmpty(card)) {
            valid = false;
            CustomToast.showToast(mContext, "请输入身份证号");
        } else if (!Utils.noEmpty(positivePath)) {
            valid = false;
            CustomToast.showToast(mContext, "请上传身份证正面照片");
        } else if (!Utils.noEmpty(oppositePath)) {
            valid = false;
            CustomToast.showToast(mContext, "请上传身份证反面照片");
        } else {
            valid = true;
        }
        return valid;
    }

    private void showActionSheet() {
        ActionSheet.createBuilder(mContext, getSupportFragmentManager()).setCancelContent("取消")
                .setOtherContents("相机", "相册").setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Both options pass the same size, scaled by AutoUtils from 338 and 226
                        // design width units; index 0, the first listed option, passes 0 to
                        // TakePhotoUtil and any other index passes 1.
                        int w = AutoUtils.getPercentWidthSize(338);
                        int h = AutoUtils.getPercentWidthSize(226);
                        if (index == 0) {
                            TakePhotoUtil.getInstance().onClick(0, getTakePhoto(), w, h, true);
                        } else {
                            TakePhotoUtil.getInstance().onClick(1, getTakePhoto(), w, h, true);
                        }
                    }
                }).show();
    }

    private void verify() {
        LoadDialog.show(mContext);
        HashMap<String, String> param = new HashMap<>();
        // The request carries the member id and token, the two text values, and the two image URLs
        // from earlier uploads.
        param.put("member_id", User.getMemberId());
        param.put("token", User.getToken());
        param.put("real_name", name);
        param.put("id_card", card);
        param.put("card_img1", positivePath);
        param.put("card_img2", oppositePath);
        Call<ResponseBody> call = NetHelper.rawPost("api/realname/index", param);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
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
                        // On code 1 the user's real-name status is set to 2 and result code 10 is
                        // returned to the calling screen before this one closes.
                        if (code == 1) {
                            CustomToast.showToast(mContext, "实名认证已提交");
                            User.setIs_real(2);
                            setResult(10);
                            finish();
                        } else {
                            LoadDialog.dismiss(mContext);
                            // Any other code shows the server's msg text and keeps the form open
                            // for another try.
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        CustomToast.showToast(mContext, "提交失败审核");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(mContext);
                    CustomToast.showToast(mContext, "提交失败审核");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "提交失败审核");
                }
            }
        });
    }

    /**
     * type 0 sends the front Base64 and stores the returned URL in positivePath; any other value
     * does the same for the back.
     */
    private void upload(final int type) {
        LoadDialog.show(mContext);
        HashMap<String, String> file = new HashMap<>();
        if (type == 0) {
            file.put("img", base64Positive);
        } else {
            file.put("img", base64Opposite);
        }
        // Each photo is posted on its own under the key img; retaking a photo uploads again and
        // replaces the stored URL on success.
        Call<ResponseBody> call = NetHelper.rawPost("api/upload/index", file);
        calls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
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
                        // On code 1 the img_url inside data becomes the slot's path; a reply
                        // without a data object lands in the catch block and shows the
                        // upload-failed toast.
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code == 1) {
                            if (type == 0) {
                                positivePath = data.optString("img_url");
                            } else {
                                oppositePath = data.optString("img_url");
                            }
                        } else {
                            // A rejected upload leaves the slot's previous URL in place.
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
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "上传图片失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels every recorded call, including ones that already finished, for which cancel has
        // no effect.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
