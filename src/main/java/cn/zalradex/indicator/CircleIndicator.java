/*
 * Draws page-indicator cells as circles inscribed in the rectangle the base class passes for each
 * slot. The background slot gets a gray outline and the current-position marker gets a filled
 * dark-gray circle. Both paints are built once in init, which every constructor reaches through
 * the three-argument one.
 */
package cn.zalradex.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CircleIndicator extends AbsViewPagerIndicator {
	private static final String TAG = "CircleIndicator";

	private Paint paint;
	private Paint paintStroke;
	/**
	 * Outline width in pixels, applied to paintStroke in init.
	 */
	private float strokeW;

	public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleIndicator(Context context) {
		this(context, null);
	}

	private void init() {
		strokeW = 2;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);

		paintStroke = new Paint();
		paintStroke.setAntiAlias(true);
		paintStroke.setColor(Color.GRAY);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(strokeW);
	}

	@Override
	protected void drawBackground(Canvas canvas, float left, float top,
			float right, float bottom, int position) {
		float radiusX, radiusY, radius;
		// For the rectangle left 0, top 0, right 20, bottom 10: radiusX is 10 and radiusY is 5.
		// The smaller value, 5, is used so the circle fits, centred at (10, 5).
		radiusX = (right - left) / 2;
		radiusY = (bottom - top) / 2;
		radius = Math.min(radiusX, radiusY);
		float cx = left + radiusX;
		float cy = top + radiusY;
		canvas.drawCircle(cx, cy, radius, paintStroke);
	}

	@Override
	protected void drawIndicator(Canvas canvas, float left, float top,
			float right, float bottom, int position) {
		// Uses the same inscribed-circle math as drawBackground, so the filled marker lines up
		// with the outlined slot of the same size.
		float radiusX, radiusY, radius;
		radiusX = (right - left) / 2;
		radiusY = (bottom - top) / 2;
		radius = Math.min(radiusX, radiusY);
		float cx = left + radiusX;
		float cy = top + radiusY;
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
