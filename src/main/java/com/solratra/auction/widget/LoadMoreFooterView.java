/*
 * A text view used as the footer of a pull-to-refresh layout, showing one of two messages chosen
 * by setStatus. It starts in LOADING.
 */
package com.solratra.auction.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.solratra.auction.R;

/**
 * The footer of the paged lists: it says whether more rows are loading or the list has ended.
 */
public class LoadMoreFooterView extends TextView implements RefreshFooter {

    public enum Status {
        LOADING, THE_END
    }

    public LoadMoreFooterView(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.color_999999));
        setStatus(Status.LOADING);
    }

    public void setStatus(Status status) {
        // LOADING shows the loading message, and THE_END shows the end-of-list message.
        setText(status == Status.LOADING ? "正在加载..." : "没有更多了");
    }

    @Override
    public View getView() {
        // The footer is this view itself, so the layout adds it directly.
        return this;
    }
}
