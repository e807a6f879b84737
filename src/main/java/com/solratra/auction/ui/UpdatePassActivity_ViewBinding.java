/*
 * Binds UpdatePassActivity's views and click handler. The constructor looks up six views by id in
 * the source view and assigns them to the activity's fields, failing if a view is missing or of
 * the wrong type. It also puts a debouncing click listener on ok_tv that calls the activity's
 * onClick. The one-argument constructor uses the window's decor view as the source. unbind nulls
 * every field and the listener, and a second call throws.
 */
package com.solratra.auction.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solratra.auction.R;
import com.solratra.auction.widget.ClearEditText;

public class UpdatePassActivity_ViewBinding implements Unbinder {
  private UpdatePassActivity target;

  /**
   * Keeps the ok_tv view so that unbind can detach its listener.
   */
  private View view2131231060;

  @UiThread
  public UpdatePassActivity_ViewBinding(UpdatePassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdatePassActivity_ViewBinding(final UpdatePassActivity target, View source) {
    this.target = target;

    View view;
    target.editPass = Utils.findRequiredViewAsType(source, R.id.edit_pass, "field 'editPass'", ClearEditText.class);
    target.passParent = Utils.findRequiredViewAsType(source, R.id.pass_parent, "field 'passParent'", LinearLayout.class);
    target.editNew = Utils.findRequiredViewAsType(source, R.id.edit_new, "field 'editNew'", ClearEditText.class);
    target.newParent = Utils.findRequiredViewAsType(source, R.id.new_parent, "field 'newParent'", LinearLayout.class);
    target.editConfirm = Utils.findRequiredViewAsType(source, R.id.edit_confirm, "field 'editConfirm'", ClearEditText.class);
    target.confirmParent = Utils.findRequiredViewAsType(source, R.id.confirm_parent, "field 'confirmParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ok_tv, "method 'onClick'");
    view2131231060 = view;
    // The debouncing listener drops rapid repeated clicks before they reach target.onClick.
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
    UpdatePassActivity target = this.target;
    // Clearing target first makes a second unbind call fail here instead of touching the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPass = null;
    target.passParent = null;
    target.editNew = null;
    target.newParent = null;
    target.editConfirm = null;
    target.confirmParent = null;

    view2131231060.setOnClickListener(null);
    view2131231060 = null;
  }
}
