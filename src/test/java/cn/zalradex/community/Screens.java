package cn.zalradex.community;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_VIEW;
import cn.zalradex.data.QKeyList;
import cn.zalradex.image.GetPhoto;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

/** What the community tests share: the tab lists, pulls, rows, dialogs and the screens a tap opens. */
final class Screens {

	private Screens() {
	}

	/** The lists are kept in one instance for the whole process: each test starts them empty. */
	static void clearLists() {
		QKeyList q = QKeyList.getInstance();
		QKeyList.qlistsTemp.clear();
		q.qlistsTemp_wenwen.clear();
		q.qlistsTemp_vip.clear();
		q.qlistsTemp_bbs.clear();
		q.qlistsTemp_baike.clear();
		q.currentWenWenTag = "wenwen_all";
		q.currentVIPTag = "promise";
		q.currentBBSTag = "";
	}

	/** The pull-to-refresh list of a tab (0 WenWen, 1 VIP, 2 BBS; the encyclopedia has one). */
	static PullToRefreshListView tab(FragmentActivity a, int page) {
		ViewPager pager = a.findViewById(R.id.vPager);
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
		return (PullToRefreshListView) f.getView().findViewById(R.id.listview);
	}

	/** Turns to a tab; the screen reacts half a second later. */
	static void turnTo(FragmentActivity a, int page) {
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(page);
		wait(600);
	}

	static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int rows(PullToRefreshListView l) {
		ListView lv = l.getRefreshableView();
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	static View row(PullToRefreshListView l, int row) {
		ListView lv = l.getRefreshableView();
		return lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Drags a finger down (newer) or up (older) across the list until it refreshes. */
	static void pull(PullToRefreshListView l, boolean down) {
		TestSupport.until(() -> l.getHeight() > 0);
		ListView lv = l.getRefreshableView();
		lv.setSelection(down ? 0 : lv.getCount() - 1);
		TestSupport.until(() -> down ? lv.getFirstVisiblePosition() <= lv.getHeaderViewsCount() : lv.getLastVisiblePosition() == lv.getCount() - 1);
		float x = l.getWidth() / 2f;
		float y0 = down ? l.getHeight() / 4f : l.getHeight() * 3 / 4f;
		int distance = (int) (300 * l.getResources().getDisplayMetrics().density) * (down ? 1 : -1);
		long t = SystemClock.uptimeMillis();
		touch(l, MotionEvent.ACTION_DOWN, t, x, y0);
		for (int i = 1; i <= 20; i++)
			touch(l, MotionEvent.ACTION_MOVE, t + i * 10, x, y0 + distance * i / 20f);
		touch(l, MotionEvent.ACTION_UP, t + 220, x, y0 + distance);
	}

	private static void touch(View v, int action, long t, float x, float y) {
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Adds a picture through the screen's photo grid, as a finger would: the add cell, "from the
	 * album", the picture chosen, the upload screen's save. Returns the uploaded photo's id.
	 */
	static int addPhoto(ActivityController<? extends Activity> c, Activity screen) throws Exception {
		GridView photos = screen.findViewById(R.id.photos);
		photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos).findViewById(R.id.diaryphoto).performClick();
		TestSupport.until(() -> dialog() != null && dialog().getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM) != null);
		dialog().getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).performClick();
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		File picture = new File(screen.getCacheDir(), "hill.jpg");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff44aa66);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("source", picture.getPath()).putExtra("thumb", picture.getPath()));
		GetPhoto upload = Robolectric.buildActivity(GetPhoto.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		int before = JSession.getInstance().getDiaryPicTemp().size();
		upload.findViewById(R.id.picSave).performClick();
		TestSupport.until(() -> JSession.getInstance().getDiaryPicTemp().size() > before);
		c.newIntent(shadowOf(upload).getNextStartedActivity());
		return JSession.getInstance().getDiaryPicTemp().get(before).getPhotoId();
	}

	static JDialog dialog() {
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	static String dialogText() {
		TextView t = dialog() == null ? null : (TextView) dialog().getView(DIALOG_VIEW.CONTENT_VIEW);
		return t == null ? "" : t.getText().toString();
	}

	/** Starts the screen that the last tap on a started screen asked for. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getName() + ", got " + i);
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
