/*
 * Shows or hides a clear drawable in the end slot depending on focus and text length, checking
 * again after every text change and focus change. Releasing a touch over that slot empties the
 * text. The drawable is resolved once in the constructor and kept in mClearDrawable, which
 * updateClearIcon puts into the end slot or takes out of it.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end while it has focus and text; tapping the icon empties
 * it. The icon is the end drawable from the layout, or the framework's clear icon.
 */
public class ClearableEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mClearDrawable = getCompoundDrawablesRelative()[2];
        if (mClearDrawable == null) {
            mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, context.getTheme());
        }
        // setCompoundDrawablesRelative uses each drawable's own bounds, and a freshly loaded
        // drawable has zero bounds. Setting them to the intrinsic size here makes the icon visible
        // and gives the touch test below its width.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean show = isFocused() && length() > 0;
        // The start, top and bottom drawables are passed back unchanged, so only the end slot
        // changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The end slot is filled only while the icon is shown, so the hit test runs only then, and
        // only on release.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            int iconWidth = mClearDrawable.getBounds().width();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // Under RTL the end side is on the left, otherwise on the right. The hit area is the
            // icon's width just inside the padding on that side.
            boolean onIcon = rtl
                    ? x >= getPaddingLeft() && x <= getPaddingLeft() + iconWidth
                    : x >= getWidth() - getPaddingRight() - iconWidth && x <= getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
                // Consuming the release stops the default touch handling from also acting on it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
