/*
 * Shows the prize title it is given in a dialog three quarters of the screen wide, closed by its
 * know button.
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
import com.solratra.auction.utils.DeviceUtils;

/**
 * Tells the member which prize the wheel gave.
 */
public class WinningDialog extends Dialog {

    @BindView(R.id.title_tv)
    TextView titleTv;

    private Context context;
    private String title;

    public WinningDialog(Context context, String title) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_winning);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Narrower than the other dialogs: 0.75 of the width, e.g. 810 pixels on a 1080-pixel-wide
        // screen.
        lp.width = (int) (DeviceUtils.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(lp);
        // The constructor only stores the title; it is applied here, once the views are bound.
        titleTv.setText(title);
    }

    @OnClick(R.id.know_tv)
    public void onClick(View view) {
        dismiss();
    }
}
