/*
 * Fragment version of the message center list, built with a type value through newInstance. The
 * type travels in the fragment arguments, so it survives re-creation, and onCreate reads it back.
 * initViews sets up a white vertical list backed by MineMsgAdapter, with dividers, and tapping an
 * item shows its position in a toast.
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
import com.solratra.auction.base.BaseFragment;
import com.solratra.auction.utils.CustomToast;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 消息中心
 */
public class MineMsgFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private MineMsgAdapter adapter;

    /**
     * Read from the arguments in onCreate; it stays 0 when the fragment was created without
     * arguments.
     */
    private int type;

    /**
     * Stores type in the arguments Bundle rather than a field, because the system restores
     * arguments when it re-creates a fragment.
     */
    public static MineMsgFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        MineMsgFragment fragment = new MineMsgFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View view) {
        // The shared recyclerview_layout is given a white background here.
        view.setBackgroundResource(R.color.white);
        adapter = new MineMsgAdapter(mContext);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recycler.setLayoutManager(manager);
        // Divider colour bg_color, one percent-height unit thick, with lines above the first row
        // and below the last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(1))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());

        adapter.setOnItemClickListener(position -> {
            // Shows "p" plus the zero-based position, for example "p0" for the first row.
            CustomToast.showToast(mContext, "p" + position);
        });

        recycler.setAdapter(adapter);
    }
}
