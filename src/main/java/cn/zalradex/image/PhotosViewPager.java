/*
 * A ViewPager whose paging can be switched off. While setTouchIntercept(true) is set, both touch
 * methods return false without calling the superclass. Otherwise they delegate, print any
 * IllegalArgumentException and return false.
 */
package cn.zalradex.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class PhotosViewPager  extends ViewPager {

	public PhotosViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!willIntercept) {
			try {
				return super.onTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!willIntercept) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Starts false, so paging works until setTouchIntercept(true) is called.
	 */
	private boolean willIntercept=false;

	public void setTouchIntercept(boolean b) {
		willIntercept=b;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
	
}
