/*
 * Draws the 27 labels in b, A to Z and then "#", one per equal slice of the view's height, and
 * turns a touch's y position into the label of the slice under it. While a finger is down or
 * moving over a slice, the listener gets that label and the optional mTextDialog shows it; lifting
 * the finger hides the dialog. Both the listener and the dialog are set from outside and may stay
 * null.
 */
package com.rensavel.vip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条
 */
public class SideBar extends View {
	private static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Paint paint = new Paint();
	// 显示当前字母的浮层
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division: a height of 540 gives 540 / 27 = 20 px per slice, and a text size of
		// 16.
		int singleHeight = getHeight() / b.length;
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.8f);
		for (int i = 0; i < b.length; i++) {
			float xPos = getWidth() / 2 - paint.measureText(b[i]) / 2;
			// The baseline sits at the bottom of slice i, so label 0 is drawn in 0..20 and label
			// 26 in 520..540.
			canvas.drawText(b[i], xPos, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 按下位置对应的字母
		int c = (int) (event.getY() / getHeight() * b.length);
		// On lift the dialog is hidden whatever c is. Otherwise, y = 100 on a 540 px bar gives 100
		// / 540 * 27 = 5, which is "F".
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mTextDialog != null)
				mTextDialog.setVisibility(View.INVISIBLE);
		} else if (c >= 0 && c < b.length) {
			// A drag above or below the bar gives c outside 0..26 (y = -10 gives 0, by
			// truncation), and then nothing is reported.
			if (onTouchingLetterChangedListener != null)
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		// Returning true for every event keeps the whole gesture on this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
