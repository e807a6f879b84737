/*
 * A four-tab header kept in step with a ViewPager. Tab clicks ask the pager for a page. The
 * pager's onPageSelected callback clears every tab's selected flag, selects the tab at that index
 * and slides an indicator view to it. Tabs are a quarter of the screen wide. The indicator takes
 * the measured width of the second title (tv1) and is centred in the first tab once layout has
 * run. setViewPager must be called before clicks have any effect.
 */
package com.solratra.auction.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.utils.DeviceUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderTabLayout extends AutoLinearLayout {

    @BindView(R.id.tv_0)
    TextView tv0;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;
    @BindView(R.id.tv_3)
    TextView tv3;
    @BindView(R.id.view_1)
    FrameLayout view1;
    @BindView(R.id.view_2)
    FrameLayout view2;
    @BindView(R.id.view_3)
    FrameLayout view3;
    @BindView(R.id.view_4)
    FrameLayout view4;

    @BindView(R.id.scroll)
    View scroll;

    private float tabWidth;
    private int scrollW;
    private ViewPager pageView;
    /**
     * Tab containers in page order, so a page index maps straight to a list index. A page outside
     * 0..3 would throw IndexOutOfBoundsException in setAnim.
     */
    private List<FrameLayout> list;

    public OrderTabLayout(Context context) {
        super(context);
        init();
    }

    public OrderTabLayout(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Needs four strings; fewer throws ArrayIndexOutOfBoundsException.
     */
    public void setTitle(String ... title){
        tv0.setText(title[0]);
        tv1.setText(title[1]);
        tv2.setText(title[2]);
        tv3.setText(title[3]);
    }

    /**
     * The tab selection follows the pager through onPageSelected, so swipes and clicks update it
     * the same way.
     */
    public void setViewPager(ViewPager page){
        this.pageView = page;
        page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               setAnim(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.order_tablayout,this);
        ButterKnife.bind(this);

        list = new ArrayList<>();
        list.add(view1);
        list.add(view2);
        list.add(view3);
        list.add(view4);

        view1.setSelected(true);
        // A quarter of the screen width, e.g. 1080 / 4 = 270 pixels.
        tabWidth = (float) DeviceUtils.getScreenWidth(getContext())/4;

        if (scrollW>0){
            setMarginLeft();
            return;
        }

        // tv1 is measured only after layout. The listener removes itself once it reads a non-zero
        // width, so the indicator is placed once.
        tv1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollW = tv1.getWidth();
                if (scrollW > 0) {
                    tv1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setMarginLeft();
                }
            }
        });
    }

    private void setMarginLeft(){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scroll.getLayoutParams();
        params.width = scrollW;
        // For example, tabWidth 270 and scrollW 90 give a left margin of 90, centring the
        // indicator under the first tab.
        int left = (int) ((tabWidth - scrollW) / 2);
        params.setMargins(left, 0, 0, 0);
        scroll.setLayoutParams(params);
    }

    @OnClick({R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_1:
                // Clicks on the selected tab, or before a pager is set, are ignored. The selection
                // itself changes only in setAnim.
                if (!view1.isSelected() && pageView != null) {
                    pageView.setCurrentItem(0);
                }
                break;
            case R.id.view_2:
                if (!view2.isSelected() && pageView != null) {
                    pageView.setCurrentItem(1);
                }
                break;
            case R.id.view_3:
                if (!view3.isSelected() && pageView != null) {
                    pageView.setCurrentItem(2);
                }
                break;
            case R.id.view_4:
                if (!view4.isSelected() && pageView != null) {
                    pageView.setCurrentItem(3);
                }
                break;
        }
    }


    private void setAnim(int page){
        setSelectStyle();
        // Every move takes 150 ms whatever the distance. For example, page 3 targets translationX
        // 810 when the tab is 270 wide.
        startAnim(tabWidth*page,150);
        list.get(page).setSelected(true);
    }

    private void setSelectStyle() {
        view1.setSelected(false);
        view2.setSelected(false);
        view3.setSelected(false);
        view4.setSelected(false);
    }

    private void startAnim(float x,long duration){
        ObjectAnimator.ofFloat(scroll,"translationX",x).setDuration(duration).start();
    }
}
