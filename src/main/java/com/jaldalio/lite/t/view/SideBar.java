/*
 * Vertical index strip: draws the names in equal slots over the top three quarters of the view and
 * maps a finger's y position to a slot, reporting each newly entered name to an optional listener
 * and an optional TextView. choose joins the two paths: touch sets it, onDraw highlights it,
 * lifting the finger clears it.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaldalio.lite.R;

public class SideBar extends View {
	/**
	 * Public, so it can be replaced directly, but only setNaviNames redraws; it must not be null
	 * because onDraw reads its length.
	 */
	public String[] naviNames = new String[0];
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setNaviNames(String[] naviNames) {
		this.naviNames = naviNames;
		// postInvalidate lets this be called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// nothing to draw before names are set
		if (naviNames.length == 0) {
			return;
		}
        int length = 3;
		// Integer slots, e.g. 800 px height and 20 names give 600 / 20 = 30, with each baseline at
		// its slot's bottom edge (30, 60, ...).
		int height = getHeight() * length / 4;
		int width = getWidth();
		int singleHeight = height / naviNames.length;
		for (int i = 0; i < naviNames.length; i++) {
			paint.setColor(getResources().getColor(R.color.content_text));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(30);
			if (i == choose) {
				paint.setColor(getResources().getColor(R.color.color_33));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(naviNames[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(naviNames[i], xPos, yPos, paint);
			// reset keeps the selected colour and bold from carrying over to the next name, which
			// is why every property is set again each pass.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Maps y onto the slots onDraw uses (the drawn three quarters of the height in whole-pixel
		// slots), e.g. y = 400 of 800 with 20 names gives 400 / 30 = 13. No names gives -1.
		final int c = naviNames.length == 0 ? -1 : (int) (y / (getHeight() * 3 / 4 / naviNames.length));

		// Every action but UP, including DOWN and CANCEL, takes the default branch; only UP clears
		// the selection and hides the dialog.
		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			// Fires once per slot entered, not per move; a y outside the drawn slots keeps the old
			// choice.
			if (oldChoose != c) {
				if (c >= 0 && c < naviNames.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(naviNames[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(naviNames[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = c;
					invalidate();
				}
			}

			break;
		}
		// Consuming every event keeps later move and up events coming to this view.
		return true;
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

}
