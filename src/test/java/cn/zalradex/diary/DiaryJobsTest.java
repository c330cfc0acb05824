/*
 * Runs the diary jobs through the screens a user touches: listing with newer and older paging,
 * writing, editing, reading, commenting, liking and deleting. Each test seeds data with
 * DiaryCommands, acts on the screen, and then checks both the views and what DiaryCommands
 * reports. setUp logs in couple[0], while posts by couple[1] appear in the same list. The helpers
 * repeat the user's steps: addPhoto walks the album pick and the upload screen, send types into a
 * reply bar, pageView finds reader pages by their "p" tags, and latest casts the newest dialog to
 * JDialog.
 */
package cn.zalradex.diary;

import static cn.zalradex.diary.Gestures.rows;
import static cn.zalradex.diary.Gestures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.zalradex.ListDIARY;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.Threads.SendAgreeRunnable;
import cn.zalradex.comment.ListComment;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_VIEW;
import cn.zalradex.image.GetPhoto;
import cn.zalradex.listview.PhotoTextListView;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.server.Db;
import cn.zalradex.server.DiaryCommands;

/** The diary jobs, each through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {

	/**
	 * Index 0 is the logged-in user and index 1 the partner; tests pick one of them as the author
	 * of a diary or comment.
	 */
	private Db.User[] couple;

	@Before
	public void setUp() {
		TestSupport.server();
		couple = TestSupport.couple();
		TestSupport.loginAs(couple[0]);
	}

	@Test
	public void listLoadsCachesAndPullsNewerAndOlder() {
		// Alternates authors with i % 2, so the list must show both partners' posts; post 11 is
		// the newest and comes first.
		for (int i = 0; i < 12; i++)
			DiaryCommands.addPost(couple[i % 2], "第" + i + "篇", "我们的日记，第" + i + "天");
		ListDIARY list = Robolectric.buildActivity(ListDIARY.class).setup().get();
		PhotoTextListView lv = list.findViewById(R.id.listview);
		// both partners' diaries, the newest ten, kept in the local database
		TestSupport.until(() -> rows(lv) == 10);
		assertEquals("我们的日记，第11天", text(lv, 0, R.id.content));
		// The local count matches the ten rows shown, not the twelve on the server.
		assertEquals(10, list.countDiaryDBsize(">", 0));

		DiaryCommands.addPost(couple[1], "新的一篇", "刚写好的日记");
		// A 200-pixel drag down at the top fetches newer posts, so the one added after loading
		// shows as row 0 and the row count goes from 10 to 11.
		Gestures.drag(lv, true, 200);
		TestSupport.until(() -> rows(lv) == 11);
		assertEquals("刚写好的日记", text(lv, 0, R.id.content));

		lv.setSelection(lv.getCount() - 1);
		TestSupport.until(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		// Reaching the last row and then reporting an idle scroll fetches the older page: 12
		// seeded posts plus 1 new one give 13 rows, and row 12 is post 0.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.until(() -> rows(lv) == 13);
		assertEquals("我们的日记，第0天", text(lv, 12, R.id.content));
		assertEquals(13, list.countDiaryDBsize(">", 0));
	}

	@Test
	public void writesADiaryWithWeatherAndPhotoAndRefusesAnEmptyOne() throws Exception {
		ActivityController<AddDiary> c = Robolectric.buildActivity(AddDiary.class).setup();
		AddDiary add = c.get();
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> true);
		assertEquals(add.getString(R.string.diary_nocontent), dialogText());
		latest().dismiss();
		// a typed title stays while the content is still missing
		((TextView) add.findViewById(R.id.diary_title)).setText("海边");
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> true);
		assertEquals("海边", ((TextView) add.findViewById(R.id.diary_title)).getText().toString());
		latest().dismiss();

		((TextView) add.findViewById(R.id.diary_content)).setText("今天我们去了海边，看了日落。");
		add.findViewById(R.id.btnAddWeather).performClick();
		GridView weather = add.findViewById(R.id.weatherview);
		weather.getAdapter().getView(2, null, weather).performClick();
		int photo = addPhoto(c, add);

		add.findViewById(R.id.titlebar_option).performClick();
		// Waits until the result dialog offers a back button, which shows that the save went
		// through.
		TestSupport.until(() -> latest().getButton(DIALOG_BUTTON_TYPE.BACK) != null);
		int id = DiaryCommands.postsBy(couple[0]).get(0);
		// The server keeps title and content joined with "|".
		assertEquals("海边|今天我们去了海边，看了日落。", DiaryCommands.text(id));
		// The weather cell at grid position 2 is stored as weather 3.
		assertEquals(3, DiaryCommands.weatherOf(id));
		assertEquals(Arrays.asList(photo), DiaryCommands.photosOf(id));

		latest().getButton(DIALOG_BUTTON_TYPE.BACK).performClick();
		// The back button starts the diary list; that intent is used to build it.
		ListDIARY list = Robolectric.buildActivity(ListDIARY.class, shadowOf(add).getNextStartedActivity()).setup().get();
		PhotoTextListView lv = list.findViewById(R.id.listview);
		TestSupport.until(() -> rows(lv) == 1);
		assertEquals("今天我们去了海边，看了日落。", text(lv, 0, R.id.content));
		// Position 1 is used because the list has a header, so this is the first diary row.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(1, ((GridView) row.findViewById(R.id.imgGrid)).getAdapter().getCount());
	}

	@Test
	public void editsADiaryAndAddsAPhoto() throws Exception {
		int id = DiaryCommands.addPost(couple[0], "周末", "在家看电影");
		ListDIARY list = Robolectric.buildActivity(ListDIARY.class).setup().get();
		PhotoTextListView lv = list.findViewById(R.id.listview);
		TestSupport.until(() -> rows(lv) == 1);
		Gestures.longPress(lv, 0);
		latest().getButton(DIALOG_BUTTON_TYPE.BTNTHREE).performClick();
		ActivityController<EditDiary> c = Robolectric.buildActivity(EditDiary.class, shadowOf(list).getNextStartedActivity()).setup();
		EditDiary edit = c.get();
		TextView content = edit.findViewById(R.id.diary_content);
		assertEquals("在家看电影", content.getText().toString());

		content.setText("在家看电影，还做了晚饭。");
		int photo = addPhoto(c, edit);
		edit.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> latest().getButton(DIALOG_BUTTON_TYPE.BACK) != null);
		assertEquals("周末|在家看电影，还做了晚饭。", DiaryCommands.text(id));
		assertEquals(Arrays.asList(photo), DiaryCommands.photosOf(id));
	}

	@Test
	public void readsADiaryPagesOnAndSeesItsComments() {
		int older = DiaryCommands.addPost(couple[1], "第一篇", "我们认识的那天");
		DiaryCommands.addPost(couple[0], "第二篇", "一起吃了火锅");
		DiaryCommands.addComment(couple[1], older, "那天下着雨呢");
		ReadDiary read = openReader();
		assertEquals("第二篇", pageText(read, 0, R.id.title));

		((ViewPager) read.findViewById(R.id.viewpager)).setCurrentItem(1);
		TestSupport.until(() -> "第一篇".equals(pageText(read, 1, R.id.title)) && comments(read, 1).size() == 1);
		assertEquals("我们认识的那天", pageText(read, 1, R.id.content));
		assertEquals("那天下着雨呢", comments(read, 1).get(0));
	}

	@Test
	public void commentsFromTheReaderAndFromTheCommentListAndLikes() {
		int id = DiaryCommands.addPost(couple[1], "晚安", "今天很开心");
		ReadDiary read = openReader();
		pageView(read, 0).findViewById(R.id.btnDoComment).performClick();
		send(read, "好");
		assertEquals(read.getString(R.string.notice_TOOLESS), dialogText());
		latest().dismiss();
		send(read, "我也很开心呀");
		TestSupport.until(() -> comments(read, 0).size() == 1);
		assertEquals(Arrays.asList("我也很开心呀"), DiaryCommands.commentsOn(id));
		assertTrue(pageText(read, 0, R.id.btnCommentCnt).contains("1"));

		pageView(read, 0).findViewById(R.id.btnCommentCnt).performClick();
		ListComment comment = Robolectric.buildActivity(ListComment.class, shadowOf(read).getNextStartedActivity()).setup().get();
		ListView lv = ((PullToRefreshListView) comment.findViewById(R.id.listCommentView)).getRefreshableView();
		TestSupport.until(() -> rows(lv) == 1);
		comment.findViewById(R.id.btnAddComment).performClick();
		send(comment, "晚安，明天见");
		TestSupport.until(() -> rows(lv) == 2);
		assertEquals("晚安，明天见", text(lv, 1, R.id.content));
		assertEquals(Arrays.asList("我也很开心呀", "晚安，明天见"), DiaryCommands.commentsOn(id));

		// a like counts once
		List<Integer> replies = new ArrayList<Integer>();
		// Collects the message codes the runnables post to the main looper; each like is sent on
		// its own thread.
		Handler h = new Handler(Looper.getMainLooper(), m -> replies.add(m.what));
		new Thread(new SendAgreeRunnable(JSession.getInstance().getCookie(), 77, 1, h)).start();
		TestSupport.until(() -> replies.size() == 1);
		new Thread(new SendAgreeRunnable(JSession.getInstance().getCookie(), 77, 1, h)).start();
		TestSupport.until(() -> replies.size() == 2);
		// Both likes have the same target 77, yet the first reply is 1004 and the second 1006.
		assertEquals(Arrays.asList(1004, 1006), replies);
	}

	@Test
	public void deletesADiary() {
		int kept = DiaryCommands.addPost(couple[0], "留着", "这篇留着");
		int gone = DiaryCommands.addPost(couple[0], "删掉", "这篇要删掉");
		ListDIARY list = Robolectric.buildActivity(ListDIARY.class).setup().get();
		PhotoTextListView lv = list.findViewById(R.id.listview);
		TestSupport.until(() -> rows(lv) == 2);
		Gestures.longPress(lv, 0);
		latest().getButton(DIALOG_BUTTON_TYPE.BTNTWO).performClick();
		latest().getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM).performClick();
		TestSupport.until(() -> rows(lv) == 1);
		assertEquals("这篇留着", text(lv, 0, R.id.content));
		assertNull(DiaryCommands.text(gone));
		assertEquals("留着|这篇留着", DiaryCommands.text(kept));
		assertEquals(1, list.countDiaryDBsize(">", 0));
	}

	/** Opens the diary list and taps the first diary, which opens the reader on it. */
	private ReadDiary openReader() {
		ListDIARY list = Robolectric.buildActivity(ListDIARY.class).setup().get();
		PhotoTextListView lv = list.findViewById(R.id.listview);
		TestSupport.until(() -> rows(lv) > 0);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.content).performClick();
		ReadDiary read = Robolectric.buildActivity(ReadDiary.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TestSupport.until(() -> true);
		return read;
	}

	/**
	 * Picks a picture as the user does: the grid's add cell, "from album", the album's answer, then
	 * the upload screen. Returns the id the server gave the photo.
	 */
	private static int addPhoto(ActivityController<? extends Activity> c, Activity screen) throws Exception {
		screen.findViewById(R.id.btnAddPic).performClick();
		GridView photos = screen.findViewById(R.id.photos);
		photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos).findViewById(R.id.diaryphoto).performClick();
		TestSupport.until(() -> true);
		latest().getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).performClick();
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertTrue(album.getComponent() != null);

		File picture = new File(screen.getCacheDir(), "sea.jpg");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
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
		// The grid holds the pictures plus the add cell, so one new picture makes it before + 1 +
		// 1.
		assertEquals(before + 2, photos.getAdapter().getCount());
		return JSession.getInstance().getDiaryPicTemp().get(before).getPhotoId();
	}

	/** Types a comment in the screen's send bar and sends it. */
	private static void send(Activity screen, String text) {
		View bar = screen.findViewById(R.id.replyInput);
		((TextView) bar.findViewById(R.id.editText)).setText(text);
		bar.findViewById(R.id.btnSend).performClick();
		TestSupport.until(() -> true);
	}

	private static View pageView(ReadDiary read, int page) {
		// Reader pages carry the tag "p" plus their index; the result is null while that page
		// isn't built.
		ViewPager pager = read.findViewById(R.id.viewpager);
		return pager.findViewWithTag("p" + page);
	}

	private static String pageText(ReadDiary read, int page, int id) {
		View v = pageView(read, page);
		// Returns null for a missing page, so that polling conditions can call it before the page
		// exists.
		return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The comments a page of the reader shows under the diary. */
	private static List<String> comments(ReadDiary read, int page) {
		// Empty when the page isn't built yet; otherwise one entry per child of the comments
		// panel, in order.
		List<String> texts = new ArrayList<String>();
		View v = pageView(read, page);
		if (v != null) {
			LinearLayout panel = v.findViewById(R.id.commentsPanel);
			for (int i = 0; i < panel.getChildCount(); i++)
				texts.add(((TextView) panel.getChildAt(i).findViewById(R.id.content)).getText().toString());
		}
		return texts;
	}

	/**
	 * The newest dialog, cast to the app's JDialog so its buttons and views can be looked up by
	 * type.
	 */
	private static JDialog latest() {
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	private static String dialogText() {
		return ((TextView) latest().getView(DIALOG_VIEW.CONTENT_VIEW)).getText().toString();
	}
}
