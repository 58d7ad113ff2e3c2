/*
 * Adds nothing to Button: each constructor passes its arguments straight to the matching Button
 * constructor, so it looks and behaves exactly like a Button.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The order detail screen's action button.
 */
public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
