/*
 * Static helpers that rotate the pull-to-refresh circle about its own centre: a short step to a
 * given angle, an endless spin, and a stop.
 */
package cn.zalradex.listview;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 下拉时转圈的小圆圈：跟手转动、刷新时一直转、停止
 */
public class CircleAnimation {

	/**
	 * 顺时针从fromDegrees转到toDegrees并停在那里
	 */
	public static void startCWAnimation(ImageView circle, float fromDegrees, float toDegrees) {
		// A pivot at 0.5 of the view's own size on each axis turns it about its centre.
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		// Fill-after holds the end angle after the 100 ms run, so successive calls appear to
		// follow the finger.
		animation.setFillAfter(true);
		circle.startAnimation(animation);
	}

	/**
	 * 刷新中，一直转
	 */
	public static void startRotateAnimation(ImageView circle) {
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		// A linear speed with infinite repeats gives one steady turn every 800 ms, with no pause
		// at each loop.
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		circle.startAnimation(animation);
	}

	public static void stopRotateAnmiation(ImageView circle) {
		if (circle != null) {
			// Clearing also drops any angle held by fill-after, so the circle returns to its
			// unrotated pose.
			circle.clearAnimation();
		}
	}
}
