package com.solratra.auction.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solratra.auction.R;

public class SignRuleDialog$RuleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SignRuleDialog.RuleAdapter.ViewHolder target;

  @UiThread
  public SignRuleDialog$RuleAdapter$ViewHolder_ViewBinding(SignRuleDialog.RuleAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.itemTv = Utils.findRequiredViewAsType(source, R.id.item_tv, "field 'itemTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignRuleDialog.RuleAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTv = null;
  }
}
