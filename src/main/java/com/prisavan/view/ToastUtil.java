/*
 * Builds toasts whose view is a padded TextView with white text on a translucent black background,
 * so the look does not depend on the platform's default toast layout.
 */
package com.prisavan.view;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.tfking_erjian.R;

public class ToastUtil extends Toast {
    public ToastUtil(Context context) {
        super(context);
    }

    public static ToastUtil create(Context context, String text, int duration) {
        ToastUtil toast = new ToastUtil(context);
        TextView textView = new TextView(context);
        // Converts 10dp to pixels by screen density, so at density 2.0 pad is 20px, giving 40px
        // left and right and 20px top and bottom.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(2 * pad, pad, 2 * pad, pad);
        textView.setBackgroundColor(0xCC000000);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setText(text);
        toast.setView(textView);
        toast.setDuration(duration);
        return toast;
    }
}
