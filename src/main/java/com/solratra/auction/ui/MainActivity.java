/*
 * Hosts five fragments under a bottom navigation bar and, on top of the web-socket base activity,
 * passes socket JSON and local broadcasts on to whichever of those fragments are attached. init
 * builds the fragment list, starts the text, config and coin requests through NetHelper, and
 * registers a local receiver that onDestroy later unregisters. The coin overlay works in two
 * steps: coinNum fills free_coin and shows zengbiView, then a tap on imgView runs receiveCoin,
 * whose success sets isReceive so that later taps only close the overlay. Each network callback
 * parses the body, or the error body when the body is null, and acts only when the JSON code is 1.
 */
package com.solratra.auction.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.AbsBaseWebSocketActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.websocket.AbsBaseWebSocketService;
import com.solratra.auction.websocket.WebSocketService;
import com.solratra.auction.websocket.event.WebSocketSendDataErrorEvent;
import com.solratra.auction.widget.BottomNavigation;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.wxapi.WeiXApp;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AbsBaseWebSocketActivity {

    @BindView(R.id.bottom_view)
    BottomNavigation bottomView;
    @BindView(R.id.num_tv)
    TextView numTv;
    @BindView(R.id.img_view)
    ImageView imgView;
    @BindView(R.id.zengbi_view)
    View zengbiView;
    private FragmentManager manager;
    private ArrayList<Fragment> list;
    private HomeFragment homeFragment;
    private ClassFragment classFragment;
    private ShoppingFragment shopFragment;
    private TransactionFragment tranFragment;
    private MineFragment mineFragment;
    private MyBroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the msg extra of the latest notifity broadcast; it is assigned before homeFragment and
     * tranFragment are told to refresh their notifications.
     */
    public String notifityMsg;

    /**
     * Read once in init; coinNum and receiveCoin both send it as member_id, and an empty value
     * skips the coin query entirely.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHome = true;
        whiteStatus = false;
        setContentView(R.layout.activity_main);
    }

    @Override
    protected Class<? extends AbsBaseWebSocketService> getWebSocketClass() {
        // The base activity connects through WebSocketService; its JSON arrives in
        // onCommonResponse below.
        return WebSocketService.class;
    }

    @Override
    protected void onCommonResponse(JSONObject response) {
        // Each socket message goes to both fragments, but only once init has created them and
        // while they are attached; before init both fields are null and the message is dropped.
        if (classFragment != null) {
            if (classFragment.isAdded() && !classFragment.isDetached()) {
                classFragment.putMap(response);
            }
        }
        if (homeFragment != null) {
            if (homeFragment.isAdded() && !homeFragment.isDetached()) {
                homeFragment.putMap(response);
            }
        }
    }

    @Override
    protected void onErrorResponse(WebSocketSendDataErrorEvent response) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resets the mine fragment's data, then selects position 4, which is mineFragment's index
        // in the list built by init.
        super.onNewIntent(intent);
        if (mineFragment != null) {
            if (mineFragment.isAdded() && !mineFragment.isDetached()) {
                mineFragment.exitResetData();
            }
        }
        setCurrentItem(4);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        // Both config requests start before the fragments exist; their callbacks write only to
        // User and WeiXApp, so they do not depend on the fragment setup below.
        getText();
        getWxConfig();
        list = new ArrayList<>();
        homeFragment = new HomeFragment();
        classFragment = new ClassFragment();
        shopFragment = new ShoppingFragment();
        tranFragment = new TransactionFragment();
        mineFragment = new MineFragment();

        manager = getSupportFragmentManager();
        // Insertion order fixes the positions 0 to 4 (home, class, shopping, transaction, mine)
        // that setCurrentItem selects by.
        list.add(homeFragment);
        list.add(classFragment);
        list.add(shopFragment);
        list.add(tranFragment);
        list.add(mineFragment);
        bottomView.setManager(manager);
        bottomView.setFragments(list);

        memberId = User.getMemberId();
        // Without a member id accepted by Utils.noEmpty the coin query is never sent, so
        // zengbiView stays in its layout state.
        if (Utils.noEmpty(memberId)) {
            coinNum();
        }
        // Listens only for the notifity action; the registration is undone in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("notifity");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void coinNum() {

        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", memberId);
        // Posts member_id and, on a valid reply, shows the coin overlay; a failed call leaves the
        // screen unchanged.
        NetHelper.rawPost("api/freecoin/newFreeCoinNum", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        // Retrofit leaves body() null for non-2xx replies, so the error body is
                        // parsed instead to still read the server's JSON.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // optInt yields 0 for a missing key, so a reply without code is ignored
                        // and one without disabled is treated as not disabled.
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            int disabled = data.optInt("disabled");
                            int status = data.optInt("status");
                            // Example: {"code":1,"data":{"disabled":0,"status":1,"free_coin":"5"}}
                            // sets numTv to 5 and shows the overlay; disabled 1 or status 0 leaves
                            // it hidden.
                            if (disabled == 0) {
                                if (1 == status) {
                                    // Kept in the field so the toast after a successful claim can
                                    // repeat the amount.
                                    free_coin = data.optString("free_coin");
                                    numTv.setText(free_coin);
                                    zengbiView.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            }
        });
    }

    /**
     * Coin amount from coinNum, reused by the click handler's toast.
     */
    private String free_coin;
    /**
     * Becomes true only after a successful receiveCoin reply and is never reset in this activity.
     */
    private boolean isReceive;

    /**
     * Claims the coins for memberId; the caller disables imgView first and every callback path
     * here enables it again.
     */
    private void receiveCoin() {
        LoadDialog.show(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", memberId);
        NetHelper.rawPost("api/freecoin/receiveFreeCoin", map).enqueue(new Callback<ResponseBody>() {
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
                            // After success the count text is cleared and the image swapped;
                            // isReceive makes the next tap close the overlay instead of posting
                            // again.
                            isReceive = true;
                            numTv.setText("");
                            imgView.setImageResource(R.drawable.lqcg_icon);
                        } else {
                            // A non-1 code shows the server's own msg text.
                            CustomToast.showToast(mContext, jsonObject.optString("msg"));
                        }
                    } else {
                        CustomToast.showToast(mContext, "领取增币失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, "领取增币失败");
                }
                // Placed after the try/catch so each onResponse outcome, including a parse error,
                // undoes the disable done in onClick.
                imgView.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A transport failure also closes the dialog and re-enables the image; only
                // ConnectException gets the connection message.
                LoadDialog.dismiss(mContext);
                imgView.setEnabled(true);
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                } else {
                    CustomToast.showToast(mContext, "获取详情失败");
                }
            }
        });
    }

    private void getText() {

        HashMap<String, String> map = new HashMap<>();
        // Posts an empty map and stores the three display names from the reply in User; failures
        // are silent.
        NetHelper.rawPost("api/config/text", map).enqueue(new Callback<ResponseBody>() {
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

                            JSONObject data = jsonObject.optJSONObject("data");
                            String virtual_name = data.optString("virtual_name");
                            String virtual_coin_name = data.optString("virtual_coin_name");
                            String score_exchange_name = data.optString("score_exchange_name");
                            // Names are stored even when empty, because optString returns an empty
                            // string for missing keys.
                            User.setVirtual_name(virtual_name);
                            User.setVirtual_coin_name(virtual_coin_name);
                            User.setScore_exchange_name(score_exchange_name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            }
        });
    }

    @OnClick({R.id.close_img, R.id.img_view, R.id.btn_cai})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_img:
                // The close button only hides the overlay; it does not change isReceive.
                if (zengbiView.getVisibility() != View.GONE) {
                    zengbiView.setVisibility(View.GONE);
                }
                break;
            case R.id.img_view:
                // Once claimed, a tap just hides the overlay and repeats the amount from
                // free_coin.
                if (isReceive) {
                    zengbiView.setVisibility(View.GONE);
                    CustomToast.showToast(mContext, "您已成功领取" + free_coin + "赠币");
                } else {
                    // Disabling before the request keeps repeated taps from sending a second claim
                    // while one is pending.
                    imgView.setEnabled(false);
                    receiveCoin();
                }
                break;
            case R.id.btn_cai:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes a visible overlay; only when it is gone does back reach the
        // default behavior.
        if (zengbiView.getVisibility() != View.GONE) {
            zengbiView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置应当展示的界面
     *
     * @param position
     */
    public void setCurrentItem(int position) {
        // Delegates to bottomView, using the position order of the list given to it in init.
        bottomView.setCurrentItem(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 50 refreshes the mine fragment's info, and only while it is attached.
        if (50 == resultCode) {
            if (mineFragment != null) {
                if (mineFragment.isAdded() && !mineFragment.isDetached()) {
                    mineFragment.setInfo();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, which must have run for localBroadcastManager and
        // broadcastReceiver to be set.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Inner, non-static receiver, so it can write notifityMsg and reach the activity's fragments.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("notifity".equals(action)) {
                if (intent != null) {
                    notifityMsg = intent.getStringExtra("msg");
                    // homeFragment and tranFragment are dereferenced without null checks; this
                    // relies on init creating them before it registers the receiver.
                    if (homeFragment.isAdded() && !homeFragment.isDetached()) {
                        homeFragment.setNotification();
                    }
                    if (tranFragment.isAdded() && !tranFragment.isDetached()) {
                        tranFragment.setNotification();
                    }
                }
            }
        }

    }

    /**
     * 获取微信的配置信息
     */
    private void getWxConfig() {

        HashMap<String, String> map = new HashMap<>();
        // Fetches app_id and app_secret with an empty request map and copies them into WeiXApp's
        // static fields.
        NetHelper.rawPost("api/wx/getwxconfig", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String appId = data.optString("app_id");
                            String app_secret = data.optString("app_secret");
                            // Both values must pass Utils.noEmpty; otherwise neither static field
                            // is changed, so a partial reply keeps the previous pair.
                            if (Utils.noEmpty(appId) && Utils.noEmpty(app_secret)) {
                                WeiXApp.APP_ID = appId;
                                WeiXApp.APP_SECRET = app_secret;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Only connection errors are reported to the user; other failures leave the
                // previous configuration in place silently.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

}
