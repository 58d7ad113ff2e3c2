package com.android.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalio.lite.R;

/**
 * A TextView that shows long text shrunk to its first lines with "..." and an expand hint at the
 * end; tapping the hint shows all of it followed by a shrink hint. Text that fits in those lines
 * is shown as it is. The layout width is needed to know where lines break: before the view is
 * laid out, the width given to updateForRecyclerView is used, and the text is laid out again
 * once the real width is known.
 */
public class ExpandableTextView extends TextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    private static final int MAX_LINES_ON_SHRINK = 3;
    private static final String ELLIPSIS = "...";
    private static final String GAP = "  ";

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    /** The text as given; what is shown is derived from it. Set while TextView constructs. */
    private CharSequence mOrigText;
    private int mCurrState;
    private int mFutureTextViewWidth;
    private boolean mApplying;
    private OnExpandListener mOnExpandListener;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpandListener(OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    /**
     * STATE_SHRINK (0) or STATE_EXPAND (1).
     */
    public int getExpandState() {
        return mCurrState;
    }

    /**
     * For recycled rows: sets the text with the row's saved state, laid out for the given width
     * until the view has its own.
     */
    public void updateForRecyclerView(CharSequence text, int futureTextViewWidth, int expandState) {
        mFutureTextViewWidth = futureTextViewWidth;
        mCurrState = expandState;
        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mApplying) {
            super.setText(text, type);
            return;
        }
        mOrigText = text;
        mApplying = true;
        try {
            super.setText(getNewTextByConfig(), type);
        } finally {
            mApplying = false;
        }
    }

    private void toggle() {
        mCurrState = mCurrState == STATE_EXPAND ? STATE_SHRINK : STATE_EXPAND;
        if (mOnExpandListener != null) {
            if (mCurrState == STATE_EXPAND) {
                mOnExpandListener.onExpand(this);
            } else {
                mOnExpandListener.onShrink(this);
            }
        }
        setText(mOrigText);
    }

    private CharSequence getNewTextByConfig() {
        CharSequence orig = mOrigText;
        if (TextUtils.isEmpty(orig)) return orig;
        int width = getWidth() > 0 ? getWidth() : mFutureTextViewWidth;
        width -= getCompoundPaddingLeft() + getCompoundPaddingRight();
        if (width <= 0) return orig;

        TextPaint paint = getPaint();
        StaticLayout layout = new StaticLayout(orig, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= MAX_LINES_ON_SHRINK) return orig;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (mCurrState == STATE_EXPAND) {
            sb.append(orig).append(GAP);
            appendToggle(sb, getResources().getString(R.string.expandable_text_shrink));
        } else {
            String hint = getResources().getString(R.string.expandable_text_expand);
            int lastLine = MAX_LINES_ON_SHRINK - 1;
            int start = layout.getLineStart(lastLine);
            int end = layout.getLineVisibleEnd(lastLine);
            // The last kept line is cut back until it still fits with "...", the gap and the hint.
            float room = width - paint.measureText(ELLIPSIS + GAP + hint);
            while (end > start && paint.measureText(orig, start, end) > room) {
                end--;
            }
            sb.append(orig.subSequence(0, end)).append(ELLIPSIS).append(GAP);
            appendToggle(sb, hint);
        }
        return sb;
    }

    private void appendToggle(SpannableStringBuilder sb, String hint) {
        int start = sb.length();
        sb.append(hint);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.orange));
                ds.setUnderlineText(false);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && mOrigText != null) {
            // Lines break differently at the new width; relaid after this layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    setText(mOrigText);
                }
            });
        }
    }

    /**
     * Only a touch on the hint is handled here; elsewhere the touch goes on as for a plain
     * TextView, so a tap on the text can still reach the row beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        CharSequence text = getText();
        Layout layout = getLayout();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && text instanceof Spanned && layout != null) {
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
            if (spans.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
