package com.jaldalio.lite.t.service;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard of an activity: after each layout of the window it compares the
 * visible part of the window with the window's height; a gap of more than a quarter of the height
 * counts as an open keyboard of that height. The listener hears only changes (opened, closed or
 * resized).
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mContentView;
    private KeyBoardListener mKeyBoardListener;
    private boolean mShowing;
    private int mKeyboardHeight;

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.getWindow().getDecorView();
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int height = mContentView.getRootView().getHeight();
        if (height <= 0) {
            return;
        }
        int keyboardHeight = height - visible.bottom;
        boolean showing = keyboardHeight > height / 4;
        if (!showing) {
            keyboardHeight = 0;
        }
        if (showing != mShowing || keyboardHeight != mKeyboardHeight) {
            mShowing = showing;
            mKeyboardHeight = keyboardHeight;
            if (mKeyBoardListener != null) {
                mKeyBoardListener.onKeyboardChange(showing, keyboardHeight);
            }
        }
    }

    /**
     * Stops watching; call it when the activity is destroyed.
     */
    public void destroy() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mContentView = null;
        }
        mKeyBoardListener = null;
    }

    public interface KeyBoardListener {
        /**
         * isShow says whether the keyboard is open; keyboardHeight is its height in pixels (0 when
         * closed).
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
