/*
 * Draws five bordered boxes and lays a transparent EditText of the same height over them, without
 * a cursor, so touches and the keyboard go to the field while the boxes only mirror its text. Each
 * edit reaches onCodeChanged through the TextWatcher. It repaints the boxes and compares the new
 * text with lastCode to decide which listener call, if any, to make.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.DensityUtil;
import com.jaldalio.lite.R;

/**
 * Code input made of five boxes, one character each (invitation codes: letters, shown upper case,
 * and digits). The characters are typed into one invisible field over the boxes. Filling the last
 * box calls inputComplete with the code; every deletion calls deleteContent with what is left.
 */
public class SecurityCodeView extends FrameLayout {

    private static final int CODE_LENGTH = 5;

    private EditText editText;
    private TextView[] boxes = new TextView[CODE_LENGTH];
    private InputCompleteListener inputCompleteListener;
    /**
     * Text from the previous change; it starts empty, so the first typed character counts as
     * growth, not deletion.
     */
    private String lastCode = "";

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int boxSize = DensityUtil.dip2px(context, 48);
        int orange = ContextCompat.getColor(context, R.color.orange);

        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setGravity(Gravity.CENTER);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(ContextCompat.getColor(context, R.color.color_22));
            GradientDrawable border = new GradientDrawable();
            border.setStroke(DensityUtil.dip2px(context, 1), orange);
            border.setCornerRadius(DensityUtil.dip2px(context, 4));
            box.setBackground(border);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxSize, boxSize);
            lp.leftMargin = lp.rightMargin = DensityUtil.dip2px(context, 5);
            boxLayout.addView(box, lp);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setCursorVisible(false);
        // Fully transparent text, so only the boxes show the characters.
        editText.setTextColor(0x00000000);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The length filter caps the field at five characters, and AllCaps turns letters upper
        // case as they are entered or pasted.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH), new InputFilter.AllCaps()});
        // Turning off long press keeps the text selection menu from opening over the boxes.
        editText.setLongClickable(false);
        // Same height as the boxes, so a tap anywhere on them focuses the field.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, boxSize));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
    }

    private void onCodeChanged(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Box i shows character i or nothing; "AB1" fills the first three boxes and clears the
            // last two.
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        String previous = lastCode;
        // Updated before the listener check, so a listener set later compares against the current
        // text, not an old one.
        lastCode = code;
        if (inputCompleteListener == null) {
            return;
        }
        // Any shrink counts as a deletion, even a paste that leaves shorter text; going from
        // "AB12C" to "AB12" calls deleteContent(false, "AB12").
        if (code.length() < previous.length()) {
            inputCompleteListener.deleteContent(code.length() == 0, code);
        } else if (code.length() == CODE_LENGTH && !code.equals(previous)) {
            inputCompleteListener.inputComplete(code);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void inputComplete(String code);

        /**
         * isDeleteAll is true when nothing is left.
         */
        void deleteContent(boolean isDeleteAll, String code);
    }
}
