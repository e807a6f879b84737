/*
 * Hosts the coupon screen as four tabs: initData sets the tab titles on OrderTabLayout, builds
 * four CouponFragment pages for the ViewPager through FragAdapter, then binds the tab layout to
 * the pager so taps and swipes stay in step. The layout is set in onCreate, before initData reads
 * the bound views.
 */
package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.widget.FragAdapter;
import com.solratra.auction.widget.OrderTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MineCouponActivity extends IBaseActivity {

    @BindView(R.id.Order_tabLayout)
    OrderTabLayout orderTabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the Order_tabLayout and view_pager ids that the bound fields use.
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initData() {
        setTitle("我的商家券");
        orderTabLayout.setTitle("全部", "未使用","已使用","已过期");
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(CouponFragment.newInstance(0));
        fragments.add(CouponFragment.newInstance(1));
        fragments.add(CouponFragment.newInstance(2));
        fragments.add(CouponFragment.newInstance(3));
        FragAdapter fragAdapter = new FragAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(fragAdapter);
        orderTabLayout.setViewPager(viewPager);
    }
}
