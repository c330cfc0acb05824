package cn.zalradex.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the page indicators: lays count cells in a row across the view, draws each cell's
 * background and then the indicator over the current page. Without snap the indicator follows
 * the scroll between two pages; with snap it jumps when a page is selected. A ViewPagerIndicatorSet
 * feeds the page events to every indicator it holds.
 */
public abstract class AbsViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private int count = 0;
	private int current = 0;
	private float offset = 0;
	private boolean snap = false;
	private boolean indicatorSet = false;

	public AbsViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract void drawBackground(Canvas canvas, float left, float top,
			float right, float bottom, int position);

	protected abstract void drawIndicator(Canvas canvas, float left, float top,
			float right, float bottom, int position);

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	/** Marks this indicator as driven by a ViewPagerIndicatorSet. */
	public void setIndicatorSet(boolean indicatorSet) {
		this.indicatorSet = indicatorSet;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0)
			return;
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		float left = getPaddingLeft();
		float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		for (int i = 0; i < count; i++)
			drawBackground(canvas, left + i * cell, top, left + (i + 1) * cell, bottom, i);
		float at = left + (snap ? current : current + offset) * cell;
		drawIndicator(canvas, at, top, at + cell, bottom, current);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!snap) {
			current = position;
			offset = positionOffset;
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		offset = 0;
		invalidate();
	}
}
