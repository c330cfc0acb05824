/*
 * A RelativeLayout that runs its normal size handling first and then passes each new and old size
 * to one optional listener, for example when the soft keyboard shrinks the window.
 */
package cn.zalradex.ResizeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 大小变化时（比如弹出或收起软键盘）通知监听者的RelativeLayout
 */
public class ResizeLayout extends RelativeLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes behave as in a plain RelativeLayout.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
