/*
 * Shows the member's account page: coin, gift-coin and score balances, reward totals, avatar,
 * name, real-name verification state and entries that open other screens. On creation and on every
 * onStart it reads cached User state to choose between the member name and the login/register
 * prompt. When a member id is stored, it posts to api/member/info, and setMineInfo writes the
 * reply into the views and back into User. A separate api/config/text request fetches the coin
 * display names and caches them in User, so later views can label balances before the network
 * answers. Most taps pass a login check and go to startLogin when it fails.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.ui.home.SignInActivity;
import com.solratra.auction.ui.mine.CommissionInfoActivity;
import com.solratra.auction.ui.mine.CompeteCoinActivity;
import com.solratra.auction.ui.mine.IncreaseCoinActivity;
import com.solratra.auction.ui.mine.MineAddressActivity;
import com.solratra.auction.ui.mine.MineCompeteActivity;
import com.solratra.auction.ui.mine.MineCouponActivity;
import com.solratra.auction.ui.mine.MineInfoActivity;
import com.solratra.auction.ui.mine.MineMsgActivity;
import com.solratra.auction.ui.mine.MineOrderActivity;
import com.solratra.auction.ui.mine.MineShaiDanActivity;
import com.solratra.auction.ui.mine.MineTeamActivity;
import com.solratra.auction.ui.mine.NameAuthenticationActivity;
import com.solratra.auction.ui.mine.NewPeopleHelpActivity;
import com.solratra.auction.ui.mine.ServiceCenterActivity;
import com.solratra.auction.ui.mine.ShareActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.CircleImageView;
import com.solratra.auction.widget.LoadDialog;
import com.bumptech.glide.Glide;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends BaseFragment {

    //竞币数目
    @BindView(R.id.paibi_tv)
    TextView paibiTv;
    //赠币数目
    @BindView(R.id.zengbi_tv)
    TextView zengbiTv;
    //积分数目
    @BindView(R.id.jifen_tv)
    TextView jifenTv;
    /**
     * Shows history_reward exactly as the server's string; exitResetData puts it back to 0.
     */
    @BindView(R.id.all_tv)
    TextView allTv;
    /**
     * Shows today_reward as sent by the server; reset to 0 when no member id is stored.
     */
    @BindView(R.id.today_tv)
    TextView todayTv;
    @BindView(R.id.header_img)
    CircleImageView headerImg;
    //名字
    @BindView(R.id.register_tv)
    TextView registerTv;
    /**
     * Spacer whose height initViews sets to the status bar height, so the header content sits
     * below the bar.
     */
    @BindView(R.id.status_tv)
    TextView statusTv;
    /**
     * First half of the 登录/注册 prompt; hidden while logged in, when registerTv shows the member
     * name instead.
     */
    @BindView(R.id.login_tv)
    TextView loginTv;
    /**
     * Label of the coin balance; replaced by virtual_name when one is cached or fetched.
     */
    @BindView(R.id.jingbi_text)
    TextView jbText;
    /**
     * The three zengbi labels all take virtual_coin_name, so a renamed gift coin reads the same
     * everywhere on the page.
     */
    @BindView(R.id.zengbi_text)
    TextView zbText;
    @BindView(R.id.zengbi_text1)
    TextView zbText1;
    @BindView(R.id.zengbi_text2)
    TextView zbText2;

    /**
     * Entry to name authentication; setMineInfo enables it only for is_real 0 or -1, and a result
     * code 10 disables it again.
     */
    @BindView(R.id.renzheng_tv)
    View renzhengTv;
    /**
     * Verification status text driven by is_real in setMineInfo and by result code 10 in
     * onActivityResult.
     */
    @BindView(R.id.real_tv)
    TextView realTv;

    //竞拍中的个数
    @BindView(R.id.buying_view)
    LinearLayout buyingView;
    //全部竞拍的个数
    @BindView(R.id.all_view)
    LinearLayout allView;
    //支付中的个数
    @BindView(R.id.pay_view)
    LinearLayout payView;
    //没中奖的个数
    @BindView(R.id.nobuy_view)
    LinearLayout nobuyView;
    /**
     * Opens the competitions screen at position 2; see onClick for the other positions.
     */
    @BindView(R.id.buyed_view)
    LinearLayout buyedView;

    /**
     * getInfo's callbacks stop this spinner whether the request succeeds or fails.
     */
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews(View view) {
        // Starts disabled so the authentication entry can't be opened before the info reply says
        // whether verification is still needed.
        renzhengTv.setEnabled(false);

        // From KitKat on, the spacer is as tall as the status bar reported for the host activity;
        // on older versions it collapses to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
//更改状态栏高度
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
            params.height = statusBarHeight;
        } else {
            params.height = 0;
        }

        // registerTv serves both as the name view and as the 注册 half of the prompt, so both
        // branches must set its text.
        final boolean login = User.isLogin();
        if (login) {
            loginTv.setVisibility(View.GONE);
            registerTv.setText(User.getName());
            setHeadImg();
        } else {
            loginTv.setVisibility(View.VISIBLE);
            registerTv.setVisibility(View.VISIBLE);
            loginTv.setText("登录/");
            registerTv.setText("注册");
        }

        // Coin names are fetched even when logged out, because they label the balance rows either
        // way.
        getText();
        // The info request needs a member id; with none, no request is sent.
        String memberId = User.getMemberId();
        if (Utils.noEmpty(memberId)) {
            getInfo();
        }

        // The member id is read again when the gesture fires, so a logout since creation skips the
        // request.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String memberId1 = User.getMemberId();
                if (Utils.noEmpty(memberId1)) {
                    getInfo();
                }
            }
        });

        // Names cached by an earlier getText reply are applied now; an empty value leaves the
        // layout's text in place.
        String virtual_name = User.getVirtual_name();
        String virtual_coin_name = User.getVirtual_coin_name();

        if (Utils.noEmpty(virtual_name)) {
            jbText.setText(virtual_name);
        }

        if (Utils.noEmpty(virtual_coin_name)) {
            zbText.setText(virtual_coin_name);
            zbText1.setText(virtual_coin_name);
            zbText2.setText(virtual_coin_name);
        }
    }

    @Override
    public void onStart() {
        // Runs on every return to this screen, so balances reload after other screens change them;
        // with no member id, every figure is reset to 0 and the prompt is shown.
        super.onStart();
        String memberId = User.getMemberId();
        if (Utils.noEmpty(memberId)) {
            getInfo();
        } else {
            exitResetData();
        }
        // Login state is checked again because it may have changed while another screen was in
        // front.
        final boolean login = User.isLogin();
        if (login) {
            loginTv.setVisibility(View.GONE);
            registerTv.setText(User.getName());
        } else {
            loginTv.setVisibility(View.VISIBLE);
            registerTv.setVisibility(View.VISIBLE);
            loginTv.setText("登录/");
            registerTv.setText("注册");
        }
    }

    /**
     * Posts with no parameters; on code 1 it stores the three names in User and relabels the coin
     * rows. A failed call is ignored, leaving cached or layout names.
     */
    private void getText() {
        HashMap<String, String> params = new HashMap<>();
        Call call = NetHelper.rawPost("api/config/text", params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    // Retrofit gives no body() for a non-2xx reply, so the error body is parsed
                    // the same way and its code decides.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        // ResponseBody.string() consumes the stream, so the text is read once into
                        // a local.
                        String string = body.string();
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // A missing data object yields null here, and the NullPointerException
                            // on the next line is caught below, so the labels stay unchanged.
                            JSONObject data = jsonObject.optJSONObject("data");
                            String virtual_name = data.optString("virtual_name");
                            String virtual_coin_name = data.optString("virtual_coin_name");
                            String score_exchange_name = data.optString("score_exchange_name");

                            User.setVirtual_name(virtual_name);
                            User.setVirtual_coin_name(virtual_coin_name);
                            User.setScore_exchange_name(score_exchange_name);

                            if (Utils.noEmpty(virtual_name)) {
                                jbText.setText(virtual_name);
                            }

                            if (Utils.noEmpty(virtual_coin_name)) {
                                zbText.setText(virtual_coin_name);
                                zbText1.setText(virtual_coin_name);
                                zbText2.setText(virtual_coin_name);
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

    /**
     * Public so a logout elsewhere can clear the page: every figure goes to 0, the avatar to the
     * default image, and the login/register prompt returns.
     */
    public void exitResetData() {
        paibiTv.setText("0");
        zengbiTv.setText("0");
        jifenTv.setText("0");
        allTv.setText("0");
        todayTv.setText("0");
        headerImg.setImageResource(R.drawable.normal_header);

        loginTv.setVisibility(View.VISIBLE);
        registerTv.setVisibility(View.VISIBLE);
        loginTv.setText("登录/");
        registerTv.setText("注册");
    }

    /**
     * Sends member_id and token, and passes the data object to setMineInfo only when code is 1.
     * Both callbacks stop the refresh spinner, checking it for null first.
     */
    private void getInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", User.getMemberId());
        params.put("token", User.getToken());
        Call call = NetHelper.rawPost("api/member/info", params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (swipeRefresh != null)
                        swipeRefresh.setRefreshing(false);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String string = body.string();
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            setMineInfo(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
                // Only a refused connection produces a toast; other failures just stop the
                // spinner.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
            }
        });
    }

    /**
     * opt getters return 0 or an empty string for missing keys, so a partial reply shows zeros
     * instead of throwing.
     */
    private void setMineInfo(JSONObject data) throws Exception {
        int coin = data.optInt("coin");
        int free_coin = data.optInt("free_coin");
        int score = data.optInt("score");
        int is_real = data.optInt("is_real");
        String history_reward = data.optString("history_reward");
        String today_reward = data.optString("today_reward");
        String sex = data.optString("sex");
        String name = data.optString("name");

        User.setIs_real(is_real);
        registerTv.setText(name);
        // Integers become text by concatenation, e.g. coin 12 shows "12".
        paibiTv.setText(coin + "");
        zengbiTv.setText(free_coin + "");
        jifenTv.setText(score + "");
        allTv.setText(history_reward);
        todayTv.setText(today_reward);
        // The avatar comes from the thumb cached in User, which this reply does not update.
        setHeadImg();
        User.setCoin(coin);
        User.setSex(sex);
        User.setScore(score);
        User.setFreeCoin(free_coin);
        User.setHistory_reward(history_reward);
        User.setToday_reward(today_reward);





        // is_real 1 reads as passed, 0 as not verified, -1 as rejected and 2 as under review. Only
        // 0 and -1 enable the entry so a new request can be submitted; any other value leaves the
        // text as it was.
        if (1 == is_real) {
            realTv.setText("认证通过");
        } else if (0 == is_real) {
            renzhengTv.setEnabled(true);
            realTv.setText("未认证");
        } else if (-1 == is_real) {
            renzhengTv.setEnabled(true);
            realTv.setText("审核失败");
        } else if (2 == is_real) {
            realTv.setText("审核中");
        }
    }

    /**
     * Loads only when a thumb path is cached, resolved through Utils.getImgUrl, with the default
     * avatar on load error; an empty thumb leaves the current image.
     */
    private void setHeadImg() {
        String thumb = User.getThumb();
        if (Utils.noEmpty(thumb)) {
            Glide.with(this).load(Utils.getImgUrl(thumb)).error(R.drawable.normal_header).into(headerImg);
        }
    }

    /**
     * Most entries pass through a login check; service centre, settings, help, the tab switch and
     * the authentication entry open without one.
     */
    @OnClick({R.id.header_img, R.id.qiandao_tv, R.id.adress_tv, R.id.shaidan_tv, R.id.order_tv, R.id.sjq_tv,
            R.id.renzheng_tv, R.id.share_tv, R.id.team_tv, R.id.help_tv, R.id.center_tv, R.id.gouquan_tv,
            R.id.info_tv, R.id.set, R.id.msg, R.id.login_tv, R.id.register_tv, R.id.all_view, R.id.buying_view,
            R.id.buyed_view, R.id.nobuy_view, R.id.pay_view, R.id.paibi_view, R.id.zengbi_view, R.id.jifen_view,
            R.id.all_tv, R.id.today_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adress_tv:
                startActivityByClass(MineAddressActivity.class);
                break;
            // Positions 0 to 4 go, in order, to the all, buying, buyed, nobuy and pay views, and
            // are passed to MineCompeteActivity as the position extra.
            case R.id.all_view:
                startMineCompeteActivity(0);
                break;
            case R.id.buying_view:
                startMineCompeteActivity(1);
                break;
            case R.id.buyed_view:
                startMineCompeteActivity(2);
                break;
            case R.id.nobuy_view:
                startMineCompeteActivity(3);
                break;
            case R.id.pay_view:
                startMineCompeteActivity(4);
                break;
            case R.id.paibi_view:
                startActivityByClass(CompeteCoinActivity.class);
                break;
            case R.id.jifen_view:
                startActivityByClass(IntegralInfoActivity.class);
                break;
            case R.id.zengbi_view:
                startActivityByClass(IncreaseCoinActivity.class);
                break;
            case R.id.center_tv:
                startActivity(new Intent(mContext, ServiceCenterActivity.class));
                break;
            case R.id.info_tv:
                startActivityByClass(CommissionInfoActivity.class);
                break;
            case R.id.register_tv:
                startActivityByClass(RegisterActivity.class);
                break;
            case R.id.shaidan_tv:
                startActivityByClass(MineShaiDanActivity.class);
                break;
            case R.id.order_tv:
                startActivityByClass(MineOrderActivity.class);
                break;
            // Request code 100 makes onActivityResult reload member info when this screen returns.
            case R.id.renzheng_tv:
                Intent intent = new Intent(mContext, NameAuthenticationActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.msg:
                startActivityByClass(MineMsgActivity.class);
                break;
            case R.id.qiandao_tv:
                startActivityByClass(SignInActivity.class);
                break;
            case R.id.sjq_tv:
                startActivityByClass(MineCouponActivity.class);
                break;
            case R.id.share_tv:
                startActivityByClass(ShareActivity.class);
                break;
            case R.id.set:
                startActivity(new Intent(mContext, SetActivity.class));
                break;
            case R.id.team_tv:
                startActivityByClass(MineTeamActivity.class);
                break;
            // Switches the host activity to page index 2 instead of opening a new screen.
            case R.id.gouquan_tv:
                ((MainActivity) getActivity()).setCurrentItem(2);
                break;
            case R.id.help_tv:
                startActivity(new Intent(mContext, NewPeopleHelpActivity.class));
                break;
            case R.id.login_tv:
                startActivityByClass(LoginActivity.class);
                break;
            case R.id.header_img:
                startActivityByClass(MineInfoActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in members get the competitions screen opened at the given tab position; others are
     * sent to startLogin.
     */
    public void startMineCompeteActivity(int position) {
        final boolean login = User.isLogin();
        if (login) {
            Intent intent = new Intent(mContext, MineCompeteActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            startLogin();
        }
    }

    /**
     * Shared login gate: opens cls only when logged in, otherwise startLogin.
     */
    private void startActivityByClass(Class cls) {
        final boolean login = User.isLogin();
        if (login) {
            startActivity(new Intent(mContext, cls));
        } else {
            startLogin();
        }
    }

    /**
     * Public counterpart of onStart without the reset: it refreshes the name or prompt and reloads
     * info when a member id exists.
     */
    public void setInfo() {
        final boolean login = User.isLogin();
        if (login) {
            loginTv.setVisibility(View.GONE);
            registerTv.setText(User.getName());
        } else {
            loginTv.setVisibility(View.VISIBLE);
            registerTv.setVisibility(View.VISIBLE);
            loginTv.setText("登录/");
            registerTv.setText("注册");
        }

        String memberId = User.getMemberId();
        if (Utils.noEmpty(memberId)) {
            getInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from name authentication reloads member info, whatever the result code.
        if (requestCode == 100) {
            String memberId = User.getMemberId();
            if (Utils.noEmpty(memberId)) {
                getInfo();
            }
        }

        // Result code 10 marks the request as under review at once, independent of the request
        // code, and disables the entry so it can't be resubmitted.
        if (resultCode == 10) {
            renzhengTv.setEnabled(false);
            realTv.setText("审核中");
        }
    }
}
