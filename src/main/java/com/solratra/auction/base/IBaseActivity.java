/*
 * Base activity that puts a shared status-bar and action-bar header above every layout given by
 * resource id, and registers each instance with ActivityManager so the app exits once the last
 * activity is destroyed. setContentView(int) drives the flow: addContent inflates the header,
 * initActionBar looks up its views and wires the clicks, setActionBarStyle applies the colours,
 * setStatusBar sizes the status strip, then ButterKnife binds and initData runs. Subclasses must
 * set isHome and whiteStatus before calling setContentView, because both are read only during that
 * call. send forwards text to the first MainActivity found in the managed stack.
 */
package com.solratra.auction.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solratra.auction.R;
import com.solratra.auction.ui.MainActivity;
import com.solratra.auction.utils.ActivityManager;
import com.solratra.auction.utils.DeviceUtils;
import com.solratra.auction.utils.SystemUtil;

import java.util.Iterator;
import java.util.Stack;

public abstract class IBaseActivity extends MPermissionsActivity{

    protected Context mContext;
    // 状态栏和ActionBar整体view
    protected View actionView;
    // 状态栏
    protected View statusTv;
    // 白色显示还是黑色显示
    protected boolean whiteStatus = true;
    // 是否为首页，首页隐藏状态栏和ActionBar
    protected boolean isHome = false;
    // ActionBar
    protected View actionBar;
    // ActionBar右边的view
    protected TextView actionMore;
    // ActionBar中间的Title
    protected TextView actionTitle;
    // 右边文字控件的view
    protected View moreView;
    // 返回view
    protected View backView;
    // 返回图片
    protected View backImg;
    // 返回文字
    protected TextView backTv;

