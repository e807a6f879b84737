/*
 * Fragment that shows a vertical list backed by HelpAdapter in recyclerview_layout, separating
 * rows with bg_color lines. newInstance stores an int type in the arguments, and onCreate reads it
 * back. The list is set up in initViews, which needs recycler to be bound by @BindView before it
 * runs.
 */
package com.solratra.auction.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.solratra.auction.R;
import com.solratra.auction.ui.home.HelpAdapter;
import com.zhy.autolayout.utils.AutoUtils;

public class RecyclerViewFragment extends BaseFragment {
    public static RecyclerViewFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        // Putting type in the arguments Bundle lets it be read again when the system recreates the
        // fragment; the "type" key must match the one used in onCreate.
        bundle.putInt("type", type);
        RecyclerViewFragment fragment = new RecyclerViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private int type;
    private HelpAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, type keeps its default of 0.
        if(args != null){
            type = args.getInt("type");
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View view) {
        if(1 == type){

        }
        adapter = new HelpAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // With nested scrolling disabled, scroll gestures are handled by an enclosing scrolling
        // container rather than by the list alone.
        recycler.setNestedScrollingEnabled(false);
        // The separator thickness is 10 units scaled by AutoUtils to screen height, and lines are
        // also drawn before the first row and after the last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());
        recycler.setAdapter(adapter);
    }
}
