/*
 * Shows one order's item (image, title, paid amount) fetched from the server, and lets the user
 * attach up to five photos, pick a star score and write a remark, then publish all of it for that
 * order. A photo flows from the camera or album through takeSuccess, is Base64-encoded on a
 * background thread, handed back to the main thread by the handler and uploaded; the returned URL
 * is kept beside the local path. The parallel lists paths and urls must stay index-aligned,
 * because removal and the final publish rely on it. Every request is kept in callList so onDestroy
 * can cancel whatever is still pending.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.TakePhotoActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.TakePhotoUtil;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.ActionSheet;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.StarView;
import com.solratra.auction.widget.imagepager.ImagePagerActivity;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TResult;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShaiDanActivity extends TakePhotoActivity {
    @BindView(R.id.img_v)
    ImageView imgV;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.price_tv)
    TextView priceTv;
    @BindView(R.id.img_1)
    ImageView img1;
    @BindView(R.id.img_2)
    ImageView img2;
    @BindView(R.id.img_3)
    ImageView img3;
    @BindView(R.id.img_4)
    ImageView img4;
    @BindView(R.id.img_5)
    ImageView img5;
    @BindView(R.id.take_view)
    LinearLayout takeView;
    @BindView(R.id.star_view)
    StarView starView;
    @BindView(R.id.pingj_edit)
    EditText pingjEdit;
    @BindView(R.id.send_tv)
    TextView sendTv;
    @BindView(R.id.take_view2)
    LinearLayout takeView2;

    /**
     * The five photo slots in order, so slot i always displays paths.get(i).
     */
    private List<ImageView> imgs;
    /**
     * Local compressed file paths of uploaded photos; entry i matches urls entry i.
     */
    private ArrayList<String> paths;
    /**
     * Server image URLs returned by the upload call, sent as thumbs when publishing.
     */
    private ArrayList<String> urls;

    /**
     * Written on the main thread in takeSuccess and read by the encoding thread and later by the
     * upload callback, so only one photo can be in flight at a time.
     */
    private String path;
    private String imgBase64;
    private String order_id;

    /**
     * Every request enqueued by this screen, so onDestroy can cancel them all.
     */
    private List<Call> callList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaidan);

    }

    @Override
    public void initData() {
        setTitle("晒单");
        callList = new ArrayList<>(3);
        // Order the whole screen works on; it is sent with both the lookup and the publish
        // request.
        order_id = getIntent().getStringExtra("order_id");
        starView.setStar(5, 1);
        paths = new ArrayList<>();
        urls = new ArrayList<>();
        imgs = new ArrayList<>();
        imgs.add(img1);
        imgs.add(img2);
        imgs.add(img3);
        imgs.add(img4);
        imgs.add(img5);
        // Loads the order summary right away; the publish button stays hidden until that lookup
        // returns code 1.
        getSunBurn();
    }

    private void getSunBurn() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        Call<ResponseBody> call = NetHelper.rawPost("api/Sunburn/getSunburn", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // missing or the JSON is malformed.
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        // Falls back to the error body so that a non-2xx reply carrying the
                        // server's JSON message is still parsed.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // Publishing is only possible once the order was found, so a failed
                            // lookup leaves the send button hidden.
                            sendTv.setVisibility(View.VISIBLE);
                            JSONObject data = jsonObject.optJSONObject("data");
                            setInfo(data);
                        } else {
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "获取晒单信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "获取晒单信息失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取晒单信息失败");
                }
            }
        });

    }

    /**
     * 上传图片
     */
    private void upload() {
        HashMap<String, String> file = new HashMap<>();
        file.put("img", imgBase64);
        Call<ResponseBody> call = NetHelper.rawPost("api/upload/index", file);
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
                        int code = jsonObject.optInt("code");
                        // If data is absent, data.optString below throws, which lands in the catch
                        // and shows the upload failure toast instead of adding a half-recorded
                        // photo.
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code == 1) {
                            // path and URL are appended together so index i refers to the same
                            // photo in both lists.
                            paths.add(path);
                            urls.add(data.optString("img_url"));
                            setImage();
                        } else {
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

    /**
     * 上传晒单
     */
    private void addSunBurn() {
        String pingj = pingjEdit.getText().toString().trim();
        if (!Utils.noEmpty(pingj)) {
            CustomToast.showToast(mContext, "请添加评价");
        } else {
            LoadDialog.show(mContext);
            HashMap params = new HashMap<>();
            params.put("order_id", order_id);
            params.put("remark", pingj);
            // Whatever starView.getNum() returns is sent as the score.
            params.put("score", starView.getNum());
            if (urls.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < urls.size(); i++) {
                    array.put(urls.get(i));
                }
                params.put("thumbs", array.toString());
            }

            Call<ResponseBody> call = NetHelper.rawPost("api/Sunburn/addSunburn", params);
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
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                CustomToast.showToast(mContext, "发布成功");
                                Intent intent = new Intent();
                                // Echoes back the list position the caller passed in, or -1 if
                                // none was given, so the caller can identify which entry was
                                // published.
                                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                                // Result code 50 tells the calling screen the publish succeeded.
                                setResult(50, intent);
                                finish();
                            } else {
                                CustomToast.showToast(mContext, jsonObject.optString("msg"));
                            }
                        } else {
                            CustomToast.showToast(mContext, "发布失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.showToast(mContext, "发布失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadDialog.dismiss(mContext);
                    if (t instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    } else {
                        CustomToast.showToast(mContext, "发布失败");
                    }
                }
            });
        }
    }


    /**
     * Fills the header with the order's thumbnail, title and amount, prefixing the amount with a
     * yen sign.
     */
    private void setInfo(JSONObject jsonObject) throws Exception {
        Glide.with(mContext).load(Utils.getImgUrl(jsonObject.optString("thumb"))).into(imgV);
        titleTv.setText(jsonObject.optString("title"));
        priceTv.setText("￥" + jsonObject.optString("pay_amount"));
    }

    @Override
    public void takeSuccess(TResult result) {
        LoadDialog.show(mContext, "", false);
        path = result.getImage().getCompressPath();

        // Encoding runs off the main thread because reading and converting the image can be slow.
        new Thread(this::encodeImage).start();
    }

    /**
     * Converts the photo at path to Base64 and then messages the handler so the upload starts on
     * the thread that owns it. If conversion throws, no upload happens; the handler's thread then
     * closes the loading dialog and shows the upload failure.
     */
    final void encodeImage() {
        try {
            imgBase64 = Utils.bitmapToBase64(path);
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> {
                LoadDialog.dismiss(mContext);
                CustomToast.showToast(mContext, "上传图片失败");
            });
        }

    }

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity; any
     * message simply triggers upload().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            upload();
        }
    };

    /**
     * Adjusts which add button is visible from the photo count: 0–3 photos show takeView, exactly
     * 4 shows takeView2, and 5 hides both, which caps the count at the five slots. It then shows
     * and loads the first paths.size() slots; it never hides slots, so callers must hide a freed
     * slot themselves.
     */
    private void setImage() {
        int size = paths.size();
        if (4 == size) {
            takeView.setVisibility(View.GONE);
            takeView2.setVisibility(View.VISIBLE);
        } else if (5 == size) {
            takeView.setVisibility(View.GONE);
            takeView2.setVisibility(View.GONE);
        } else {
            takeView.setVisibility(View.VISIBLE);
            takeView2.setVisibility(View.GONE);
        }
        for (int i = 0; i < paths.size(); i++) {
            ImageView img = imgs.get(i);
            img.setVisibility(View.VISIBLE);
            Glide.with(this).load(paths.get(i)).centerCrop().into(img);
        }
    }

    /**
     * Both add buttons open the same picker; each photo slot opens the full-screen viewer at its
     * own index.
     */
    @OnClick({R.id.take_view, R.id.take_view2, R.id.send_tv, R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_view:
            case R.id.take_view2:
                showActionSheet();
                break;
            case R.id.send_tv:
                addSunBurn();
                break;
            case R.id.img_1:
                startImagePagerActivity(0);
                break;
            case R.id.img_2:
                startImagePagerActivity(1);
                break;
            case R.id.img_3:
                startImagePagerActivity(2);
                break;
            case R.id.img_4:
                startImagePagerActivity(3);
                break;
            case R.id.img_5:
                startImagePagerActivity(4);
                break;
            default:
                break;
        }
    }

    private void startImagePagerActivity(int index) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_index", index);
        // Sends the local paths, not the server URLs, so the viewer shows the on-device files.
        intent.putExtra("image_urls", paths);
        startActivityForResult(intent, 100);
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
                        // Screen width and height are passed to the photo helper together with the
                        // chosen source.
                        int w = DeviceUtils.getScreenWidth(mContext);
                        int h = DeviceUtils.getScreenHeight(mContext);
                        // The first option (index 0) uses source 0 and any other option uses
                        // source 1.
                        if (index == 0) {
                            TakePhotoUtil.getInstance().onClick(0, getTakePhoto(), w, h, false);
                        } else {
                            TakePhotoUtil.getInstance().onClick(1, getTakePhoto(), w, h, false);
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == 30) {
            int item = data.getIntExtra("item", 0);
            // Hides the last occupied slot before removal, because setImage only re-shows the
            // remaining slots. Example: with 3 photos and item 1 removed, img3 is hidden, index 1
            // is dropped from both lists, and setImage reloads img1 and img2 with the former
            // photos 0 and 2.
            imgs.get(paths.size() - 1).setVisibility(View.GONE);
            // Removing the same index from both lists keeps paths and urls aligned.
            paths.remove(item);
            urls.remove(item);
            setImage();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request made by this screen so no callback touches views after the
        // activity is gone.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
