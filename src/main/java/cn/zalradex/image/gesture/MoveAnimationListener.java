/*
 * A single callback that receives a movement offset as dx and dy.
 */
package cn.zalradex.image.gesture;

public interface MoveAnimationListener {
	
	void onMove(float dx, float dy);
}
