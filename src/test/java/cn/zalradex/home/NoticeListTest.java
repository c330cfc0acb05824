/*
 * Opens notice categories from the home notice tab and follows a tapped notice to the screen it
 * leads to. setUp logs three notices for boy (a comment, an album photo and a community answer),
 * opens the notice tab and waits until the album row shows its count. open() clicks a category row
 * and builds NoticeItemActivity from the started intent. row() gets an item view from the adapter,
 * and tap() clicks the list with such a view.
 */
package cn.zalradex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.NoticeItemActivity;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.server.Db;
import cn.zalradex.server.HomeCommands;

@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

	private Home_Fragment_Activity home;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] couple = TestSupport.couple();
		Db.User boy = couple[0], girl = couple[1];
		HomeCommands.log(boy.id, girl.id, 314, 61, 51, 0, 1, "好美", "");
		HomeCommands.log(boy.id, girl.id, 312, 81, 31, 0, 1, "海边", "");
		// The answer holds quotes and a newline, to check that it reaches ReadQ intact.
		HomeCommands.log(boy.id, girl.id, 401, 41, 21, 0, 1, "\"多陪陪她\"\n", "");
		TestSupport.loginAs(boy);
		home = Robolectric.buildActivity(Home_Fragment_Activity.class).setup().get();
		home.findViewById(R.id.rb_home_bottom_tab_notice).performClick();
		TestSupport.until(() -> home.findViewById(R.id.nfi_album) != null
				&& home.findViewById(R.id.nfi_album).findViewById(R.id.tv_header_notice_num).isShown());
	}

	private NoticeItemActivity open(int row) {
		home.findViewById(row).performClick();
		return Robolectric.buildActivity(NoticeItemActivity.class, Phone.started()).setup().get();
	}

	private static View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.myListView);
		// getView with a null convertView builds a new view on each call, so it shows the
		// adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.myListView);
		// The click uses the view from row(), the position and an id of 0.
		list.performItemClick(row(a, position), position, 0);
	}

	@Test
	public void openingANoticeMarksItReadAndOpensItsScreen() throws Exception {
		NoticeItemActivity comments = open(R.id.nfi_comment);
		assertEquals(1, ((ListView) comments.findViewById(R.id.myListView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.tv_no_read_logo).getVisibility());
		tap(comments, 0);
		Intent diary = Phone.started();
		assertEquals("cn.zalradex.comment.ListComment_Notice", diary.getComponent().getClassName());
		assertEquals(51, diary.getBundleExtra("info").getInt("DiaryId"));
		// Handing the result back clears the row's unread mark and sets the session's
		// isNeedFreshNotice.
		shadowOf(comments).receiveResult(diary, 200, null);
		assertEquals(View.GONE, row(comments, 0).findViewById(R.id.tv_no_read_logo).getVisibility());
		assertTrue(JSession.getInstance().isNeedFreshNotice);

		// a photo whose album is not on the phone yet opens the album list, once
		NoticeItemActivity albums = open(R.id.nfi_album);
		tap(albums, 0);
		assertEquals("cn.zalradex.ListAlbum", Phone.startedName());
		// Null after the first read shows a single screen was started.
		assertNull(Phone.started());

		NoticeItemActivity community = open(R.id.nfi_community);
		tap(community, 0);
		Intent readQ = Phone.started();
		assertEquals("cn.zalradex.q.ReadQ", readQ.getComponent().getClassName());
		// AnswerId goes into the message as the string "41", and the answer parses back with its
		// quotes and newline unchanged.
		assertTrue(readQ.getBundleExtra("info").getString("message").contains("\"AnswerId\":\"41\""));
		assertEquals("\"多陪陪她\"\n", new JSONObject(readQ.getBundleExtra("info").getString("message")).getString("Answer"));
	}
}