    /**
     * Registering here pairs with the removal in onDestroy, which keeps the ActivityManager count
     * in step with live activities.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置activity管理
        ActivityManager.getActivityManager().addActivity(this);
        mContext=this;
    }

    /**
     * Order matters: setStatusBar reads statusTv, which exists only after addContent inflated the
     * header, and initData runs last so subclasses see views already bound by ButterKnife.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(addContent(layoutResID));
        // 设置状态栏
        setStatusBar();
        ButterKnife.bind(this);
        initData();
    }

    /**
     * Unlike the layout-id variant, this adds no header and never calls initData; the status strip
     * is set only when a header was added earlier.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (statusTv != null) setStatusBar();
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁时将移除缓存的Activity，关闭app则全部Activity销毁
        ActivityManager.getActivityManager().finishActivity(this);
        // When the size reaches 0 after removing this activity, exit is called, so closing the
        // last screen ends the app.
        int size = ActivityManager.getActivityManager().getActivitySize();
        if(size==0){
            ActivityManager.getActivityManager().exit();
        }
    }

    /**
     * 给activity_layout.xml设置内容
     */
    public View addContent(int id) {
        LinearLayout view = addActionBar();
        // The inflate call passes a null parent, so the XML root's own size is dropped;
        // MATCH_PARENT in both directions is applied here instead.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View root = LayoutInflater.from(this).inflate(id,
                null);
        root.setLayoutParams(params);
        view.addView(root);
        // Window insets are not applied to the container, because statusTv reserves the status-bar
        // height itself.
        view.setFitsSystemWindows(false);
        return view;
    }

    /**
     * 添加状态栏和标题栏
     */
    private LinearLayout addActionBar() {
        LinearLayout view = new LinearLayout(this);
        // Vertical orientation stacks the header above the inflated page content.
        view.setOrientation(LinearLayout.VERTICAL);
        actionView = LayoutInflater.from(this).inflate(
                R.layout.action_bar_view, null);
        view.addView(actionView);
        // 初始化ActionBar
        initActionBar();
        // 设置状态栏和ActionBar样式
        setActionBarStyle();
        return view;
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        statusTv = actionView.findViewById(R.id.status_tv);
        actionBar = actionView.findViewById(R.id.action_bar);
        actionMore = actionView.findViewById(R.id.action_more);
        actionTitle = actionView.findViewById(R.id.action_title);
        moreView = actionView.findViewById(R.id.more_view);
        backView = actionView.findViewById(R.id.back_view);
        backImg = actionView.findViewById(R.id.back_img);
        backTv = actionView.findViewById(R.id.back_tv);
        // The clicks go to the overridable backListener and moreListener, so subclasses change
        // behaviour by overriding them rather than replacing listeners.
        backView.setOnClickListener(v->backListener());
        moreView.setOnClickListener(v->moreListener());
        // The whole header, status strip included, is removed from layout for home pages.
        if(isHome){
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置Actionbar样式
     */
    private void setActionBarStyle() {
        // With whiteStatus true the layout's default look stays; false switches to status_bg with
        // white title, right text, back text and the white back icon.
        if (!whiteStatus) {
            actionView.setBackgroundResource(R.drawable.status_bg);
            actionTitle.setTextColor(getResources().getColor(R.color.white));
            actionMore.setTextColor(getResources().getColor(R.color.white));
            backTv.setTextColor(getResources().getColor(R.color.white));
            backImg.setBackgroundResource(R.drawable.white_back);
        }
    }

    /**
     * 显示或隐藏ActionBar
     *
     * @param isShow
     */
    public void showActionBar(boolean isShow) {
        // Only the bar row is toggled; statusTv stays, so the status-bar space is kept either way.
        if (isShow) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏返回按钮
     *
     * @param isShow
     */
    public void showBackView(boolean isShow) {
        if (isShow) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置ActionBar 中间标题的文字
     *
     * @param str
     */
    public void setTitle(String str) {
        // The null check makes calls before setContentView(int) do nothing instead of throwing.
        if (str != null && actionTitle != null) {
            actionTitle.setText(str);
        }
    }

    /**
     * 设置ActionBar右边的图标,默认为空
     * @param imgId
     */
    public void setActionMoreBg(int imgId) {
        if (actionMore != null) {
            actionMore.setVisibility(View.VISIBLE);
            // The drawable goes to the right-hand slot; an imgId of 0 clears it but still leaves
            // actionMore visible.
            actionMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
        }
    }

    /**
     * 设置ActionBar右边的文字，默认为空
     * @param str
     */
    public void setActionMoreContent (String str) {
        if (actionMore != null && str != null) {
            actionMore.setVisibility(View.VISIBLE);
            actionMore.setText(str);
        }
    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 返回listener, 默认关闭当前Activity
     */
    public void backListener (){
        // The default back action closes only this activity; onDestroy then handles the exit
        // check.
        finish();
    }
    /**
     * ActionBar右边点击listener,默认不做任何操作
     */
    public void moreListener () {};

    /**
     * 设置状态栏
     */
    private void setStatusBar() {
        // The cast requires statusTv's parent in action_bar_view to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusTv
                .getLayoutParams();
        // Example: on API 19 or later a non-home page gets the device status-bar height; a home
        // page, or an older device, gets 0, which collapses the strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isHome) {
            params.height = DeviceUtils.getStatusBarHeight(this);
        } else {
            params.height = 0;
        }
        // Newer APIs are checked first so each device takes exactly one path; below KitKat only
        // the height is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarUpperAPI21();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarUpperAPI19();
        }
    }

    /**
     * 5.0以上修改状态栏颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarUpperAPI21() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With whiteStatus, LIGHT_STATUS_BAR gives dark icons and LAYOUT_FULLSCREEN draws
            // content under the status bar, which is why statusTv reserves that height.
            if(whiteStatus){
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // 设置状态栏会否为暗色图符
            SystemUtil.flymeSetStatusBarLightMode(window, whiteStatus);
            SystemUtil.MIUISetStatusBarLightMode(window, whiteStatus);
        } else {
            // Below M, the gray status-bar colour is used only when both SystemUtil helpers return
            // false.
            boolean isFlyMe = SystemUtil.flymeSetStatusBarLightMode(window,
                    whiteStatus);
            boolean isMiui = SystemUtil.MIUISetStatusBarLightMode(window,
                    whiteStatus);
            if(isMiui || isFlyMe){

            }else {
                window.setStatusBarColor(getResources().getColor(R.color.status_gray));
            }
        }
    }

    /**
     * 4.4,5.0以下修改状态栏颜色
     */
    private void setStatusBarUpperAPI19() {
        Window window = getWindow();
        boolean isFlyMe = SystemUtil.flymeSetStatusBarLightMode(window,
                whiteStatus);
        boolean isMiui = SystemUtil.MIUISetStatusBarLightMode(window,
                whiteStatus);
        // Window.setStatusBarColor needs API 21, so on KitKat the gray is painted on statusTv
        // instead, again only when both helpers return false.
        if(isMiui || isFlyMe){
        }else {
            statusTv.setBackgroundResource(R.color.status_gray);
        }
    }

    /**
     * 消息发送，交给主页面去发送
     * @param info
     */
    public void send (String info){
        // The stack is walked in iteration order, and only the first MainActivity found receives
        // the text; if none is found, info is dropped without notice.
        Stack<Activity> activityStack = ActivityManager.getActivityManager().getAllActivity();
        if(activityStack != null && activityStack.size() > 0) {
            Iterator<Activity> iterator = activityStack.iterator();
            while(iterator.hasNext()) {
                Activity activity = iterator.next();
                if(activity != null && activity instanceof MainActivity) {
                    ((MainActivity)activity).sendText(info);
                    return;
                }
            }
        }
    }
}
