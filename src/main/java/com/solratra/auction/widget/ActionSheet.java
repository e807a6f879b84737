/*
 * Shows a bottom-sheet dialog whose buttons are built in code from arguments that Builder puts in
 * a Bundle. Builder collects the button texts and the outside-touch setting, and show creates the
 * fragment, hands it the listener and shows it. Each other button reports its index and then
 * dismisses, while the last button only dismisses. onDismiss tells the listener whether the sheet
 * closed without an other button being chosen.
 */
package com.solratra.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solratra.auction.R;

/**
 * A sheet of buttons at the bottom of the screen: the other buttons, then a cancel button.
 */
public class ActionSheet extends DialogFragment {

    private ActionSheetListener listener;
    /**
     * Stays true unless an other button is clicked, so the cancel button, the back key and outside
     * taps are all reported as cancels.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager manager) {
        return new Builder(manager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // setOtherContents must have been called, because a missing array is null here and reading
        // its length throws.
        String[] others = args.getStringArray("others");
        for (int i = 0; i < others.length; i++) {
            final int index = i;
            addButton(sheet, others[i], v -> {
                // Set before dismiss so that onDismiss, which follows, reports false.
                isCancel = false;
                if (listener != null) {
                    listener.onOtherButtonClick(this, index);
                }
                dismiss();
            });
        }
        addButton(sheet, args.getString("cancel"), v -> dismiss());

        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(sheet);
        // A Bundle without this key gives false, so outside taps close the sheet only when the
        // Builder turned this on.
        dialog.setCanceledOnTouchOutside(args.getBoolean("outside"));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private void addButton(LinearLayout sheet, String text, View.OnClickListener click) {
        TextView button = new TextView(sheet.getContext());
        // 14 dp in pixels above and below each button's text, e.g. 42 px at density 3.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        button.setPadding(0, pad, 0, pad);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.color_323232));
        button.setText(text);
        button.setOnClickListener(click);
        sheet.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /**
         * index is the button's position, from 0, in the array given to setOtherContents.
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {

        private FragmentManager manager;
        private Bundle args = new Bundle();
        private ActionSheetListener listener;

        private Builder(FragmentManager manager) {
            this.manager = manager;
        }

        public Builder setCancelContent(String cancel) {
            args.putString("cancel", cancel);
            return this;
        }

        public Builder setOtherContents(String... others) {
            args.putStringArray("others", others);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            args.putBoolean("outside", cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            // The listener is kept only in this field, while the texts and the setting travel in
            // the arguments.
            sheet.listener = listener;
            sheet.show(manager, "ActionSheet");
        }
    }
}
