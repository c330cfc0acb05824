/*
 * Callbacks for each fling step's offset and for the fling's end.
 */
package cn.zalradex.image.gesture;

public interface FlingAnimationListener {

	void onMove(float dx, float dy);
	
	void onComplete();
}
