/*
 * Shows a small loading dialog, a progress spinner with optional text, and keeps it in a map keyed
 * by context until it is dismissed. show returns at once when the context already has a dialog, so
 * a later call with other text keeps the first dialog. The dialog's own dismiss listener also
 * removes its entry, so a dialog cancelled by the user does not block the next show.
 */
package com.solratra.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solratra.auction.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading dialog, at most one per context. dismiss without a matching show does nothing.
 */
public class LoadDialog {

    private static final Map<Context, Dialog> dialogs = new WeakHashMap<>();

    public static void show(Context context) {
        show(context, null, true);
    }

    public static void show(Context context, String text, boolean cancelable) {
        if (dialogs.containsKey(context)) {
            return;
        }
        // 16 dp in pixels, and the corners use half of it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(pad / 2f);
        view.setBackground(bg);
        view.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            view.addView(textView);
        }
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // Only the back key can cancel the dialog, and only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> dialogs.remove(context));
        dialogs.put(context, dialog);
        dialog.show();
    }

    public static void dismiss(Context context) {
        // The entry is removed first, so a second dismiss finds nothing and returns.
        Dialog dialog = dialogs.remove(context);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
