/*
 * Builds the dialog body in code as a centred vertical column, using the dialog style from
 * resources.
 */
package com.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;

/**
 * The busy dialog shown while a request runs: a spinner, with the message under it when the
 * message is not empty.
 */
public class DialogProgress extends Dialog {

    public DialogProgress(Context context, String msg) {
        super(context, R.style.dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16dp converted to pixels. At density 3 this is 48, and the message gets half of it, 24,
        // above it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // TextUtils.isEmpty is true for null as well as for an empty string, and in either case
        // only the spinner is shown.
        if (!TextUtils.isEmpty(msg)) {
            TextView msgTxt = new TextView(context);
            AppUtil.initViewFont(msgTxt);
            msgTxt.setText(msg);
            msgTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
            msgTxt.setPadding(0, padding / 2, 0, 0);
            layout.addView(msgTxt);
        }
        setContentView(layout);
    }
}
