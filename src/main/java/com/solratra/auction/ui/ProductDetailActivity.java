/*
 * Opens a screen titled 商品详情 and renders the HTML description from the launching intent into a
 * single TextView. onCreate sets the activity_product_detail layout, and initData reads the extra
 * and fills contentTv from it.
 */
package com.solratra.auction.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.utils.Utils;

/**
 * Shows a goods description, the HTML passed in the "content" extra.
 */
public class ProductDetailActivity extends IBaseActivity {
    @BindView(R.id.content_tv)
    TextView contentTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
    }

    @Override
    public void initData() {
        setTitle("商品详情");
        String content = getIntent().getStringExtra("content");
        // Null or empty content, as Utils.noEmpty judges it, leaves the text view as the layout
        // defines it.
        if (Utils.noEmpty(content)) {
            // From API 24 the flag-taking fromHtml is used, since the one-argument form is
            // deprecated there. Compact mode separates block elements with single line breaks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentTv.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            } else {
                contentTv.setText(Html.fromHtml(content));
            }
        }
    }
}
