/*
 * Builds the whole PIN panel in code, with no layout file, and keeps the typed digits in one
 * StringBuilder that the six boxes only mirror. Key taps go to inputDigit or deleteDigit. Each of
 * these changes the buffer and then calls refreshBoxes to redraw the dots. inputDigit also calls
 * the finish listener when the length reaches six. initPwdUI empties the buffer for a new entry,
 * and getStrPassword reads it.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.DensityUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;

/**
 * PIN panel of the payment sheet: a back arrow, a title and a description, six boxes that show a
 * dot per entered digit, a "Forgot PIN?" link and a number pad (1-9, 0 and delete). The sixth
 * digit completes the PIN and calls OnPasswordInputFinish; getStrPassword then returns it.
 */
public class PasswordView extends LinearLayout {

    /**
     * Sets both how many boxes are built and the cap inputDigit enforces, so changing it moves the
     * point where the finish listener fires too.
     */
    private static final int PWD_LENGTH = 6;

    private TextView titleTxt;
    private TextView descTxt;
    /**
     * Filled once in initView; refreshBoxes indexes every slot up to PWD_LENGTH, so all of them
     * must exist before any key is tapped.
     */
    private TextView[] pwdBoxes = new TextView[PWD_LENGTH];
    /**
     * Digits typed so far, never longer than PWD_LENGTH; only inputDigit, deleteDigit and
     * initPwdUI change it.
     */
    private StringBuilder password = new StringBuilder();
    private BackListener mBackListener;
    private OnPasswordInputFinish mFinishListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        // Paddings are converted from dp to pixels once and reused for every child below.
        int p8 = DensityUtil.dip2px(context, 8);
        int p16 = DensityUtil.dip2px(context, 16);
        int dark = ContextCompat.getColor(context, R.color.color_22);
        int gray = ContextCompat.getColor(context, R.color.color_af);

        // 返回与标题
        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        ImageView backImg = new ImageView(context);
        backImg.setPadding(p16, p8, p16, p8);
        backImg.setImageDrawable(new IconicsDrawable(context).icon(EcIconics.kuu_md_btn_back).color(dark).sizeDp(20));
        backImg.setContentDescription("Back");
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either listener may be unset; the tap is then only tracked.
                if (mBackListener != null) {
                    mBackListener.goBack();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        head.addView(backImg);
        titleTxt = new TextView(context);
        titleTxt.setTextColor(dark);
        titleTxt.setTextSize(16);
        titleTxt.setTypeface(Typeface.DEFAULT_BOLD);
        titleTxt.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title take whatever width the arrow and the spacer
        // leave.
        head.addView(titleTxt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Keeps the title centred against the back arrow.
        View spacer = new View(context);
        // 52 dp matches the arrow's width (a 20 dp icon plus 16 dp padding on each side), so the
        // title sits between equal widths on both sides.
        head.addView(spacer, new LayoutParams(DensityUtil.dip2px(context, 52), 1));
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        descTxt = new TextView(context);
        descTxt.setTextColor(gray);
        descTxt.setTextSize(13);
        descTxt.setGravity(Gravity.CENTER);
        descTxt.setPadding(p16, p8, p16, p8);
        addView(descTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 密码框
        LinearLayout boxes = new LinearLayout(context);
        boxes.setGravity(Gravity.CENTER);
        boxes.setPadding(p16, p8, p16, p8);
        int boxSize = DensityUtil.dip2px(context, 40);
        // Each box is a 40 dp square with 4 dp margins on both sides, so the row needs 6 × 48 =
        // 288 dp plus 32 dp of padding.
        for (int i = 0; i < PWD_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(dark);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(DensityUtil.dip2px(context, 1), gray);
            border.setCornerRadius(DensityUtil.dip2px(context, 4));
            box.setBackground(border);
            LayoutParams lp = new LayoutParams(boxSize, boxSize);
            lp.leftMargin = lp.rightMargin = DensityUtil.dip2px(context, 4);
            boxes.addView(box, lp);
            pwdBoxes[i] = box;
        }
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView forgotTxt = new TextView(context);
        forgotTxt.setText("Forgot PIN?");
        forgotTxt.setTextColor(ContextCompat.getColor(context, R.color.orange));
        forgotTxt.setTextSize(13);
        forgotTxt.setGravity(Gravity.END);
        forgotTxt.setPadding(p16, p8, p16, p16);
        forgotTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) {
                    mBackListener.forgotPin();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addView(forgotTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 数字键盘: 1-9, then an empty key, 0 and delete
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};
        int keyHeight = DensityUtil.dip2px(context, 48);
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                // Final so the click listener below can capture it.
                final String key = keys[row * 3 + col];
                TextView keyTxt = new TextView(context);
                keyTxt.setGravity(Gravity.CENTER);
                keyTxt.setTextColor(dark);
                keyTxt.setTextSize(20);
                // DEL shows only the icon, with no text.
                if ("DEL".equals(key)) {
                    keyTxt.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            new IconicsDrawable(context).icon(EcIconics.kuu_btn_delete_L).color(dark).sizeDp(22), null);
                    keyTxt.setContentDescription("Delete");
                } else {
                    keyTxt.setText(key);
                }
                // The empty key gets no listener, so it is a blank cell that does nothing when
                // tapped.
                if (StringUtils.isNotEmpty(key)) {
                    keyTxt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("DEL".equals(key)) {
                                deleteDigit();
                            } else {
                                inputDigit(key);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                // Width 0 with weight 1 splits each row into three equal keys.
                rowLayout.addView(keyTxt, new LayoutParams(0, keyHeight, 1));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void inputDigit(String digit) {
        // Digits past the sixth are dropped, so after completion further taps change nothing and
        // the listener is not called again.
        if (password.length() >= PWD_LENGTH) {
            return;
        }
        password.append(digit);
        refreshBoxes();
        // Checked after the append, so the callback fires on the sixth digit, when getStrPassword
        // already returns all six.
        if (password.length() == PWD_LENGTH && mFinishListener != null) {
            mFinishListener.inputFinish();
        }
    }

    private void deleteDigit() {
        // Delete on an empty buffer does nothing.
        if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            refreshBoxes();
        }
    }

    private void refreshBoxes() {
        for (int i = 0; i < PWD_LENGTH; i++) {
            // Boxes below the current length show a dot and the rest are blanked; with 3 digits,
            // boxes 0 to 2 show a dot and 3 to 5 are empty. The digits themselves are never
            // displayed.
            pwdBoxes[i].setText(i < password.length() ? "\u25CF" : "");
        }
    }

    public void setTitleTxt(String title, String desc) {
        titleTxt.setText(title);
        descTxt.setText(desc);
        // A null or blank description hides the line (GONE), so the boxes move up into its space.
        descTxt.setVisibility(StringUtils.isBlank(desc) ? GONE : VISIBLE);
    }

    /**
     * Clears the entered digits, so the panel opens empty.
     */
    public void initPwdUI() {
        password.setLength(0);
        // The boxes only change when redrawn, so clearing the buffer alone would leave old dots
        // showing.
        refreshBoxes();
    }

    public String getStrPassword() {
        // Returns a new String, so digits typed later don't change a value already read.
        return password.toString();
    }

    public void setBackListener(BackListener backListener) {
        this.mBackListener = backListener;
    }

    public void setOnFinishInput(OnPasswordInputFinish finishListener) {
        this.mFinishListener = finishListener;
    }

    /**
     * Callbacks for the back arrow (goBack) and the Forgot PIN? link (forgotPin).
     */
    public interface BackListener {
        void goBack();

        void forgotPin();
    }
}
