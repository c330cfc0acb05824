/*
 * Three callbacks that report a position, a scale factor and a touch point.
 */
package cn.zalradex.image.gesture;

public interface GestureImageViewListener {

	void onPosition(float px, float py);
	
	void onScale(float scale);
	
	void onTouch(float x, float y);
}
