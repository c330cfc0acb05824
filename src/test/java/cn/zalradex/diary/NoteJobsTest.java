/*
 * Drives the note list screen (ListNote) and its add, read and delete screens, seeding and
 * checking server data through DiaryCommands. setUp starts the server, creates a couple and logs
 * in as couple[0], so every test acts as that user while couple[1] plays the partner. Each test
 * builds activities with Robolectric, clicks views and waits with TestSupport.until for the list
 * rows before asserting. A click's started screen is read from
 * shadowOf(...).getNextStartedActivity() and built as the next activity. The helpers at the end
 * open the add chooser, fetch the latest JDialog and pick a calendar day.
 */
package cn.zalradex.diary;

import static cn.zalradex.diary.Gestures.rows;
import static cn.zalradex.diary.Gestures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import cn.zalradex.ListNote;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_VIEW;
import cn.zalradex.note.AddNote;
import cn.zalradex.note.AddSpecialDay;
import cn.zalradex.note.ReadNote;
import cn.zalradex.note.ReadSpecialDay;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.server.Db;
import cn.zalradex.server.DiaryCommands;

/** Notes and special days, each job through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

	/**
	 * The pair from TestSupport.couple(): index 0 is the logged-in user and index 1 the partner,
	 * whose entries test what the logged-in user may see.
	 */
	private Db.User[] couple;

	@Before
	public void setUp() {
		// Each test begins from server(), then creates the couple and logs in as couple[0]; no
		// test below logs in as anyone else.
		TestSupport.server();
		couple = TestSupport.couple();
		TestSupport.loginAs(couple[0]);
	}

	@Test
	public void listsBothTabsAndPullsNewerAndOlder() {
		// A type-2 entry owned by the partner. The first assertion shows it listed on the default
		// tab, the special days, even though couple[0] is logged in.
		DiaryCommands.addNote(couple[1], 2, "相识纪念日", "2020-05-20 00:00:01");
		// Twelve type-1 notes of the user's own, all with one time. Together with the partner's
		// note at the next line, the notes tab must count only these: 10 on the first load, 2 more
		// after pulling up.
		for (int i = 0; i < 12; i++)
			DiaryCommands.addNote(couple[0], 1, "记事" + i, "2030-01-01 09:00:00");
		DiaryCommands.addNote(couple[1], 1, "她的记事", "2030-01-01 09:00:00");
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		PullToRefreshListView ptr = list.findViewById(R.id.listQView);
		ListView lv = ptr.getRefreshableView();
		// special days are the blog's: the partner's shows
		TestSupport.until(() -> rows(lv) == 1);
		assertEquals("相识纪念日", text(lv, 0, R.id.content));

		// notes are one's own: the newest ten, then older ones pulled up, newer ones pulled down
		((RadioButton) list.findViewById(R.id.notes)).performClick();
		// Ten of the twelve own notes; the partner's note is not among the rows.
		TestSupport.until(() -> rows(lv) == 10);
		// The list is scrolled to its last row first, so pull(ptr, false) loads the older page
		// below it.
		Gestures.toBottom(lv);
		Gestures.pull(ptr, false);
		TestSupport.until(() -> rows(lv) == 12);
		String older = text(lv, 10, R.id.content) + text(lv, 11, R.id.content);
		// Both remaining notes share one time, so the regex accepts 记事0 and 记事1 in either order.
		assertTrue("the older notes go below the ten shown: " + older, older.matches("记事[01]记事[01]"));
		// A thirteenth own note, later than the rest, is added on the server after the list
		// loaded; pulling down from the top (pull with true) must take the count from 12 to 13.
		DiaryCommands.addNote(couple[0], 1, "新记事", "2030-02-01 09:00:00");
		Gestures.toTop(lv);
		Gestures.pull(ptr, true);
		TestSupport.until(() -> rows(lv) == 13);
	}

	@Test
	public void addsANoteWithReminderAndRefusesAnEmptyOne() {
		ActivityController<ListNote> c = Robolectric.buildActivity(ListNote.class).setup();
		// BTNRIGHT in the add chooser picks the note, so the returned intent starts AddNote.
		AddNote add = Robolectric.buildActivity(AddNote.class, chooseToAdd(c.get(), DIALOG_BUTTON_TYPE.BTNRIGHT)).setup().get();
		// Saving with no title must show the q_notitle dialog and start nothing. The dialog is
		// dismissed so that latest() later finds the date dialogs.
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> true);
		assertEquals(add.getString(R.string.q_notitle), dialogText());
		assertNull(shadowOf(add).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();

		((TextView) add.findViewById(R.id.title)).setText("买花");
		((TextView) add.findViewById(R.id.content)).setText("周末去花店");
		// Tapping the date field opens the calendar; after pickADay confirms a day, a time picker
		// opens and its BTNONE confirms it.
		add.findViewById(R.id.date).performClick();
		pickADay();
		// the time picker follows the calendar
		latest().getButton(DIALOG_BUTTON_TYPE.BTNONE).performClick();
		String date = ((TextView) add.findViewById(R.id.date)).getText().toString();
		// The field then ends in the day and a time with seconds fixed at 00, e.g. "…日 09:30:00".
		assertTrue(date, date.matches(".*日 \\d\\d:\\d\\d:00"));

		add.findViewById(R.id.titlebar_option).performClick();
		// A saved note shows a dialog whose BACK button returns to the list; the test waits for
		// that button before clicking it.
		TestSupport.until(() -> latest().getButton(DIALOG_BUTTON_TYPE.BACK) != null);
		latest().getButton(DIALOG_BUTTON_TYPE.BACK).performClick();
		Intent back = shadowOf(add).getNextStartedActivity();
		assertEquals(ListNote.class.getName(), back.getComponent().getClassName());
		// newIntent hands the return intent to the same ListNote controller, which then reloads
		// its rows.
		ListNote list = c.newIntent(back).get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listQView)).getRefreshableView();
		TestSupport.until(() -> rows(lv) == 1);
		assertEquals("买花", text(lv, 0, R.id.content));
		// The last 8 characters of the date text are "hh:mm:00", and the row's notice time must
		// end with the same ones.
		assertTrue(text(lv, 0, R.id.noteDay_noticetime).endsWith(date.substring(date.length() - 8)));
		// The session's note list gives the new note's id, and looking that id up on the server
		// proves the note was stored there.
		int id = JSession.getInstance().getNoteList().get(0).getNoteId();
		assertEquals("买花", DiaryCommands.text(id));
	}

	@Test
	public void addsASpecialDayListedWithItsDayCount() {
		ActivityController<ListNote> c = Robolectric.buildActivity(ListNote.class).setup();
		// BTNLEFT in the add chooser picks the special day, so the intent starts AddSpecialDay.
		AddSpecialDay add = Robolectric.buildActivity(AddSpecialDay.class, chooseToAdd(c.get(), DIALOG_BUTTON_TYPE.BTNLEFT)).setup().get();
		((TextView) add.findViewById(R.id.title)).setText("第一次约会");
		add.findViewById(R.id.date).performClick();
		// A special day needs only the calendar; unlike the note, no time picker is confirmed
		// before saving.
		pickADay();
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> latest().getButton(DIALOG_BUTTON_TYPE.BACK) != null);
		latest().getButton(DIALOG_BUTTON_TYPE.BACK).performClick();
		// The intent AddSpecialDay started on BACK is handed straight to the existing list.
		ListNote list = c.newIntent(shadowOf(add).getNextStartedActivity()).get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listQView)).getRefreshableView();
		TestSupport.until(() -> rows(lv) == 1);
		assertEquals("第一次约会", text(lv, 0, R.id.content));
		// The row's two counters must begin with the uptonow and s_left labels, the days so far
		// and the days left.
		assertTrue(text(lv, 0, R.id.uptonow).startsWith(list.getString(R.string.uptonow)));
		assertTrue(text(lv, 0, R.id.lefttime).startsWith(list.getString(R.string.s_left)));
	}

	@Test
	public void readsANoteAndASpecialDayAndGoesBackToTheirTabs() {
		// One special day and one note, both the user's own. The list opens on special days, so
		// one row is expected first.
		DiaryCommands.addNote(couple[0], 2, "结婚纪念日", "2021-10-01 00:00:01");
		DiaryCommands.addNote(couple[0], 1, "交电费", "2030-01-01 09:00:00");
		ActivityController<ListNote> c = Robolectric.buildActivity(ListNote.class).setup();
		ListNote list = c.get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listQView)).getRefreshableView();
		TestSupport.until(() -> rows(lv) == 1);

		// Tapping the row starts ReadSpecialDay, built here from the intent the list started.
		Gestures.tap(lv, 0);
		ReadSpecialDay day = Robolectric.buildActivity(ReadSpecialDay.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("结婚纪念日", ((TextView) day.findViewById(R.id.content)).getText().toString());
		day.findViewById(R.id.titlebar_back).performClick();
		// The list is paused before newIntent and resumed after, as an activity under another one
		// would be. The back intent must leave the special_days tab checked.
		c.pause().newIntent(shadowOf(day).getNextStartedActivity()).resume();
		assertTrue(((RadioButton) list.findViewById(R.id.special_days)).isChecked());

		((RadioButton) list.findViewById(R.id.notes)).performClick();
		// The wait checks the content as well as the count, since the special-day row alone also
		// gives one row.
		TestSupport.until(() -> rows(lv) == 1 && "交电费".equals(text(lv, 0, R.id.content)));
		Gestures.tap(lv, 0);
		ReadNote note = Robolectric.buildActivity(ReadNote.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("交电费", ((TextView) note.findViewById(R.id.content)).getText().toString());
		note.findViewById(R.id.titlebar_back).performClick();
		// Kept so that the same intent can build a new ListNote further down.
		Intent backToNotes = shadowOf(note).getNextStartedActivity();
		c.pause().newIntent(backToNotes).resume();
		TestSupport.until(() -> true);
		// back on the notes tab: checked, listing the note, and a tap reads the note again
		assertTrue(((RadioButton) list.findViewById(R.id.notes)).isChecked());
		assertEquals("交电费", text(lv, 0, R.id.content));
		Gestures.tap(lv, 0);
		// A tap after the return still starts ReadNote, so the list's item clicks keep working
		// after newIntent.
		assertEquals(ReadNote.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// with the list closed meanwhile, the way back opens a new one on the notes tab
		ListNote fresh = Robolectric.buildActivity(ListNote.class, backToNotes).setup().get();
		ListView freshRows = ((PullToRefreshListView) fresh.findViewById(R.id.listQView)).getRefreshableView();
		assertTrue(((RadioButton) fresh.findViewById(R.id.notes)).isChecked());
		TestSupport.until(() -> rows(freshRows) == 1 && "交电费".equals(text(freshRows, 0, R.id.content)));
	}

	@Test
	public void deletesANote() {
		// addNote returns the server id of each note, used at the end to check which one the
		// server still holds.
		int first = DiaryCommands.addNote(couple[0], 1, "取快递", "2030-01-01 09:00:00");
		int second = DiaryCommands.addNote(couple[0], 1, "买牛奶", "2030-01-02 09:00:00");
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		((RadioButton) list.findViewById(R.id.notes)).performClick();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listQView)).getRefreshableView();
		TestSupport.until(() -> rows(lv) == 2);
		// The order of the two rows is read from the list rather than assumed, so either one may
		// be the deleted one.
		String gone = text(lv, 0, R.id.content);
		Gestures.longPress(lv, 0);
		// The long press must not also act as a tap that opens the note.
		assertNull("the long press opens no note behind its dialog", shadowOf(list).getNextStartedActivity());
		// BTNTWO in the long-press menu leads to a confirmation whose DEL_CONFIRM button deletes
		// the row.
		latest().getButton(DIALOG_BUTTON_TYPE.BTNTWO).performClick();
		latest().getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM).performClick();
		TestSupport.until(() -> rows(lv) == 1);
		String kept = text(lv, 0, R.id.content);
		assertTrue(!gone.equals(kept));
		// The kept note's text is still on the server under its id, while DiaryCommands.text
		// returns null for the deleted id.
		assertEquals(kept, DiaryCommands.text("取快递".equals(kept) ? first : second));
		assertNull(DiaryCommands.text("取快递".equals(gone) ? first : second));
	}

	/** The list's add button, then the note (right) or special day (left) picture. */
	private static Intent chooseToAdd(ListNote list, DIALOG_BUTTON_TYPE which) {
		// The list's titlebar option opens a chooser dialog. Clicking the view for `which` makes
		// the list start an add screen, and its intent is returned for the caller to build.
		list.findViewById(R.id.titlebar_option).performClick();
		latest().getView(which).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	private static JDialog latest() {
		// Callers need the JDialog type for getButton and getView, which plain dialogs lack.
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	private static String dialogText() {
		return ((TextView) latest().getView(DIALOG_VIEW.CONTENT_VIEW)).getText().toString();
	}

	/** Taps a day in the calendar dialog (the middle of its second week) and confirms it. */
	private static void pickADay() {
		JDialog calendar = latest();
		// The calendar view's child 1 is its second row, and child 3 of that row the fourth cell.
		ViewGroup days = (ViewGroup) calendar.getView(DIALOG_VIEW.CALENDAR_VIEW);
		((ViewGroup) days.getChildAt(1)).getChildAt(3).performClick();
		// BTNONE confirms the picked day.
		calendar.getButton(DIALOG_BUTTON_TYPE.BTNONE).performClick();
	}
}
