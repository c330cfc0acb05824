/*
 * Moves a view by a slowing fling. Each update turns the current velocities into an offset for the
 * elapsed milliseconds and reports it to the listener. It then slows both axes by factor.
 */
package cn.zalradex.image.gesture;

public class FlingAnimation implements Animation {

	private FlingAnimationListener listener;
	
	private float velocityX;
	private float velocityY;
	
	private float factor = 0.95f;
	
	private float threshold = 10f;
	
	@Override
	public boolean update(GestureImageView view, long timeDelta) {
		// The offset uses the speed before it slows: vx 1000 for 16 ms gives dx 16, and vx then
		// becomes 950. The fling continues only while both speeds stay above threshold, and
		// onComplete fires on the step that returns false.
		float seconds = timeDelta / 1000f;
		float dx = velocityX * seconds;
		float dy = velocityY * seconds;
		
		velocityX *= factor;
		velocityY *= factor;
		
		boolean farther = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold; 
		if(listener != null) {
			listener.onMove(dx, dy);
			if(!farther)
				listener.onComplete();
		}
		
		return farther;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
