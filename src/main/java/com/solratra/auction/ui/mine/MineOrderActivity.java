package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.PaySucc;
import com.solratra.auction.widget.FragAdapter;
import com.solratra.auction.widget.OrderTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The member's orders in four OrderFragment tabs: all (type 0), unpaid (1), paid and not yet
 * shipped (2), shipped and not yet received (3). A PaySucc event from a payment screen marks the
 * row paid on the all tab and drops it from the unpaid tab; a tab is reloaded when it is selected
 * and when this screen is brought back after a payment.
 */
public class MineOrderActivity extends IBaseActivity {

    @BindView(R.id.Order_tabLayout)
    OrderTabLayout orderTabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        setTitle("我的订单");
        orderTabLayout.setTitle("全部", "待付款", "待发货", "待收货");
        for (int type = 0; type < 4; type++) {
            fragments.add(OrderFragment.newInstance(type));
        }
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
        orderTabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh(position);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refresh(viewPager.getCurrentItem());
    }

    private void refresh(int position) {
        try {
            ((OrderFragment) fragments.get(position)).refresh();
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucc(PaySucc pay) {
        int current = viewPager.getCurrentItem();
        try {
            OrderFragment fragment = (OrderFragment) fragments.get(current);
            if (current == 0) {
                fragment.paySucc(pay.getPosition());
            } else {
                fragment.remove(pay.getPosition());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
