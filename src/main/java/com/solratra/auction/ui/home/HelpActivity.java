/*
 * Shows the help layout under the title 帮助. whiteStatus is cleared before super.onCreate, so the
 * value is already in place while the base activity is created.
 */
package com.solratra.auction.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;

public class HelpActivity extends IBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void initData() {
        setTitle("帮助");
    }

}
