/*
 * Contract for one animation step, given the view and a time.
 */
package cn.zalradex.image.gesture;

public interface Animation {
	boolean update(GestureImageView view, long now);
}
