/*
 * Checks rules of the home screen: grid taps that first ask for a missing profile or blog domain,
 * pushes that raise the notice tab badge or refresh the open notice tab, and what the notification
 * of a logo push opens. Each test logs in one of a fresh couple and builds Home_Fragment_Activity,
 * waiting for its six grid cells. Phone fakes the screen in front and delivers pushes by
 * broadcast, and Phone.startedName reads the next started activity.
 */
package cn.zalradex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zalradex.Home;
import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.server.Db;
import cn.zalradex.server.HomeCommands;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	/**
	 * couple[0] and couple[1]; which one logs in differs from test to test.
	 */
	private Db.User boy, girl;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] couple = TestSupport.couple();
		boy = couple[0];
		girl = couple[1];
	}

	private static Home_Fragment_Activity home() {
		Home_Fragment_Activity a = Robolectric.buildActivity(Home_Fragment_Activity.class).setup().get();
		// The grid fills only after setup, so taps wait until it has its six cells.
		TestSupport.until(() -> ((GridView) a.findViewById(R.id.gridmenuview)).getChildCount() == 6);
		return a;
	}

	private static void tapGrid(Activity a, int index) {
		((GridView) a.findViewById(R.id.gridmenuview)).getChildAt(index).findViewById(R.id.icon).performClick();
		TestSupport.until(() -> true);
	}

	private static String dialogTitle() {
		JDialog d = (JDialog) ShadowDialog.getLatestDialog();
		// Gives "" when the latest dialog is no longer showing, so an assertion never reads the
		// title of a closed dialog.
		return d.isShowing() ? ((TextView) d.findViewById(R.id.title)).getText().toString() : "";
	}

	@Test
	public void gridAsksForTheMissingProfileOrBlogDomainFirst() {
		// With status 2, tapping the first cell shows the incomplete-profile dialog, and its
		// BTNONE opens Register.
		boy.status = 2;
		TestSupport.loginAs(boy);
		Home_Fragment_Activity a = home();
		tapGrid(a, 0);
		assertEquals(a.getString(R.string.userinfo_isnotcompletive), dialogTitle());
		((JDialog) ShadowDialog.getLatestDialog()).getButton(DIALOG_BUTTON_TYPE.BTNONE).performClick();
		assertEquals("cn.zalradex.Register", Phone.startedName());
		// the community stays open to an incomplete profile
		tapGrid(a, 3);
		assertEquals("cn.zalradex.ListCommunity", Phone.startedName());

		// As girl, the sixth cell (index 5) shows the missing-domain dialog, and its button opens
		// ModifyDomain.
		TestSupport.loginAs(girl);
		a = home();
		tapGrid(a, 5);
		assertEquals(a.getString(R.string.blogdomain_isnotexist), dialogTitle());
		((JDialog) ShadowDialog.getLatestDialog()).getButton(DIALOG_BUTTON_TYPE.BTNONE).performClick();
		assertEquals("cn.zalradex.setting.ModifyDomain", Phone.startedName());
	}

	@Test
	public void aPushRaisesTheTabBadgeByOne_orRefreshesTheOpenNoticeTab() {
		TestSupport.loginAs(boy);
		Home_Fragment_Activity a = home();
		// Home is the screen in front before the pushes arrive.
		Phone.inFront(Home_Fragment_Activity.class);
		TextView badge = (TextView) a.findViewById(R.id.tv_tab_notice_num);
		String comment = "{\"CommentId\":61,\"Content\":\"好美\",\"PostId\":51,\"UserId\":" + girl.id
				+ ",\"ParentId\":0,\"Status\":1,\"CreateTime\":\"2024-05-01\",\"Head\":\"\",\"Name\":\"小红\",\"Type\":1,\"From\":1}";
		// The same comment delivered once by each channel counts twice: the badge goes from 1 to
		// 2.
		Phone.xgPush(314, comment);
		assertEquals("1", badge.getText().toString());
		Phone.miPush(314, comment);
		assertEquals("2", badge.getText().toString());

		// Opening the notice tab hides the badge, and the comment row's count stays hidden until
		// the server holds a logged notice.
		a.findViewById(R.id.rb_home_bottom_tab_notice).performClick();
		TestSupport.until(() -> a.findViewById(R.id.nfi_comment) != null);
		assertFalse(badge.isShown());
		TextView comments = (TextView) a.findViewById(R.id.nfi_comment).findViewById(R.id.tv_header_notice_num);
		assertFalse(comments.isShown());
		// A comment notice for boy is logged on the server, so the refresh the next push brings
		// finds one unread.
		HomeCommands.log(boy.id, girl.id, 314, 61, 51, 0, 1, "好美", "");
		Phone.xgPush(314, comment);
		// With the tab open, the push refreshes the comment row to 1 and leaves the badge hidden.
		TestSupport.until(() -> comments.isShown());
		assertEquals("1", comments.getText().toString());
		assertFalse(badge.isShown());
		assertTrue(a.findViewById(R.id.nfi_comment).isShown());
	}

	@Test
	public void logoPushOpensTheOldHome_whichShowsTheGridAndItsSlidingMenu() {
		TestSupport.loginAs(boy);
		// Setting is in front, so the logo push posts a notification.
		Phone.inFront(Setting.class);
		Phone.xgPush(305, "{\"Logo\":\"http://img.example/logo2.jpg\"}");
		// The new logo is in the session as soon as the push is handled.
		assertEquals("http://img.example/logo2.jpg", JSession.getInstance().getBlogLogo());
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The tap intent is taken from the notification's PendingIntent and used to build the
		// older Home screen.
		Intent tap = shadowOf(shadowOf(nm).getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();

		Home old = Robolectric.buildActivity(Home.class, tap).setup().get();
		TestSupport.until(() -> ((GridView) old.findViewById(R.id.gridmenuview)).getChildCount() == 6);
		// The lock entry sits in the sliding menu and shows only after the pull indicator opens
		// it.
		assertFalse(old.findViewById(R.id.lock).isShown());
		old.findViewById(R.id.pull_indicator_home).performClick();
		assertTrue(old.findViewById(R.id.lock).isShown());
		old.findViewById(R.id.offical_notice).performClick();
		assertEquals("cn.zalradex.webview.OfficalNews", Phone.startedName());
		tapGrid(old, 1);
		assertEquals("cn.zalradex.ListDIARY", Phone.startedName());
	}
}
