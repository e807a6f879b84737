package com.solratra.auction.ui.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solratra.auction.R;

/**
 * Assigns each holder field from the row layout. A missing id or wrong view type fails here.
 */
public class IntegralToDouAdapter$ViewHolder_ViewBinding implements Unbinder {
  private IntegralToDouAdapter.ViewHolder target;

  @UiThread
  public IntegralToDouAdapter$ViewHolder_ViewBinding(IntegralToDouAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.douTv = Utils.findRequiredViewAsType(source, R.id.dou_tv, "field 'douTv'", TextView.class);
    target.integralTv = Utils.findRequiredViewAsType(source, R.id.integral_tv, "field 'integralTv'", TextView.class);
    target.tokenTv = Utils.findRequiredViewAsType(source, R.id.token_tv, "field 'tokenTv'", TextView.class);
    target.buyView = Utils.findRequiredViewAsType(source, R.id.buy_view, "field 'buyView'", LinearLayout.class);
    target.smingTv = Utils.findRequiredViewAsType(source, R.id.sming_tv, "field 'smingTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntegralToDouAdapter.ViewHolder target = this.target;
    // unbind can be called only once; a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first marks the binding as used, even if a later reset throws.
    this.target = null;

    target.douTv = null;
    target.integralTv = null;
    target.tokenTv = null;
    target.buyView = null;
    target.smingTv = null;
  }
}
