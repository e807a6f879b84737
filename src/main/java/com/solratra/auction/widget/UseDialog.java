/*
 * Shows one shop item in a dialog 85% of the screen wide. type decides which bean class the Object
 * passed in is cast to and how the text is laid out, and the know button only dismisses it.
 */
package com.solratra.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.bean.BuyCouponsBean;
import com.solratra.auction.bean.IntegralToDouBean;
import com.solratra.auction.bean.User;
import com.solratra.auction.utils.DeviceUtils;

/**
 * Describes one shop item: type 0 a coupon (BuyCouponsBean), type 1 a points exchange
 * (IntegralToDouBean).
 */
public class UseDialog extends Dialog {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.content_tv)
    TextView contentTv;

    private Context context;
    /**
     * Must be a BuyCouponsBean when type is 0 and an IntegralToDouBean otherwise; a mismatch
     * throws ClassCastException in onCreate.
     */
    private Object bean;
    private int type;

    public UseDialog(Context context, Object bean, int type) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.bean = bean;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (DeviceUtils.getScreenWidth(context) * 0.85);
        getWindow().setAttributes(lp);
        // Every type other than 0 takes the else branch, not only 1.
        if (type == 0) {
            BuyCouponsBean coupons = (BuyCouponsBean) bean;
            titleTv.setText(coupons.getTitle());
            // Three lines: price, coins with the currency name from User, and validity.
            contentTv.setText("售价：￥" + coupons.getPrice() + "\n赠送：" + coupons.getCoin() + User.getVirtual_name()
                    + "\n有效期：" + coupons.getEffective_time());
        } else {
            IntegralToDouBean dou = (IntegralToDouBean) bean;
            titleTv.setText("积分兑换");
            contentTv.setText("消耗积分：" + dou.getScore() + "\n获得：" + dou.getCoin() + User.getVirtual_name()
                    + "\n有效期：" + dou.getEnd_time());
        }
    }

    @OnClick(R.id.know_tv)
    public void onClick(View view) {
        dismiss();
    }
}
