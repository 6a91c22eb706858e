/*
 * Draws a local four-digit captcha: getValidataAndSetImage fills checkNum with random digits and
 * calls invalidate, then onDraw paints them over a light grey background crossed by three random
 * grey lines.
 */
package com.rensavel.vip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 本地图形验证码：四位数字，点击换一组
 */
public class CheckView extends View {
	Context mContext;
	/**
	 * Entries stay null until the first getValidataAndSetImage call, so onDraw shows only lines
	 * before then.
	 */
	String[] checkNum = new String[4];
	Paint mTempPaint = new Paint();
	Random random = new Random();

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * 生成新的验证码并重画，返回其四位字符
	 */
	public String[] getValidataAndSetImage() {
		for (int i = 0; i < checkNum.length; i++) {
			checkNum[i] = String.valueOf(random.nextInt(10));
		}
		invalidate();
		// Returns the view's own array, so a later call overwrites the digits a caller kept.
		return checkNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		int w = getWidth();
		int h = getHeight();
		mTempPaint.setAntiAlias(true);
		mTempPaint.setTextSize(h * 0.6f);
		mTempPaint.setStrokeWidth(2);
		// 干扰线
		mTempPaint.setColor(Color.GRAY);
		for (int i = 0; i < 3; i++) {
			// nextInt(w + 1) gives 0..w inclusive and stays legal when the view is 0 wide; the
			// lines move on every redraw.
			canvas.drawLine(random.nextInt(w + 1), random.nextInt(h + 1),
					random.nextInt(w + 1), random.nextInt(h + 1), mTempPaint);
		}
		mTempPaint.setColor(Color.DKGRAY);
		for (int i = 0; i < checkNum.length; i++) {
			// Digit i starts 0.3 into its quarter: with w = 200 the x positions are 15, 65, 115
			// and 165, on a baseline at 70% of the height.
			if (checkNum[i] != null)
				canvas.drawText(checkNum[i], w * (i + 0.3f) / 4,
						h * 0.7f, mTempPaint);
		}
	}
}
