// Stand-in for the SlidingMenu library (not served on any reachable registry): a menu behind the content that toggle() opens and shuts; drags are not followed.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private View mAbove;
	private int mMode = LEFT;
	private int mTouchMode;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private boolean mOpen;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	/** Kept for the caller; this stand-in closes an open menu on any tap on the content. */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	/** The space the content keeps on screen while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	/** Kept for the caller; fading only shows while dragging, which this stand-in does not do. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/** Moves the activity's content into this view, with the menu behind it. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		mAbove = contentParent.getChildAt(0);
		contentParent.removeView(mAbove);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		mOpen = !mOpen;
		mBehind.setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
		if (mAbove != null) {
			int shift = mOpen ? getWidth() - mBehindOffset : 0;
			mAbove.setTranslationX(mMode == RIGHT ? -shift : shift);
		}
		invalidate();
		if (mOpen && mOpenedListener != null)
			mOpenedListener.onOpened();
		if (!mOpen && mClosedListener != null)
			mClosedListener.onClosed();
	}

	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	/** A tap on the part of the content still in view closes an open menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mOpen && ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean onContent = mMode == RIGHT ? ev.getX() < mBehindOffset : ev.getX() > getWidth() - mBehindOffset;
			if (onContent) {
				toggle();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Draws the shadow along the content's edge beside the open menu. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOpen && mShadow != null && mShadowWidth > 0) {
			int edge = mMode == RIGHT ? mBehindOffset : getWidth() - mBehindOffset;
			int left = mMode == RIGHT ? edge - mShadowWidth : edge;
			mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}
}
