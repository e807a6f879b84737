/*
 * Shows the member's current point balance above two swipeable tabs of point records. The first
 * tab's IntegralInfoFragment gets an empty type and the second gets "out", which decides whether a
 * type filter is sent.
 */
package com.solratra.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.widget.FragAdapter;
import com.solratra.auction.widget.ShopingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细
 */

public class IntegralInfoActivity extends IBaseActivity {
    @BindView(R.id.tabLayout)
    ShopingTabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.integral_tv)
    TextView integralTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here in onCreate, and the @BindView fields and initData depend on it
        // being in place.
        setContentView(R.layout.activity_integral_info);
    }

    @Override
    public void initData() {
        setTitle("积分明细");
        // The score is turned into text by concatenating it with an empty string, so setText
        // receives a String rather than a resource id.
        integralTv.setText(User.getScore() + "");
        tabLayout.setTitle("收入明细", "支出明细");
        List<Fragment> list = new ArrayList<>();
        // Because the type is empty, this page's request carries no type parameter.
        list.add(IntegralInfoFragment.newInstance(""));
        list.add(IntegralInfoFragment.newInstance("out"));
        viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        tabLayout.setViewPager(viewPager);
    }
}
