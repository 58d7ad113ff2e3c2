/*
 * Acts as a ScrollView that never scrolls on its own to bring a focused or requested child into
 * view.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NoScrollView extends ScrollView {



    public NoScrollView(Context context ) {
        super( context );
    }
    
    public NoScrollView(Context context , AttributeSet attrs) {
        super(context , attrs);
    }
    
    public NoScrollView(Context context , AttributeSet attrs , int defStyle) {
        super(context , attrs , defStyle);
    }



    /**
     * Returning 0 makes focus changes and child rectangle requests scroll by nothing; user
     * dragging still scrolls.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
