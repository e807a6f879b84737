package com.solratra.auction.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solratra.auction.R;

/**
 * This binds every listed field of the view holder to its view by id. Each lookup is required, so
 * a layout that lacks an id or has the wrong view type fails when the holder is built, not later
 * when the field is used.
 */
public class MineCompeteAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MineCompeteAdapter.ViewHolder target;

  @UiThread
  public MineCompeteAdapter$ViewHolder_ViewBinding(MineCompeteAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imgView = Utils.findRequiredViewAsType(source, R.id.img_view, "field 'imgView'", ImageView.class);
    target.typeImg = Utils.findRequiredViewAsType(source, R.id.type_img, "field 'typeImg'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.jiesView = Utils.findRequiredView(source, R.id.jies_view, "field 'jiesView'");
    target.jiesTv = Utils.findRequiredViewAsType(source, R.id.jies_tv, "field 'jiesTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
    target.numText = Utils.findRequiredViewAsType(source, R.id.num_text, "field 'numText'", TextView.class);
    target.numTv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'numTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.jingmTv = Utils.findRequiredViewAsType(source, R.id.jingm_tv, "field 'jingmTv'", TextView.class);
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.btn_1, "field 'btn1'", TextView.class);
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.btn_2, "field 'btn2'", TextView.class);
    target.btnView = Utils.findRequiredView(source, R.id.btn_view, "field 'btnView'");
    target.chengjView = Utils.findRequiredView(source, R.id.chengj_view, "field 'chengjView'");
    target.chengjTv = Utils.findRequiredViewAsType(source, R.id.chengj_tv, "field 'chengjTv'", TextView.class);
    target.tuihTv = Utils.findRequiredViewAsType(source, R.id.tuih_tv, "field 'tuihTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineCompeteAdapter.ViewHolder target = this.target;
    // Unbinding is allowed once. A second call throws rather than silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, so the binding no longer holds the holder. Every
    // field is then nulled, and any later access to a view through the holder gets null.
    this.target = null;

    target.imgView = null;
    target.typeImg = null;
    target.nameTv = null;
    target.jiesView = null;
    target.jiesTv = null;
    target.statusTv = null;
    target.priceTv = null;
    target.numText = null;
    target.numTv = null;
    target.timeTv = null;
    target.jingmTv = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btnView = null;
    target.chengjView = null;
    target.chengjTv = null;
    target.tuihTv = null;
  }
}
