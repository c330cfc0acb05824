/*
 * Checks the rules the diary and note screens keep. An unsaved AddDiary draft survives destroying
 * the screen. Saving a post identical to one on the server brings up the repeat dialog without a
 * second post, and cancelling it clears the draft. Another user's diary offers no edit or delete
 * buttons, and a direct delete of it is answered with code 9998. A short drag on the notes list
 * fetches nothing, while a full pull fetches the new note.
 */
package cn.zalradex.diary;

import static cn.zalradex.diary.Gestures.rows;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import cn.zalradex.ListDIARY;
import cn.zalradex.ListNote;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.Del;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_VIEW;
import cn.zalradex.listview.PhotoTextListView;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.server.Db;
import cn.zalradex.server.DiaryCommands;

/** The rules the diary and note jobs rest on: drafts, reposts, whose diary may change, pulls. */
@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {

	/**
	 * couple[0] is logged in; couple[1] writes the diary the logged-in user must not change.
	 */
	private Db.User[] couple;

	@Before
	public void setUp() {
		TestSupport.server();
		couple = TestSupport.couple();
		TestSupport.loginAs(couple[0]);
	}

	@Test
	public void aDraftOutlivesTheScreenAndARepostIsRefusedAndClearsIt() {
		ActivityController<AddDiary> c = Robolectric.buildActivity(AddDiary.class).setup();
		((TextView) c.get().findViewById(R.id.diary_title)).setText("雨天");
		((TextView) c.get().findViewById(R.id.diary_content)).setText("下雨了，在家听歌。");
		// Takes the screen through pause, stop and destroy; a new AddDiary then still shows the
		// typed content.
		c.pause().stop().destroy();
		AddDiary add = Robolectric.buildActivity(AddDiary.class).setup().get();
		assertEquals("下雨了，在家听歌。", ((TextView) add.findViewById(R.id.diary_content)).getText().toString());

		// An identical post is put on the server first, so saving the draft counts as a repost.
		DiaryCommands.addPost(couple[0], "雨天", "下雨了，在家听歌。");
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> latest().getView(DIALOG_VIEW.CONTENT_VIEW) != null
				&& add.getString(R.string.diary_repert).equals(dialogText()));
		// The refused repost adds nothing; only the seeded post exists.
		assertEquals(1, DiaryCommands.postsBy(couple[0]).size());
		latest().getButton(DIALOG_BUTTON_TYPE.CANCEL).performClick();
		// Cancelling empties the content on screen, and a freshly built AddDiary shows an empty
		// title, so the saved draft is gone too.
		assertEquals("", ((TextView) add.findViewById(R.id.diary_content)).getText().toString());
		assertEquals("", Robolectric.buildActivity(AddDiary.class).setup().get()
				.<TextView>findViewById(R.id.diary_title).getText().toString());
	}

	@Test
	public void onlyTheWriterMayChangeOrDeleteADiary() {
		int hers = DiaryCommands.addPost(couple[1], "她的", "她写的日记");
		ListDIARY list = Robolectric.buildActivity(ListDIARY.class).setup().get();
		PhotoTextListView lv = list.findViewById(R.id.listview);
		TestSupport.until(() -> rows(lv) == 1);
		Gestures.longPress(lv, 0);
		// The edit and delete buttons are hidden in the long-press dialog for a diary couple[1]
		// wrote.
		assertEquals(View.GONE, latest().getButton(DIALOG_BUTTON_TYPE.BTNTWO).getVisibility());
		assertEquals(View.GONE, latest().getButton(DIALOG_BUTTON_TYPE.BTNTHREE).getVisibility());
		latest().dismiss();

		// the server refuses too
		List<Integer> replies = new ArrayList<Integer>();
		// Sends the delete straight to the server without the dialog and records the code of its
		// reply.
		new Del(2, hers, new Handler(Looper.getMainLooper(), m -> replies.add(m.what)), 1).Do();
		TestSupport.until(() -> replies.size() == 1);
		assertEquals(9998, (int) replies.get(0));
		// The refused delete leaves the diary's title and content unchanged.
		assertEquals("她的|她写的日记", DiaryCommands.text(hers));
	}

	@Test
	public void aShortPullFetchesNothing() {
		DiaryCommands.addNote(couple[0], 1, "记得浇花", "2030-01-01 09:00:00");
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		((RadioButton) list.findViewById(R.id.notes)).performClick();
		PullToRefreshListView ptr = list.findViewById(R.id.listQView);
		ListView lv = ptr.getRefreshableView();
		TestSupport.until(() -> rows(lv) == 1);
		DiaryCommands.addNote(couple[0], 1, "记得喂猫", "2030-01-02 09:00:00");
		// A 40-pixel drag is too short to refresh: after waiting 1.5 seconds the list still shows
		// one note.
		Gestures.drag(ptr, true, 40);
		long end = System.currentTimeMillis() + 1500;
		TestSupport.until(() -> System.currentTimeMillis() > end);
		assertEquals(1, rows(lv));
		// pull drags 300 density-scaled pixels, far enough to refresh, so the second note appears.
		Gestures.pull(ptr, true);
		TestSupport.until(() -> rows(lv) == 2);
	}

	private static JDialog latest() {
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	private static String dialogText() {
		return ((TextView) latest().getView(DIALOG_VIEW.CONTENT_VIEW)).getText().toString();
	}
}
