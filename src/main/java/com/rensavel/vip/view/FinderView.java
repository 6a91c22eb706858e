package com.rensavel.vip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.rensavel.vip.R;

/**
 * The scan frame over the camera preview: a centred square, the rest masked. Only codes inside
 * the frame are decoded.
 */
public class FinderView extends View {

	/** the frame's side as a share of the view's shorter side */
	private static final float FRAME_RATIO = 0.6f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The frame in this view's coordinates. */
	private Rect getFrame() {
		int w = getWidth(), h = getHeight();
		int side = (int) (Math.min(w, h) * FRAME_RATIO);
		int left = (w - side) / 2, top = (h - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * The frame expressed in a w x h space that covers the whole view (the preview layout or
	 * the camera frame). Before the view is laid out the whole space is returned.
	 */
	public Rect getScanImageRect(int w, int h) {
		if (getWidth() == 0 || getHeight() == 0) {
			return new Rect(0, 0, w, h);
		}
		Rect f = getFrame();
		float sx = (float) w / getWidth(), sy = (float) h / getHeight();
		return new Rect((int) (f.left * sx), (int) (f.top * sy), (int) (f.right * sx), (int) (f.bottom * sy));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect f = getFrame();
		int w = getWidth(), h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.finder_mask));
		canvas.drawRect(0, 0, w, f.top, paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, w, f.bottom, paint);
		canvas.drawRect(0, f.bottom, w, h, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		canvas.drawRect(f, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		int middle = f.top + f.height() / 2;
		canvas.drawLine(f.left, middle, f.right, middle, paint);
	}
}
