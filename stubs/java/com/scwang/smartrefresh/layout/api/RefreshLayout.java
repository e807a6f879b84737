/*
 * Stand-in for SmartRefreshLayout's RefreshLayout (not served here): the type the refresh and
 * load-more listeners receive.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
