/*
 * Supplies the layout resource to the base fragment and does no view setup of its own, so the
 * screen shows only what that layout declares.
 */
package com.solratra.auction.ui;

import android.view.View;

import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;

public class DetailShaiDFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_shaid;
    }

    @Override
    public void initViews(View view) {

    }
}
