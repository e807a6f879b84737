/*
 * Shows the message center as a vertical RecyclerView list backed by MineMsgAdapter, with thin
 * dividers between items. initData sets the title and builds the list, and the RecyclerView is
 * hidden from the start. Tapping an item only shows a toast with its position.
 */
package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.utils.CustomToast;
import com.zhy.autolayout.utils.AutoUtils;

public class MineMsgActivity extends IBaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    private MineMsgAdapter adapter;
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the base activity has the value before the layout is
        // applied.
        whiteStatus = false;
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("消息中心");
        // The list starts hidden, and nothing in this class makes it visible again.
        recycler.setVisibility(View.GONE);

        adapter=new MineMsgAdapter(mContext);
        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        recycler.setLayoutManager(manager);
        // Dividers use the bg_color colour and one percent-height unit of thickness, with lines
        // drawn above the first item and below the last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());

        adapter.setOnItemClickListener(position -> {
            // The toast text is "p" followed by the zero-based position; for example, the third
            // row shows "p2".
            CustomToast.showToast(mContext,"p"+position);
        });

        recycler.setAdapter(adapter);
    }
}
