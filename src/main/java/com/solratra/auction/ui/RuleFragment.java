/*
 * Shows a rule text, passed in as an HTML string, in a single TextView.
 */
package com.solratra.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.BaseFragment;

public class RuleFragment extends BaseFragment {

    @BindView(R.id.content_tv)
    TextView contentTv;

    private String rule;

    /**
     * Keeps the text in the fragment arguments rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static RuleFragment newInstance(String rule){
        Bundle bundle = new Bundle();
        bundle.putString("rule",rule);
        RuleFragment fragment = new RuleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            // Read here so the text is set before initViews renders it.
            rule = bundle.getString("rule");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rule;
    }

    @Override
    public void initViews(View rootView) {
        // The text is parsed as HTML, so tags in it style the displayed content.
        contentTv.setText(Html.fromHtml(rule));
    }
}
