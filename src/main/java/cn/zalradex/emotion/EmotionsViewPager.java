/*
 * ViewPager whose touch handling can be switched off with setTouchIntercept(true). When it is off,
 * both touch methods return false so the touches go to other views. An IllegalArgumentException
 * from ViewPager's own handling is caught and also gives false.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class EmotionsViewPager extends ViewPager{

	private boolean willIntercept = false;
	public EmotionsViewPager(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}
	
	@Override
	
	public boolean onTouchEvent(MotionEvent ev) {
		// Calls ViewPager's handling only while interception is off; otherwise falls through to
		// false.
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
		
	public void setTouchIntercept(boolean value) {
		willIntercept = value;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams lp) {
		super.setLayoutParams(lp);
	}	

}
