/*
 * Success screen with two exits: the order list or the main screen, each reached by returning to
 * an existing instance when one is in the task.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.ui.mine.MineOrderActivity;

public class PaySuccActivity extends IBaseActivity {
   /**
    * Read from the "order_id" extra; null when the launcher supplies none.
    */
   private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_succ);
    }

    @Override
    public void initData() {
        setTitle("支付成功");
        orderId = getIntent().getStringExtra("order_id");
    }

    @OnClick({R.id.ckdd_tv, R.id.fhsy_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ckdd_tv:
                Intent order = new Intent(mContext, MineOrderActivity.class);
                // SINGLE_TOP together with CLEAR_TOP reuses a MineOrderActivity already in the
                // task and closes everything above it instead of stacking a new copy.
                order.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                order.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(order);
                break;
            case R.id.fhsy_tv:
                // Same flag pair for MainActivity, so this screen and anything above the main
                // screen are removed.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
