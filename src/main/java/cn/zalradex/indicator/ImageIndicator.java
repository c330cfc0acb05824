/*
 * Draws page-indicator cells from two drawable resources. One fills each background slot and the
 * other marks the current position, each stretched to the rectangle the base class supplies. Snap
 * mode is switched on for every instance.
 */
package cn.zalradex.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.zalradex.R;

public class ImageIndicator extends AbsViewPagerIndicator {

	private static final String TAG = "ImageIndicator";

	public ImageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set in the three-argument constructor, which the other two constructors chain to, so
		// every ImageIndicator gets it.
		setSnap(true);
	}

	public ImageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageIndicator(Context context) {
		this(context, null);
	}

	@Override
	protected void drawBackground(Canvas canvas, float left, float top,
			float right, float bottom, int position) {
		// The drawable is looked up from resources on every draw call. Float edges are truncated
		// to whole pixels, so 3.7 becomes 3.
		Drawable drawable = getResources().getDrawable(R.drawable.indicator_bg);
		Rect rect = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}

	@Override
	protected void drawIndicator(Canvas canvas, float left, float top,
			float right, float bottom, int position) {
		// Same bounds handling as drawBackground, so the marker image covers exactly the slot it
		// is drawn over.
		Drawable drawable = getResources().getDrawable(R.drawable.indicator);
		Rect rect = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}

}
