/*
 * Draws a grey ring with a text centred in it and, while spinning, a coloured 60-degree arc that
 * moves 10 degrees every 30 ms. spin sets isSpinning and posts spinRunnable, which advances
 * progress, redraws and posts itself again for as long as the flag stays true. stopSpinning clears
 * the flag and removes any pending post, so the loop ends even between frames. The ring has no
 * size until onSizeChanged fills circleBounds.
 */
package cn.zalradex.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 等待框中的转圈：一段圆弧沿圆环不停地转，圆心写着提示文字
 */
public class ProgressWheel extends View {
	public boolean isSpinning = false;

	/**
	 * Kept in 0..359 by the % 360 in spinRunnable; for example, 350 + 10 gives 0.
	 */
	private int progress = 0;// 圆弧起点(度)
	private static final int BAR_LENGTH = 60;
	private static final int SPIN_SPEED = 10;// 每帧转的度数
	private static final int DELAY_MILLIS = 30;
	private String text = "";

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();

	private final Runnable spinRunnable = new Runnable() {
		public void run() {
			if (isSpinning) {
				progress = (progress + SPIN_SPEED) % 360;
				invalidate();
				postDelayed(this, DELAY_MILLIS);
			}
		}
	};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(Color.rgb(0xf0, 0x5a, 0x7a));
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float stroke = rimPaint.getStrokeWidth();
		// The diameter is the smaller padded side, centred along the other. The stroke inset keeps
		// the stroke inside the view: with w=200, h=100 and no padding, d=100 and left=50.
		float d = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - d) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - d) / 2;
		circleBounds.set(left + stroke, top + stroke, left + d - stroke, top + d - stroke);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 360-degree sweep draws the whole ring, whatever the start angle.
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		if (isSpinning) {
			// Angle 0 is at three o'clock, so subtracting 90 puts progress 0 at the top.
			canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
		}
		// ascent is negative and descent is positive, so subtracting half their sum moves the
		// baseline until the text's middle sits on the centre.
		float y = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, circleBounds.centerX(), y, textPaint);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	/**
	 * 圆弧回到顶部
	 */
	public void resetCount() {
		progress = 0;
		invalidate();
	}

	public void spin() {
		// The guard keeps a second call from posting a second runnable, which would double the
		// speed.
		if (!isSpinning) {
			isSpinning = true;
			post(spinRunnable);
		}
	}

	public void stopSpinning() {
		isSpinning = false;
		removeCallbacks(spinRunnable);
		invalidate();
	}
}
