/*
 * Lays out a fragment container that fills the height left above a fixed-height row of five text
 * tabs, and switches which fragment the container shows. A tab click calls setCurrentItem with its
 * position. That method hides the shown fragment, shows or adds the chosen one in one transaction,
 * and marks that tab selected so its text takes the selected color. setManager has to come before
 * setFragments, because setFragments shows the first tab at once.
 */
package com.solratra.auction.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solratra.auction.R;

import java.util.ArrayList;

/**
 * The main screen's body: a container showing one tab's fragment above a row of five tabs. A tab's
 * fragment is added the first time the tab is shown and then hidden and shown as tabs change.
 */
public class BottomNavigation extends LinearLayout {

    private static final String[] TITLES = {"首页", "分类", "购物", "成交", "我的"};

    private FrameLayout container;
    private TextView[] tabs = new TextView[TITLES.length];
    private FragmentManager manager;
    private ArrayList<Fragment> fragments;
    /**
     * -1 means no fragment is shown yet, so the first setCurrentItem has nothing to hide.
     */
    private int current = -1;

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        // The container needs an id because the transaction adds fragments to it by id.
        container.setId(generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(Color.WHITE);
        // 50 dp in pixels, e.g. 150 px at density 3.
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // A selected tab takes the first color and every other tab the second, as setSelected
        // changes below.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.color_f0341f), getResources().getColor(R.color.color_999999)});
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(colors);
            final int position = i;
            tab.setOnClickListener(v -> setCurrentItem(position));
            row.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tab;
        }
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        setCurrentItem(0);
    }

    public void setCurrentItem(int position) {
        // Clicking the tab that is already shown does nothing.
        if (position == current) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments.get(current));
        }
        // The list needs a fragment at each tab position, 0 to 4, that can be chosen.
        Fragment fragment = fragments.get(position);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        // Now, so that isAdded() is true before the next tab change.
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        current = position;
    }
}
