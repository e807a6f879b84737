package com.solratra.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solratra.auction.R;
import com.solratra.auction.widget.ClearEditText;

/**
 * Binds the screen's views and routes clicks on code_tv and next_tv to ForgetPassActivity.onClick.
 */
public class ForgetPassActivity_ViewBinding implements Unbinder {
  private ForgetPassActivity target;

  private View codeTvView;

  private View nextTvView;

  @UiThread
  public ForgetPassActivity_ViewBinding(ForgetPassActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPassActivity_ViewBinding(final ForgetPassActivity target, View source) {
    this.target = target;

    View view;
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", ClearEditText.class);
    target.phoneParent = Utils.findRequiredViewAsType(source, R.id.phone_parent, "field 'phoneParent'", LinearLayout.class);
    target.codePhone = Utils.findRequiredViewAsType(source, R.id.code_phone, "field 'codePhone'", ClearEditText.class);
    target.codeParent = Utils.findRequiredViewAsType(source, R.id.code_parent, "field 'codeParent'", LinearLayout.class);
    // code_tv is both a field and a click target, so it is looked up once, then cast and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.code_tv, "field 'codeTv' and method 'onClick'");
    target.codeTv = Utils.castView(view, R.id.code_tv, "field 'codeTv'", TextView.class);
    codeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_tv, "method 'onClick'");
    nextTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPassActivity target = this.target;
    // unbind may be called only once; a second call throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;
    target.phoneParent = null;
    target.codePhone = null;
    target.codeParent = null;
    target.codeTv = null;

    // Listeners are removed so the views no longer hold a reference to the activity through the
    // click handlers.
    codeTvView.setOnClickListener(null);
    codeTvView = null;
    nextTvView.setOnClickListener(null);
    nextTvView = null;
  }
}
