package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;

/**
 * "使用商家券": opened by a coupon row's use button, with no extras; it tells how a merchant coupon
 * is used.
 */
public class UseCouponActivity extends IBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);
    }

    @Override
    public void initData() {
        setTitle("使用商家券");
    }
}
