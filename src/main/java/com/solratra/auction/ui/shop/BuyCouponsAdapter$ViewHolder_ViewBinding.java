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
 * Binds the holder's fields to views found in the row layout. A missing id fails here, at bind
 * time, not later on use.
 */
public class BuyCouponsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BuyCouponsAdapter.ViewHolder target;

  @UiThread
  public BuyCouponsAdapter$ViewHolder_ViewBinding(BuyCouponsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // checkTv is looked up without a type check because its declared type is only View.
    target.checkTv = Utils.findRequiredView(source, R.id.check_view, "field 'checkTv'");
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.type_tv, "field 'typeTv'", TextView.class);
    target.tokenTv = Utils.findRequiredViewAsType(source, R.id.token_tv, "field 'tokenTv'", TextView.class);
    target.zsongTv = Utils.findRequiredViewAsType(source, R.id.zsong_tv, "field 'zsongTv'", TextView.class);
    target.buyView = Utils.findRequiredViewAsType(source, R.id.buy_view, "field 'buyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyCouponsAdapter.ViewHolder target = this.target;
    // unbind may run once; a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the target first, so a second unbind call is detected even if a field reset below
    // fails.
    this.target = null;

    target.checkTv = null;
    target.priceTv = null;
    target.typeTv = null;
    target.tokenTv = null;
    target.zsongTv = null;
    target.buyView = null;
  }
}
