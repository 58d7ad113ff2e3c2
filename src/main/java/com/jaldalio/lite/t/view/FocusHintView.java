/*
 * Builds a full-screen overlay for one onboarding hint chosen by an integer flag: setup sizes it
 * to the screen, adds a FocusHintBgView background and, for the coupons and checkout-address
 * flags, an initially invisible hint image. The background view calls onAnimFinished when its
 * animation ends; the image then fades in, and only after that do clicks on the background or
 * image report the flag to OnFocusHintListener. Margin and point values must be set before setup,
 * since setup is the only place they are read.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class FocusHintView extends FrameLayout
        implements FocusHintBgView.OnFocusHintAnimListener {
    /**
     * Values 1 to 18 pick the hint that setup builds; the same value is passed back to the
     * listener when the hint is dismissed.
     */
    public static final int FLAG_SHARE = 1;
    public static final int FLAG_KPAY = 2;
    public static final int FLAG_PROFILE = 3;
    public static final int FLAG_CART = 4;
    public static final int FLAG_COUPONS = 5;
    public static final int FLAG_FOLLOW = 6;
    public static final int FLAG_POST = 7;
    public static final int FLAG_SEARCH_RESULT = 8;
    public static final int FLAG_TAG_STEP = 9;
    public static final int FLAG_SAVE = 10;
    public static final int FLAG_SERVICE = 11;
    public static final int FLAG_SELECT_PAYMENT = 12;
    public static final int FLAG_WISHLIST_EDIT = 13;
    public static final int FLAG_WISHLIST_CATEGORY = 14;
    public static final int FLAG_SHOPPING_CART = 15;
    public static final int FLAG_CHECKOUT_ADDRESS = 16;
    public static final int FLAG_PRODUCT_STORE = 17;
    public static final int FLAG_PRODUCT_SHARE = 18;

    private FocusHintBgView mHintBgView;
    private ImageView mHintImg;

    private OnFocusHintListener mListener;

    /**
     * Screen size in pixels, taken from DeviceInfo during setup.
     */
    private int fullHeight;
    private int fullWidth;

    private int flag;

    /**
     * Read only by setup, so setMarginTop, setPointX and setPointY have no effect once setup has
     * run.
     */
    private int marginTop;
    private int pointX;
    private int pointY;

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setPointX(int pointX) {
        this.pointX = pointX;
    }

    public void setPointY(int pointY) {
        this.pointY = pointY;
    }

    public interface OnFocusHintListener {
        void onFocusHintViewDismiss(int focusHintKey);
    }

    public FocusHintView(Context context) {
        this(context, null);
    }

    public FocusHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Records the listener and flag and creates new child views; t serves both as the Context for
     * the children and as the source of the screen size.
     */
    public void setup(BaseT t, int flag, OnFocusHintListener l) {
        mListener = l;
        this.flag = flag;
        fullWidth = DeviceInfo.getScreenWidth(t);
        fullHeight = DeviceInfo.getScreenHeight(t);

        mHintBgView = new FocusHintBgView(t);

        mHintImg = new ImageView(t);

        // The hint image keeps its bitmap's own size.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Bitmap newBitmap = null;
        // Flags whose branches are empty decode no bitmap, so only the background view is added
        // and onAnimFinished makes only the background view clickable.
        if (flag == FLAG_SHARE || flag == FLAG_KPAY || flag == FLAG_PROFILE || flag == FLAG_CART) {
        } else if (flag == FocusHintView.FLAG_COUPONS) {
            mHintBgView.setAimMarignTop(marginTop);
            newBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.tips_discount_coupon);
            layoutParams.leftMargin = 0;
            // The image sits a quarter of the screen above the bottom, shifted up by marginTop:
            // with fullHeight 1920 and marginTop 200, topMargin is 1440 - 200 = 1240.
            layoutParams.topMargin = fullHeight * 3 / 4 - marginTop;
        } else if (flag == FocusHintView.FLAG_FOLLOW) {
        } else if (flag == FLAG_POST) {
        } else if (flag == FLAG_SEARCH_RESULT) {
        } else if (flag == FLAG_TAG_STEP) {
        } else if (flag == FLAG_SAVE) {
        } else if (flag == FLAG_SERVICE) {
        } else if (flag == FLAG_SELECT_PAYMENT) {
        } else if (flag == FLAG_WISHLIST_EDIT) {
        } else if (flag == FLAG_WISHLIST_CATEGORY) {
        } else if (flag == FLAG_SHOPPING_CART) {
        } else if (flag == FLAG_CHECKOUT_ADDRESS) {
            newBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.tips_checkout_address);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = marginTop;
        }else if (flag == FLAG_PRODUCT_STORE) {
            // Product flags pass only a horizontal aim point to the background and add no image.
            mHintBgView.setAimPointX(pointX);
        } else if (flag == FLAG_PRODUCT_SHARE) {
            mHintBgView.setAimPointX(pointX);
        }

        // The background gets this view as its OnFocusHintAnimListener, so the end of its
        // animation drives onAnimFinished.
        mHintBgView.setup(t, flag, this);
        addView(mHintBgView);

        if (newBitmap != null) {
            mHintImg.setImageBitmap(newBitmap);
            mHintImg.setLayoutParams(layoutParams);
            addView(mHintImg);
            // Kept invisible until onAnimFinished fades it in, so it does not show before the
            // background animation ends.
            mHintImg.setVisibility(INVISIBLE);
        }

    }

    @Override
    public void onAnimFinished() {
        // No parent means setup decoded no bitmap and never added the image, so the background
        // alone becomes the dismiss target.
        if (mHintImg.getParent() == null) {
            mHintBgView.setOnClickListener(mClickListener);
            return;
        }
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(300);
        // fillAfter holds the final full opacity once the 300 ms fade ends.
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHintImg.clearAnimation();

                // The dismiss listener is attached only after the fade, so taps during the
                // animations do not report a dismissal.
                mHintBgView.setOnClickListener(mClickListener);
                mHintImg.setOnClickListener(mClickListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mHintImg.setVisibility(VISIBLE);
        mHintImg.startAnimation(aa);
    }

    /**
     * Shared by background and image; reports the flag to the listener, if one was given, then
     * forwards the click to the Sensors Data auto-tracking helper.
     */
    private View.OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onFocusHintViewDismiss(flag);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

}
