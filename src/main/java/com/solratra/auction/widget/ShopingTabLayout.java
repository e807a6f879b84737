/*
 * A two-tab header tied to a ViewPager. Clicking a title asks the pager for its page.
 * onPageSelected marks the matching title selected and slides an indicator by half the screen
 * width per page. The second title starts as User.getScore_exchange_name() and can be replaced
 * through setName or setTitle. The indicator's width and margin come from the layout; only its
 * translation is changed here.
 */
package com.solratra.auction.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.bean.User;
import com.solratra.auction.utils.DeviceUtils;
import com.zhy.autolayout.AutoLinearLayout;

public class ShopingTabLayout extends AutoLinearLayout {

    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;

    @BindView(R.id.scroll)
    View scroll;

    /**
     * Null until setViewPager is called, so clicks before then do nothing.
     */
    private ViewPager pageView;
    private float tabWidth;

    public ShopingTabLayout(Context context) {
        super(context);
        init();
    }

    public ShopingTabLayout(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Overwrites the second title, including the default set in init.
     */
    public void setName(String name){
        tv2.setText(name);
    }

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
        LayoutInflater.from(getContext()).inflate(R.layout.shoping_tablayout,this);
        ButterKnife.bind(this);
        tv1.setSelected(true);
        // Half the screen width, e.g. 1080 / 2 = 540, so page 1 slides the indicator to 540.
        tabWidth = (float) DeviceUtils.getScreenWidth(getContext())/2;

        tv2.setText(User.getScore_exchange_name());
    }

    /**
     * Accepts fewer than two strings and leaves any missing title unchanged; strings beyond two
     * are ignored.
     */
    public void setTitle(String ... title){
        if (title.length>0)
        tv1.setText(title[0]);
        if (title.length>1)
        tv2.setText(title[1]);
    }



    @OnClick({R.id.tv_1, R.id.tv_2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_1:
                // A click on the selected title is ignored. The selected flags change only when
                // the pager reports the page in setAnim.
                if (!tv1.isSelected() && pageView != null) {
                    pageView.setCurrentItem(0);
                }
                break;
            case R.id.tv_2:
                if (!tv2.isSelected() && pageView != null) {
                    pageView.setCurrentItem(1);
                }
                break;
        }
    }


    private void setAnim(int page){
        setSelectStyle();
        // Any page other than 0 selects the second title.
        if (page == 0){
            tv1.setSelected(true);
        }else {
            tv2.setSelected(true);
        }
        startAnim(tabWidth*page,150);
    }

    private void setSelectStyle() {
        tv1.setSelected(false);
        tv2.setSelected(false);
    }

    private void startAnim(float x,long duration){
        ObjectAnimator.ofFloat(scroll,"translationX",x).setDuration(duration).start();
    }
}
