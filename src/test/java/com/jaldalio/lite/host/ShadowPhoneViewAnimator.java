package com.jaldalio.lite.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * A phone's ViewAnimator (and ViewFlipper): with no child, showNext and showPrevious show nothing. Robolectric's own
 * shadow takes the next child modulo the child count and divides by zero there.
 */
@Implements(ViewAnimator.class)
public class ShadowPhoneViewAnimator extends ShadowViewAnimator {

    @Implementation
    @Override
    protected void showNext() {
        if (((ViewAnimator) realView).getChildCount() > 0) {
            super.showNext();
        }
    }

    @Implementation
    @Override
    protected void showPrevious() {
        if (((ViewAnimator) realView).getChildCount() > 0) {
            super.showPrevious();
        }
    }
}
