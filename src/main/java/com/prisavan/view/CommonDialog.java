/*
 * Builds a dialog with no title bar entirely in code. It holds a vertical layout with optional
 * title and message text, then a right-aligned row of up to two buttons. Any empty string leaves
 * out its view, so the dialog can end up with one button or none.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框：标题、内容、两个按钮；点击按钮先关闭再回调（btn 为 1 或 2）
 */
public class CommonDialog extends Dialog {

    public interface OnButtonClickListener {
        void onButtonClick(int btn, View v);
    }

    public CommonDialog(Context context, String title, String msg, String btn1, OnButtonClickListener l1,
                        String btn2, OnButtonClickListener l2) {
        super(context);
        // This must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels and truncated: density 3 gives 48px of padding, with 24px at
        // the bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        addText(root, title, 18, pad);
        addText(root, msg, 15, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, 1, btn1, l1);
        addButton(buttons, 2, btn2, l2);
        root.addView(buttons);
        setContentView(root);
    }

    private void addText(LinearLayout parent, String text, int sp, int pad) {
        if (TextUtils.isEmpty(text)) return;
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(sp);
        textView.setPadding(0, 0, 0, pad);
        parent.addView(textView);
    }

    private void addButton(LinearLayout parent, int btn, String text, OnButtonClickListener listener) {
        if (TextUtils.isEmpty(text)) return;
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // A null listener still dismisses the dialog.
            dismiss();
            if (listener != null) {
                listener.onButtonClick(btn, v);
            }
        });
        parent.addView(button);
    }
}
