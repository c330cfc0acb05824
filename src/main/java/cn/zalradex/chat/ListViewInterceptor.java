package cn.zalradex.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged by their right end: a press there picks the row up, and
 * releasing over another row reports drop(from, to). Touches elsewhere scroll as usual.
 */
public class ListViewInterceptor extends ListView {
	private DropListener mDropListener;
	private int dragFrom = INVALID_POSITION;

	public interface DropListener {
		void drop(int from, int to);
	}

	public ListViewInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null && ev.getX() > getWidth() * 3 / 4) {
			dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dragFrom != INVALID_POSITION) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && to != dragFrom) {
				mDropListener.drop(dragFrom, to);
			}
			dragFrom = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragFrom = INVALID_POSITION;
			break;
		}
		return true;
	}
}
