/*
 * Shows a prize wheel: four asynchronous requests fetch the prize list, the remaining draw count,
 * the rules text and the recent winners, and each one treats a JSON envelope with code 1 as
 * success. The prize list goes to setData, which downloads one thumbnail per prize and hands the
 * whole set to setWheel once every bitmap has arrived. Tapping the wheel calls rotateBefore, then
 * win, which asks the server for the result; getItem turns the returned prize id into a wheel
 * position and starts the spin, and rotateEnd shows the result and refreshes the winners. The
 * isRun flag stops a second draw from starting while one is in flight. Every call is kept in
 * callList so that onDestroy can cancel it.
 */
package com.solratra.auction.ui.shop;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.MineAwardDialog;
import com.solratra.auction.widget.RotateListener;
import com.solratra.auction.widget.WheelSurfView;
import com.solratra.auction.widget.WinningDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TurntableActivity extends IBaseActivity {
    @BindView(R.id.wheel_view)
    View wheelView;
    @BindView(R.id.wheelSurfView)
    WheelSurfView wheelSurfView;
    @BindView(R.id.tv_1)
    TextView tv_1;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.name_view)
    View nameView;
    @BindView(R.id.name_list)
    RecyclerView nameList;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.rule_tv)
    TextView ruleTv;

    /**
     * Prize entries from getdata; their order sets the slice order, and getItem maps ids against
     * it.
     */
    private JSONArray data;
    /**
     * Thumbnails put at their prize's index as each Glide load finishes; setWheel later replaces
     * this list with a rotated copy.
     */
    private List<Bitmap> list = new ArrayList<>();
    /**
     * One slice colour per prize entry, filled in by setData.
     */
    private Integer[] colors;
    /**
     * Wheel position passed to startRotate, computed by getItem.
     */
    private int select = 1;

    private RewardListAdapter adapter;

    /**
     * Holds every enqueued request so that onDestroy can cancel those still pending; each draw and
     * each refresh adds to it.
     */
    private List<Call> callList;

    /**
     * Draws left, read from the server and then decremented locally after each successful draw.
     */
    private int count;
    /**
     * Title of the prize from the latest draw, shown by the dialog in rotateEnd.
     */
    private String title;

    /**
     * True from the moment a draw is requested until the spin ends or the request fails, so
     * repeated taps start no second request.
     */
    private boolean isRun = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turntable);
    }

    @Override
    public void initData() {
        setTitle("大转盘");
        callList = new ArrayList<>(5);

        wheelSurfView.setRotateListener(new RotateListener() {
            @Override
            public void rotateBefore(ImageView goImg) {
                // Checks the locally held count, so the server is not asked for a draw when none
                // are left.
                if (count <= 0) {
                    CustomToast.showToast(mContext, "没有抽奖次数");
                } else {
                    if (!isRun) {
                        isRun = true;
                        win();
                    }
                }
            }

            @Override
            public void rotating(ValueAnimator valueAnimator) {

            }

            @Override
            public void rotateEnd(int position, String des) {
                // By this point win has set title, because the spin only starts from getItem after
                // a successful response.
                WinningDialog winningDialog = new WinningDialog(mContext, title);
                winningDialog.show();
                isRun = false;
                // Reloads the winners list so the new win can appear in it.
                getWinningList();
            }
        });


        adapter = new RewardListAdapter(mContext);

        nameList.setNestedScrollingEnabled(false);
        nameList.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext).
                color("#80ffffff").
                thickness(DeviceUtils.dip2px(mContext, 0.5f)).
                firstLineVisible(false).
                lastLineVisible(false).
                create());
        nameList.setLayoutManager(new LinearLayoutManager(mContext));
        nameList.setAdapter(adapter);

        // The four requests run independently and may finish in any order; only getData shows the
        // loading dialog.
        getCount();
        getData();
        getRule();
        getWinningList();
    }

    private void getData() {
        // On success the dialog stays up until setWheel or a failed image load dismisses it, and
        // every other path dismisses it here.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        Call<ResponseBody> call = NetHelper.rawGet("api/wheelsurf/getdata", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody r = response.body();
                    // The error body is parsed too, so a non-2xx reply that still carries the JSON
                    // envelope shows its msg.
                    if (r == null) r = response.errorBody();
                    if (r != null) {
                        String str = r.string();
                        JSONObject object = new JSONObject(str);

                        if (object.optInt("code") == 1) {
                            data = object.optJSONArray("data");
                            setData();
                        } else {
                            LoadDialog.dismiss(mContext);
                            CustomToast.showToast(mContext, object.optString("msg"));
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(mContext);
                }
                // Runs after every response: data is still null on failure, which shows the empty
                // view. It is hidden as soon as data arrives, even before the images load.
                showEmpty();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                showEmpty();
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    private void getCount() {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        Call<ResponseBody> call = NetHelper.rawPost("api/wheelsurf/getWheelsurfCount", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody r = response.body();
                    if (r == null) r = response.errorBody();
                    if (r != null) {
                        String str = r.string();
                        JSONObject object = new JSONObject(str);

                        if (object.optInt("code") == 1) {
                            JSONObject data = object.optJSONObject("data");
                            // optInt returns 0 when the field is missing, which takes the "0次"
                            // branch. A missing data object throws here, and the catch swallows
                            // it.
                            count = data.optInt("wheelsurf_count");
                            if (count <= 0) {
                                numTv.setText("0次");
                                tv_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomToast.showToast(mContext, "没有抽奖次数");
                                    }
                                });
                            } else {
                                numTv.setText(count + "次");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure count keeps its previous value, which is 0 before the first successful
            // reply.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void getRule() {
        Map<String, String> map = new HashMap<>();
        Call<ResponseBody> call = NetHelper.rawGet("api/wheelsurf/winningRule", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody r = response.body();
                    if (r == null) r = response.errorBody();
                    if (r != null) {
                        String str = r.string();
                        JSONObject object = new JSONObject(str);

                        if (object.optInt("code") == 1) {
                            JSONObject data = object.optJSONObject("data");
                            // The mode flag form of fromHtml is available only from API 24; older
                            // devices use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ruleTv.setText(Html.fromHtml(data.optString("wheelsurf_rules"), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                ruleTv.setText(Html.fromHtml(data.optString("wheelsurf_rules")));
                            }
                        } else {
                            CustomToast.showToast(mContext, object.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed rules request also refreshes the empty view from the current prize
                // data.
                showEmpty();
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    private void win() {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        Call<ResponseBody> call = NetHelper.rawGet("api/wheelsurf/selectWin", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Every branch below that does not reach getItem resets isRun so the user can
                    // try again. On success isRun stays true until rotateEnd.
                    LoadDialog.dismiss(mContext);
                    ResponseBody r = response.body();
                    if (r == null) r = response.errorBody();
                    if (r != null) {
                        String str = r.string();
                        JSONObject object = new JSONObject(str);

                        if (object.optInt("code") == 1) {
                            JSONObject data = object.optJSONObject("data");
                            // The count is reduced locally rather than fetched again, so the label
                            // drops by one with each successful draw.
                            count--;
                            numTv.setText(count + "次");
                            title = data.optString("title");
                            // An exception thrown inside getItem is caught below and treated as a
                            // failed draw.
                            getItem(data.optString("id"));
                        } else {
                            isRun = false;
                            CustomToast.showToast(mContext, "抽奖失败，请稍后重试");
                        }

                    } else {
                        isRun = false;
                        CustomToast.showToast(mContext, "抽奖失败，请稍后重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isRun = false;
                    CustomToast.showToast(mContext, "抽奖失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isRun = false;
                CustomToast.showToast(mContext, "抽奖失败，请稍后重试");
            }
        });
    }

    private void getItem(String id) throws Exception {
        // Scans data from the last index backwards, and j counts the entries passed before the
        // match. With 5 entries, a match at index 4 gives j=0 and select 2, a match at index 2
        // gives j=2 and select 4, and a match at index 0 gives j=4, which equals length, so select
        // is 1.
        int length = data.length() - 1;
        int j = 0;
        for (int i = length; i >= 0; i--) {
            // getString throws if an entry has no id, and a null id throws here; win's catch
            // handles both.
            if (id.equals(data.optJSONObject(i).getString("id"))) {
                break;
            }
            j++;
        }
        // An id that matches no entry ends the loop with j equal to data.length(), so select
        // becomes data.length() + 2.
        if (j == (length)) {
            select = 1;
        } else {
            select = j + 2;
        }
        wheelSurfView.startRotate(select);
    }

    private void getWinningList() {
        Map<String, String> map = new HashMap<>();
        Call<ResponseBody> call = NetHelper.rawPost("api/wheelsurf/winningList", map);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody r = response.body();
                    if (r == null) r = response.errorBody();
                    if (r != null) {
                        String str = r.string();
                        JSONObject object = new JSONObject(str);

                        if (object.optInt("code") == 1) {
                            JSONArray array = object.optJSONArray("data");
                            // Only a non-empty list replaces the adapter data and reveals the
                            // section. An empty or failed reply leaves the previous contents and
                            // visibility unchanged.
                            if (array != null && array.length() > 0) {
                                adapter.setData(array);
                                nameView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    private void setData() {
        // An empty or missing array only dismisses the dialog, and getData's call to showEmpty
        // then shows the empty view.
        if (data != null && data.length() > 0) {
            list = new ArrayList<>(Collections.nCopies(data.length(), (Bitmap) null));
            // Declared final so the Glide callbacks created in the loop can pass it to setWheel.
            final String[] des = new String[data.length()];
            colors = new Integer[data.length()];
            for (int i = 0; i < data.length(); i++) {
                final JSONObject obj = data.optJSONObject(i);
                final int index = i;
                des[i] = obj.optString("title");

                // Even indexes get one colour and odd indexes the other, so neighbouring slices
                // alternate.
                if (i % 2 == 0) {
                    colors[i] = getResources().getColor(R.color.color_ffb018);
                } else {
                    colors[i] = getResources().getColor(R.color.color_ffd179);
                }

                String url = Utils.getImgUrl(obj.optString("thumb"));
                // Each load completes asynchronously on its own, so the wheel cannot be built
                // inside this loop.
                Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        list.set(index, resource);
                        // The wheel is built only once every prize's bitmap has arrived. One
                        // failed image leaves the wheel hidden for good.
                        if (!list.contains(null)) {
                            setWheel(des);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed image ends loading and shows the empty view, even though data
                        // is non-empty.
                        LoadDialog.dismiss(mContext);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            LoadDialog.dismiss(mContext);
        }
    }


    private void setWheel(String[] des) {
        wheelView.setVisibility(View.VISIBLE);
        // The field now points at the list returned by rotateBitmaps, which is the list passed to
        // the builder below.
        list = WheelSurfView.rotateBitmaps(list);
        WheelSurfView.Builder builder = new WheelSurfView.Builder();
        builder.setmColors(colors)
                .setmDeses(des)
                .setmIcons(list)
                .setmType(1)
                .setmTextColor(getResources().getColor(R.color.color_323232))
                .setmTypeNum((list.size()));
        wheelSurfView.setConfig(builder);

        LoadDialog.dismiss(mContext);
    }

    @OnClick({R.id.reload_btn, R.id.mine_jp})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_jp:
                // Opens the dialog with a new empty array; no request is made here.
                MineAwardDialog mineAwardDialog = new MineAwardDialog(mContext, new JSONArray());
                mineAwardDialog.show();
                break;
            case R.id.reload_btn:
                // Reload fetches only the count and the prizes; the rules and the winners list are
                // not requested again.
                getCount();
                getData();
                break;
        }
    }

    private void showEmpty() {
        // Visibility depends only on whether prize data exists, not on whether the wheel was
        // built.
        if (emptyView != null) {
            if (data == null || data.length() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels all requests recorded since initData; on calls that have already completed,
        // cancel has no effect.
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
