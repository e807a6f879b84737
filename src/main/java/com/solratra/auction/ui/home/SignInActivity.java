/*
 * Shows a seven-day sign-in screen. On setup it fetches the per-day reward list and the member's
 * score and streak, and a tap on any day tile signs the member in. Three Retrofit calls post to
 * the "api/sign/" endpoints and parse a JSON envelope in which a "code" of 1 means success. On
 * success a call writes score and streak into User and repaints the tiles. Every enqueued call is
 * kept in callList so onDestroy can cancel it, and an overlay, toastView, reports a successful
 * sign-in and is closed before the screen itself on back.
 */
package com.solratra.auction.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.mine.IntegralListActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.widget.LoadDialog;
import com.solratra.auction.widget.SignRuleDialog;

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

public class SignInActivity extends IBaseActivity {
    /**
     * Acts as a spacer whose height initData sets to the status bar height.
     */
    @BindView(R.id.status)
    TextView statusTv;
    @BindView(R.id.sing_num)
    TextView singNum;
    @BindView(R.id.ingegral_tv)
    TextView ingegralTv;
    @BindView(R.id.sign_tv)
    TextView signTv;
    @BindView(R.id.toast_view)
    View toastView;
    /**
     * Text inside the success overlay, separate from singNum, which shows the streak in the page
     * header.
     */
    @BindView(R.id.sign_num)
    TextView signNum;
    @BindView(R.id.hdjf_tv)
    TextView hdjfTv;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    /**
     * The seven day tiles view1 to view7 pair by number with jf1Tv to jf7Tv, which show each day's
     * reward.
     */
    @BindView(R.id.view_1)
    LinearLayout view1;
    @BindView(R.id.view_2)
    LinearLayout view2;
    @BindView(R.id.view_3)
    LinearLayout view3;
    @BindView(R.id.view_4)
    LinearLayout view4;
    @BindView(R.id.view_5)
    LinearLayout view5;
    @BindView(R.id.view_6)
    LinearLayout view6;
    @BindView(R.id.view_7)
    LinearLayout view7;
    @BindView(R.id.jf1_tv)
    TextView jf1Tv;
    @BindView(R.id.jf2_tv)
    TextView jf2Tv;
    @BindView(R.id.jf3_tv)
    TextView jf3Tv;
    @BindView(R.id.jf4_tv)
    TextView jf4Tv;
    @BindView(R.id.jf5_tv)
    TextView jf5Tv;
    @BindView(R.id.jf6_tv)
    TextView jf6Tv;
    @BindView(R.id.jf7_tv)
    TextView jf7Tv;
    /**
     * Holds every call this screen enqueues, including each sign-in attempt, so onDestroy can
     * cancel them; entries are never removed, so the list grows past its initial capacity of three
     * after repeated taps.
     */
    private List<Call>callList;

