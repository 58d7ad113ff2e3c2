/*
 * WebView that passes each scroll change to one optional callback, set through
 * setOnScrollChangedCallback.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 获取WebView的Scroller状态
 */

public class SpecificPositionWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public SpecificPositionWebView(Context context) {
        super(context);
    }

    public SpecificPositionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecificPositionWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the superclass handles the change; l and t are the new horizontal and
        // vertical scroll offsets, oldl and oldt the previous ones, e.g. a jump from the top to 50
        // px gives t = 50, oldt = 0.
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    /**
     * Impliment in the activity/fragment/view that you want to listen to the webview
     */
    public static interface OnScrollChangedCallback {
        public void onScroll(int l, int t, int oldl, int oldt);
    }

}
