/*
 * Callbacks for each zoom step, with its scale and focus point, and for the end.
 */
package cn.zalradex.image.gesture;

public interface ZoomAnimationListener {

	void onZoom(float scale, float focusX, float focusY);
	
	void onComplete();
}
