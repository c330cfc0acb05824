/*
 * Draws a pill-shaped two-state switch and flips it on each click. performClick toggles, redraws
 * and passes the new state to the listener, while updateSwitchState only sets and redraws.
 */
package cn.zalradex.setting.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置页的开关按钮：点一下在开和关之间切换，并通知监听者。
 */
public class OffOnSwitch extends View {
	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private boolean isSwitchOn = false;
	private OnSwitchListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public OffOnSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A plain View is not clickable by default, so without this taps would never reach
		// performClick.
		setClickable(true);
	}

	/**
	 * 只改显示的状态，不通知监听者（用于载入已保存的设置）。
	 */
	public void updateSwitchState(boolean switchOn) {
		isSwitchOn = switchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (mListener != null) {
			mListener.onSwitched(isSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 by 28 dp, which resolveSize caps or overrides by the parent's spec. At
		// density 2 that is 104 by 56 px.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isSwitchOn ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob's radius is three pixels under half the height, and it sits r from the left
		// edge when off or from the right edge when on. With h 56, r is 28.
		canvas.drawCircle(isSwitchOn ? w - r : r, r, r - 3, mPaint);
	}
}
