package cn.zalradex.diary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import cn.zalradex.TestSupport;
import java.time.Duration;

/** A finger on the app's lists, and what their rows show. */
final class Gestures {

	private Gestures() {
	}

	/** Drags a finger down (or up) across the view and lets go, in small steps. */
	static void drag(View v, boolean down, int distance) {
		TestSupport.until(() -> v.getHeight() > 0);
		float x = v.getWidth() / 2f;
		float y0 = down ? v.getHeight() / 4f : v.getHeight() * 3 / 4f;
		long t = SystemClock.uptimeMillis();
		send(v, MotionEvent.ACTION_DOWN, t, x, y0);
		for (int i = 1; i <= 20; i++)
			send(v, MotionEvent.ACTION_MOVE, t + i * 10, x, y0 + (down ? 1 : -1) * distance * i / 20f);
		send(v, MotionEvent.ACTION_UP, t + 220, x, y0 + (down ? 1 : -1) * distance);
	}

	/** Pulls a pull-to-refresh view far enough that it refreshes. */
	static void pull(View v, boolean down) {
		drag(v, down, (int) (300 * v.getResources().getDisplayMetrics().density));
	}

	private static void send(View v, int action, long t, float x, float y) {
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Scrolls the list to its last row, as a finger would before pulling up. */
	static void toBottom(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		TestSupport.until(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
	}

	static void toTop(ListView lv) {
		lv.setSelection(0);
		TestSupport.until(() -> lv.getFirstVisiblePosition() <= lv.getHeaderViewsCount() && lv.getChildAt(0).getTop() == 0);
	}

	/** Rows of the list, not counting its header. */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** The text one of a row's views shows (row 0 is the first after the header). */
	static String text(ListView lv, int row, int id) {
		View view = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a row as a finger would, through the list's own click handling. */
	static void tap(ListView lv, int row) {
		int p = row + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}

	/** Holds a finger on a row past the long-press time and lets go, through the list's own touch handling. */
	static void longPress(ListView lv, int row) {
		int p = row + lv.getHeaderViewsCount();
		TestSupport.until(() -> lv.getLastVisiblePosition() >= p);
		View v = lv.getChildAt(p - lv.getFirstVisiblePosition());
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		send(lv, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
		send(lv, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), x, y);
	}
}
