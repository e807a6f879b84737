/*
 * Fragment that shows the coupon list in a RecyclerView. newInstance stores a type in the
 * arguments bundle, and onCreate reads it back before the views are set up. initViews then
 * attaches a CouponAdapter with spaced rows and opens UseCouponActivity when a row's use button is
 * tapped.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;
import com.zhy.autolayout.utils.AutoUtils;

public class CouponFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    private CouponAdapter adapter;
    private int type;

    /**
     * Fragment arguments survive re-creation of the fragment, so type goes into the bundle rather
     * than into a constructor.
     */
    public static CouponFragment newInstance(int type) {

        Bundle args = new Bundle();
        args.putInt("type", type);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Without arguments type stays 0; getInt also returns 0 when the key is absent.
            type = bundle.getInt("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View view) {
        adapter = new CouponAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // 10 scaled units of background colour between rows, and also above the first row and
        // below the last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        recycler.setAdapter(adapter);
        adapter.setOnCouponsClickListener((clickType, position) -> {
            // Only type 2, which the use button sends, is handled; type 3 row taps do nothing
            // here.
            if (2 == clickType){
                Intent intent = new Intent(mContext,UseCouponActivity.class);
                startActivity(intent);
            }
        });
    }
}
