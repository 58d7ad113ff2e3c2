package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The product detail list's footer. It behaves as ListProgressBottomTextView, whose PageType and
 * Status it uses.
 */
public class ProductListProgressBottomTextView extends ListProgressBottomTextView {

    public ProductListProgressBottomTextView(Context context) {
        super(context);
    }

    public ProductListProgressBottomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
