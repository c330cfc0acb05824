/*
 * Lays out its drawable through an image matrix built from four values: rotation, fit scale, user
 * zoom and a centre point. Pinch, drag and fling gestures change the zoom or the centre, and each
 * change calls applyMatrix. applyMatrix clamps the centre and sets the matrix. A new drawable, a
 * new size or a new rotation refits the image through reset. Flings run as a frame loop that posts
 * itself until the animation reports it is done or a new touch clears it.
 */
package cn.zalradex.image.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image turned by setRotationValue, fitted to the view, and lets the
 * user zoom it with two fingers, drag it and fling it (FlingAnimation).
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 5f;

	private int rotation = 0;
	// Scale relative to the fitted size, and the image centre in view coordinates.
	private float scale = 1f;
	/**
	 * This is the scale that fits the rotated image inside the view. scale multiplies it and stays
	 * between 1 and MAX_SCALE.
	 */
	private float fitScale = 1f;
	private float centerX, centerY;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private FlingAnimation fling = new FlingAnimation();
	private Animation animation = null;
	private long lastFrame;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The lower limit of 1 stops the image from shrinking below its fitted size.
				float s = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				// Keep the point under the fingers in place.
				float f = s / scale;
				// For example, with the centre at 500, the focus at 300 and f = 2, the centre
				// moves to 300 + 200 * 2 = 700.
				centerX = detector.getFocusX() + (centerX - detector.getFocusX()) * f;
				centerY = detector.getFocusY() + (centerY - detector.getFocusY()) * f;
				scale = s;
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching the screen clears the running animation, and the next frame of the
				// animator then stops.
				animation = null;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The scroll distances are old position minus new position, so they are negated to
				// follow the finger.
				moveBy(-dx, -dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				fling.setVelocityX(vx);
				fling.setVelocityY(vy);
				runAnimation(fling);
				return true;
			}
		});
		fling.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float dx, float dy) {
				moveBy(dx, dy);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Turns the shown image by degrees (0, 90, 180 or 270) and fits it to the view again.
	 */
	public void setRotationValue(int degrees) {
		rotation = degrees;
		reset();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	private void reset() {
		Drawable d = getDrawable();
		// Before layout the size is 0. onSizeChanged calls this method again once the size is
		// known.
		if (d == null || getWidth() == 0 || getHeight() == 0)
			return;
		float bw = d.getIntrinsicWidth(), bh = d.getIntrinsicHeight();
		if (rotation == 90 || rotation == 270) {
			float t = bw;
			bw = bh;
			bh = t;
		}
		// For example, a 1000x500 image turned 90 degrees counts as 500x1000. In a 1080x1920 view,
		// fitScale = min(2.16, 1.92) = 1.92.
		fitScale = Math.min(getWidth() / bw, getHeight() / bh);
		scale = 1f;
		centerX = getWidth() / 2f;
		centerY = getHeight() / 2f;
		applyMatrix();
	}

	private void moveBy(float dx, float dy) {
		centerX += dx;
		centerY += dy;
		applyMatrix();
	}

	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		float bw = d.getIntrinsicWidth(), bh = d.getIntrinsicHeight();
		float s = fitScale * scale;
		float w = (rotation == 90 || rotation == 270 ? bh : bw) * s;
		float h = (rotation == 90 || rotation == 270 ? bw : bh) * s;
		// The image may not be dragged away from the edges it covers.
		centerX = clamp(centerX, getWidth(), w);
		centerY = clamp(centerY, getHeight(), h);
		Matrix m = new Matrix();
		// The matrix moves the image centre to the origin, rotates and scales it there, and then
		// moves it to the centre point. With that order the rotation turns about the image's own
		// centre.
		m.postTranslate(-bw / 2f, -bh / 2f);
		m.postRotate(rotation);
		m.postScale(s, s);
		m.postTranslate(centerX, centerY);
		setImageMatrix(m);
	}

	private static float clamp(float c, int view, float size) {
		// An image no larger than the view is centred on that axis. Otherwise, for a view of 1000
		// and an image of 1500, the centre is kept within 250..750 so no gap shows at an edge.
		if (size <= view)
			return view / 2f;
		return Math.max(view - size / 2f, Math.min(size / 2f, c));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so zooming does not also scroll or
		// fling.
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	private void runAnimation(Animation a) {
		animation = a;
		// The time of the first frame starts from here, so the first update gets a near-zero
		// elapsed time.
		lastFrame = System.currentTimeMillis();
		post(animator);
	}

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (animation == null)
				return;
			long now = System.currentTimeMillis();
			// The animation is given the milliseconds since the last frame, and its return value
			// decides whether another frame is posted about 16 ms later.
			boolean more = animation.update(GestureImageView.this, now - lastFrame);
			lastFrame = now;
			if (more)
				postDelayed(this, 16);
			else
				animation = null;
		}
	};
}
