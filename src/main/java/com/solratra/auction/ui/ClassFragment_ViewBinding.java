/*
 * Binds ClassFragment's annotated view fields to views in its inflated layout. It also routes
 * clicks on the empty view to ClassFragment.onClick through a debouncing listener. unbind clears
 * every field and that listener, and it may run only once.
 */
package com.solratra.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solratra.auction.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ClassFragment_ViewBinding implements Unbinder {
  private ClassFragment target;

  /**
   * Keeps the empty view so unbind can remove its click listener after the target's fields are
   * nulled.
   */
  private View view2131230889;

  @UiThread
  public ClassFragment_ViewBinding(final ClassFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the quoted field, when the id is missing from the layout or the
    // view has the wrong type.
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.leftRecycle = Utils.findRequiredViewAsType(source, R.id.left_recycle, "field 'leftRecycle'", RecyclerView.class);
    target.rightRecycle = Utils.findRequiredViewAsType(source, R.id.right_recycle, "field 'rightRecycle'", RecyclerView.class);
    target.rightEmpty = Utils.findRequiredViewAsType(source, R.id.right_empty, "field 'rightEmpty'", LinearLayout.class);
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'onClick'");
    target.emptyView = view;
    view2131230889 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassFragment target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusTv = null;
    target.leftRecycle = null;
    target.rightRecycle = null;
    target.rightEmpty = null;
    target.progressView = null;
    target.emptyView = null;
    target.refreshLayout = null;

    // Detaching the listener stops a late click from reaching a fragment whose fields are already
    // null.
    view2131230889.setOnClickListener(null);
    view2131230889 = null;
  }
}
