/*
 * Shows a HelpAdapter list in a vertical RecyclerView with spaced dividers. The int type passed
 * through the fragment arguments is read in onCreate and kept in type before initViews builds the
 * list.
 */
package com.solratra.auction.ui.home;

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

public class HelpFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private int type;
    private HelpAdapter adapter;

    public static HelpFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            type = bundle.getInt("type");
    }

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View root) {
        if (1 == type) {

        }
        adapter = new HelpAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setNestedScrollingEnabled(false);
        // Dividers use the background color and a thickness scaled by AutoUtils from 10. Lines are
        // drawn before the first item and after the last, so the list is framed top and bottom.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext).color(getResources().getColor(R.color.bg_color)).thickness(AutoUtils.getPercentHeightSize(10)).firstLineVisible(true).lastLineVisible(true).create());
        recycler.setAdapter(adapter);
    }
}
