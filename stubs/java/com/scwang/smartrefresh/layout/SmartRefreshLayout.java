/*
 * Stand-in for SmartRefreshLayout (not served here): a vertical container around its content
 * child (from XML). A swipe down while the content is at its top starts a refresh; reaching the
 * end of the content (by scrolling, or a swipe up there) starts a load-more, unless there is no
 * more data. The header shows while refreshing, the footer while loading or when no more data.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private View content, header, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true, noMoreData, refreshing, loading;
    private final int touchSlop;
    private float downX, downY;
    /** Whether the current gesture has already been judged as a pull or a scroll. */
    private boolean judged;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // The content takes the room the header and footer leave.
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (v.canScrollVertically(-1) && !v.canScrollVertically(1)) {
                startLoadMore();
            }
        });
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        removeView(header);
        header = refreshHeader.getView();
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        update();
    }

    public void setRefreshFooter(RefreshFooter refreshFooter) {
        removeView(footer);
        footer = refreshFooter.getView();
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        update();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        update();
    }

    /**
     * Both finishRefresh() and finishLoadMore() here end at once, whereas SmartRefreshLayout's
     * versions without a delay wait until the header or footer has shown for about 300 ms.
     */
    public void finishRefresh() {
        finishRefresh(0);
    }

    public void finishRefresh(int delayed) {
        postDelayed(() -> {
            refreshing = false;
            update();
        }, delayed);
    }

    public void finishLoadMore() {
        finishLoadMore(0);
    }

    public void finishLoadMore(int delayed) {
        postDelayed(() -> {
            loading = false;
            update();
        }, delayed);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            judged = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !judged) {
            float dy = ev.getY() - downY;
            // A refresh or load-more starts as soon as the swipe passes the touch slop, with no
            // pull distance or release, whereas the library starts a refresh only once the header
            // is pulled far enough and let go.
            if (Math.abs(dy) > touchSlop) {
                judged = true;
                int direction = dy > 0 ? -1 : 1;
                if (!canScroll(content, direction, downX - content.getLeft(), downY - content.getTop())) {
                    if (direction < 0) {
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether the view, or a view inside it under the point (x, y), can scroll that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                float cx = x + view.getScrollX() - child.getLeft();
                float cy = y + view.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startRefresh() {
        if (enableRefresh && !refreshing && !loading && refreshListener != null) {
            refreshing = true;
            update();
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!noMoreData && !refreshing && !loading && loadMoreListener != null) {
            loading = true;
            update();
            loadMoreListener.onLoadMore(this);
        }
    }

    private void update() {
        if (header != null) {
            // The header and footer appear and vanish at once, without the library's drag and
            // rebound movement.
            header.setVisibility(refreshing ? VISIBLE : GONE);
        }
        if (footer != null) {
            footer.setVisibility(loading || noMoreData ? VISIBLE : GONE);
        }
    }
}
