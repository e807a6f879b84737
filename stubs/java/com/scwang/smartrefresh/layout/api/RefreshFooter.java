/*
 * Stand-in for SmartRefreshLayout's RefreshFooter (not served here): the view shown below the
 * content while more rows load, or when there are no more.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();
}