    /**
     * Only sets the base-class flags and the layout; the views are filled in initData.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHome=true;
        whiteStatus=false;
        setContentView(R.layout.activity_sign);

    }

    @Override
    public void initData() {
        // Allocated before signList and signScore below, because both add their calls to it.
        callList=new ArrayList<>(3);
        // On API 19 and later the spacer takes the status bar height; below that it collapses to
        // zero.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DeviceUtils.getStatusBarHeight(this);
            layoutParams.height=statusBarHeight;
        }else {
            layoutParams.height=0;
        }
        // Shows the cached User values at once; signScore replaces them when the server answers.
        singNum.setText("连续"+ User.getNum()+"天");
        ingegralTv.setText("我的积分："+User.getScore());
        // With nested scrolling off, the rules list scrolls together with its parent instead of on
        // its own.
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The three rule lines are fixed text, passed to IntegralDesAdapter as a JSONArray.
        JSONArray  jsonArray=new JSONArray();
        jsonArray.put("1、积分可用于大市场免费兑换商品。");
        jsonArray.put("2、积分可兑换拼豆继续参与竞买活动。");
        jsonArray.put("3、最终解释权归竞买系统所有，对于恶意扰乱规则用户，我们将有权对其账号进行积分扣除等处理措施!");
        recycler.setAdapter(new IntegralDesAdapter(mContext,jsonArray));
        // Both requests run at once and may finish in either order. signList sets only the tiles'
        // reward text, while signScore sets their colour and enabled state, so neither overwrites
        // the other.
        signList();
        signScore();
    }
    /**
     * Every day tile sends the same createSign request, and which tile was tapped is not sent.
     * setSignDay disables tiles already signed, so those do not fire this handler.
     */
    @OnClick({R.id.back,R.id.view_1,R.id.view_2,R.id.view_3,R.id.view_4,R.id.view_5,R.id.view_6,R.id.view_7,
            R.id.close_img,R.id.toast_view,R.id.rule_view,R.id.jfmx_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // An open success overlay is closed first, and only a second press finishes the
                // activity, the same rule as onBackPressed.
                if (toastView.getVisibility() == View.VISIBLE) {
                    toastView.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.rule_view:
                showRule();
                break;
            case R.id.view_1:
            case R.id.view_2:
            case R.id.view_3:
            case R.id.view_4:
            case R.id.view_5:
            case R.id.view_6:
            case R.id.view_7:
                createSign();
                break;
            case R.id.close_img:
            case R.id.toast_view:
                toastView.setVisibility(View.GONE);
                break;
            case R.id.jfmx_tv:
                startActivity(new Intent(mContext, IntegralListActivity.class));
                break;

        }
    }
    /**
     * Builds a new rules dialog on every tap.
     */
    private void showRule(){
       SignRuleDialog signRuleDialog =new SignRuleDialog(mContext);
       signRuleDialog.show();
    }
    /**
     * 获取用户积分和签到天数
     */
    private void signScore() {
        // Only member_id is sent; the reply's data object carries score, num (the streak) and
        // is_sign.
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", User.getMemberId());
      Call<ResponseBody> call=  NetHelper.rawPost("api/sign/" + "signScore", params);
        callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody responseBody = response.body();
                    // Retrofit leaves body() null for non-2xx replies, so the error body is parsed
                    // instead in case the server still sent its JSON envelope.
                    if (responseBody==null){
                        responseBody=response.errorBody();
                    }
                    if (responseBody!=null){
                        String str=responseBody.string();
                        JSONObject jsonObject=new JSONObject(str);
                        // A missing "code" reads as 0 through optInt and leads to the msg toast; a
                        // missing data object throws at dataObj.optInt and ends in the catch
                        // toast.
                        if (jsonObject.optInt("code")==1){
                            JSONObject dataObj=jsonObject.optJSONObject("data");

                            int score=dataObj.optInt("score");
                            int num=dataObj.optInt("num");
                            int isSign=dataObj.optInt("is_sign");
                            //保存数据
                            User.setScore(score);
                            User.setNum(num);

                            singNum.setText("连续"+num+"天");
                            ingegralTv.setText("我的积分："+score);
                            if (isSign==0) {
                                signTv.setText("已签到");
                            } else {
                                signTv.setText("未签到");
                            }
                            // For example, num=3 disables and greys tiles one to three and resets
                            // tiles four to seven.
                            setSignDay(num);
                        }else {
                            CustomToast.showToast(mContext,jsonObject.optString("msg"));
                        }
                    }else {
                        CustomToast.showToast(mContext,"获取签到信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext,"获取签到信息失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A ConnectException gets the network-failure message; every other failure,
                // timeouts included, gets the generic one.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext,"网络连接失败");
                } else {
                    CustomToast.showToast(mContext,"获取签到信息失败");
                }
            }
        });
    }

    /**
     * 签到积分列表
     */
    private void signList() {
        // The loading dialog is dismissed in both callbacks, and before parsing in onResponse, so
        // a parse error cannot leave it open.
        LoadDialog.show(mContext);
        HashMap<String, String> params = new HashMap<>();
     // Sends an empty parameter map; unlike the other two requests, no member_id is attached.
     Call<ResponseBody> call= NetHelper.rawPost("api/sign/" + "signList", params);
     callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody==null){
                        responseBody=response.errorBody();
                    }
                    if (responseBody!=null){
                        String str=responseBody.string();
                        JSONObject jsonObject=new JSONObject(str);
                        if (jsonObject.optInt("code")==1){
                            // Read as an array of per-day rewards; setJiFen accepts a null or
                            // empty array and then changes nothing.
                            JSONArray jsonArray=jsonObject.optJSONArray("data");
                            setJiFen(jsonArray);

                        }else {
                            CustomToast.showToast(mContext,jsonObject.optString("msg"));
                        }
                    }else {
                        CustomToast.showToast(mContext,"获取签到信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext,"获取签到信息失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext,"网络连接失败");
                } else {
                    CustomToast.showToast(mContext,"获取签到信息失败");
                }
            }
        });
    }
    /**
     * 签到
     */
    private void createSign() {
        LoadDialog.show(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", User.getMemberId());
       // Each tap adds a new call to callList, so several taps before a reply send several sign-in
       // requests.
       Call<ResponseBody> call= NetHelper.rawPost("api/sign/" + "createSign", params);
       callList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody==null){
                        responseBody=response.errorBody();
                    }
                    if (responseBody!=null){
                        String str=responseBody.string();
                        JSONObject jsonObject=new JSONObject(str);
                        if (jsonObject.optInt("code")==1){
                            toastView.setVisibility(View.VISIBLE);
                            JSONObject obj=jsonObject.optJSONObject("data");
                            int num=obj.optInt("num");
                            int score=obj.optInt("score");
                            // sign_score is read as a string and shown as it arrives, so it needs
                            // no numeric format.
                            String sign_score=obj.optString("sign_score");
                            signNum.setText("已成功签到"+num+"天");//已成功签到3天
                            hdjfTv.setText("已成功获得"+sign_score+"积分");//已成功获得3积分
                            signTv.setText("已签到");
                            //保存数据
                            User.setNum(num);
                            // The header streak is updated as well as the overlay, and User stores
                            // num so the cached values initData shows next time match.
                            singNum.setText("连续"+num+"天");
                            User.setScore(score);
                            ingegralTv.setText("我的积分："+score);

                            // Repaints all tiles from the new streak, which disables the tile just
                            // signed.
                            setSignDay(num);
                        }else {
                            CustomToast.showToast(mContext,jsonObject.optString("msg"));
                        }
                    }else {
                        CustomToast.showToast(mContext,"签到失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext,"签到失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(mContext);
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext,"网络连接失败");
                } else {
                    CustomToast.showToast(mContext,"签到失败");
                }
            }
        });
    }
    /**
     * Maps array index i to the text of tile i+1. For example ["5","10"] gives "积分＋5" on day one
     * and "积分＋10" on day two. Entries past the seventh are ignored, tiles without an entry keep
     * their current text, and optString turns a number entry into its decimal text.
     */
    private void setJiFen(JSONArray jsonArray){
        if (jsonArray!=null&&jsonArray.length()>0){
            for (int i = 0; i <jsonArray.length() ; i++) {
                  if (i==0){
                      jf1Tv.setText("积分＋"+jsonArray.optString(i));
                  }else if (1==i){
                      jf2Tv.setText("积分＋"+jsonArray.optString(i));
                  }else if (2==i){
                      jf3Tv.setText("积分＋"+jsonArray.optString(i));
                  }else if (3==i){
                      jf4Tv.setText("积分＋"+jsonArray.optString(i));
                  }else if (4==i){
                      jf5Tv.setText("积分＋"+jsonArray.optString(i));
                  }else if (5==i){
                      jf6Tv.setText("积分＋"+jsonArray.optString(i));
                  }else if (6==i){
                      jf7Tv.setText("积分＋"+jsonArray.optString(i));
                  }
            }
        }
    }
    /**
     * Resets all seven tiles through setSign, then disables the first num of them and gives them
     * the signed background and grey reward text. A num of zero or less leaves every tile
     * unsigned, and a num above seven marks all seven, since later indexes match no branch.
     */
    private void setSignDay(int num){
        setSign();
        for (int i = 0; i <num ; i++) {
            if (i==0){
                view1.setEnabled(false);
                view1.setBackgroundResource(R.drawable.yes_sign_bg);
                jf1Tv.setTextColor(getResources().getColor(R.color.color_999999));
            }else if (1==i){
                view2.setEnabled(false);
                view2.setBackgroundResource(R.drawable.yes_sign_bg);
                jf2Tv.setTextColor(getResources().getColor(R.color.color_999999));
            }else if (2==i){
                view3.setEnabled(false);
                view3.setBackgroundResource(R.drawable.yes_sign_bg);
                jf3Tv.setTextColor(getResources().getColor(R.color.color_999999));
            }else if (3==i){
                view4.setEnabled(false);
                view4.setBackgroundResource(R.drawable.yes_sign_bg);
                jf4Tv.setTextColor(getResources().getColor(R.color.color_999999));
            }else if (4==i){
                view5.setEnabled(false);
                view5.setBackgroundResource(R.drawable.yes_sign_bg);
                jf5Tv.setTextColor(getResources().getColor(R.color.color_999999));
            }else if (5==i){
                view6.setEnabled(false);
                view6.setBackgroundResource(R.drawable.yes_sign_bg);
                jf6Tv.setTextColor(getResources().getColor(R.color.color_999999));
            }else if (6==i){
                view7.setEnabled(false);
                view7.setBackgroundResource(R.drawable.yes_sign_bg);
                jf7Tv.setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
    }
    /**
     * Returns every tile to the enabled, unsigned look, so a shorter streak from a later response
     * clears tiles marked earlier.
     */
    private void setSign(){
        setStyle(view1,jf1Tv);
        setStyle(view2,jf2Tv);
        setStyle(view3,jf3Tv);
        setStyle(view4,jf4Tv);
        setStyle(view5,jf5Tv);
        setStyle(view6,jf6Tv);
        setStyle(view7,jf7Tv);
    }
    /**
     * Enabling the tile lets it fire onClick, and so createSign, again.
     */
    private void setStyle(View view,TextView textView){
        view.setEnabled(true);
        view.setBackgroundResource(R.drawable.no_sign_bg);
        textView.setTextColor(getResources().getColor(R.color.color_323232));
    }

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the on-screen back button: an open overlay is
        // closed before the activity is left.
        if (toastView.getVisibility() == View.VISIBLE) {
            toastView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every call stored in the list before the activity is torn down, the finished
        // ones included, since the list keeps them all.
        for (Call call:callList){
            if (call!=null){
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
