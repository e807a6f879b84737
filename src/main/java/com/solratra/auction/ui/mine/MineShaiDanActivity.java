/*
 * Shows the user's "晒单" posts in two swipeable tabs: ShaiDanedFragment on tab 0 and
 * ShaiDaningFragment on tab 1. The tab titles, the fragment list and the ViewPager all follow that
 * same order. Selecting a page calls refresh() on the fragment at that position, so a tab reloads
 * each time the user returns to it.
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
import com.solratra.auction.widget.ShopingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MineShaiDanActivity extends IBaseActivity{

    @BindView(R.id.shop_tab)
    ShopingTabLayout shopTab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Order matters: index 0 must be a ShaiDanedFragment and index 1 a ShaiDaningFragment, because
     * onPageSelected casts by position.
     */
    private List<Fragment> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_recycler_layout);
    }

    @Override
    public void initData() {
        setTitle("我的晒单");
        // Titles map to pages by index: "我的晒单" shows ShaiDanedFragment and "待晒单" shows
        // ShaiDaningFragment.
        shopTab.setTitle("我的晒单","待晒单");
        list = new ArrayList<>();
        list.add(new ShaiDanedFragment());
        list.add(new ShaiDaningFragment());
        viewpager.setAdapter(new FragAdapter(getSupportFragmentManager(), list));
        // A limit of 2 covers both pages, so neither fragment's view is destroyed while the user
        // switches between them.
        viewpager.setOffscreenPageLimit(2);
        shopTab.setViewPager(viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Position 0 refreshes the first fragment and any other position refreshes the
                    // second; with only two pages, that covers both.
                    if (position == 0) {
                        ShaiDanedFragment f = (ShaiDanedFragment) list.get(position);
                        f.refresh();
                    } else {
                        ShaiDaningFragment f = (ShaiDaningFragment) list.get(position);
                        f.refresh();
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
