/*
 * Exercises the home screen of a logged-in boy: bottom tabs, grid, sliding side menu, exit, the
 * lock password, the notice tab counts and the menus behind the head and logo. Each test builds
 * Home_Fragment_Activity through home(), which waits for six grid cells. It then clicks views and
 * reads what was started through Phone.started or Phone.startedName; each takes the next started
 * intent, so every tap's intent is taken before the next tap. Server data comes from Db and
 * HomeCommands and is set before login, so the screen loads it.
 */
package cn.zalradex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.R;
import cn.zalradex.Start;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.lockscreen.LockPatternUtils;
import cn.zalradex.lockscreen.LockScreen;
import cn.zalradex.server.Db;
import cn.zalradex.server.HomeCommands;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private Db.User boy, girl;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] couple = TestSupport.couple();
		boy = couple[0];
		girl = couple[1];
	}

	private Home_Fragment_Activity home() {
		Home_Fragment_Activity a = Robolectric.buildActivity(Home_Fragment_Activity.class).setup().get();
		TestSupport.until(() -> ((GridView) a.findViewById(R.id.gridmenuview)).getChildCount() == 6);
		return a;
	}

	private static void tapGrid(Activity a, int index) {
		GridView grid = (GridView) a.findViewById(R.id.gridmenuview);
		grid.getChildAt(index).findViewById(R.id.icon).performClick();
		TestSupport.until(() -> true);
	}

	@Test
	public void homeShowsTabsGridAndMenu_eachIconOpensItsScreen() {
		// The domain set here is what the sixth cell must pass to OurZone as blog_domain.
		Db.blogs.get(boy.blogId).domain = "ourhome";
		TestSupport.loginAs(boy);
		Home_Fragment_Activity a = home();

		assertEquals(3, ((RadioGroup) a.findViewById(R.id.rg_home_bottom_tab)).getChildCount());
		GridView grid = (GridView) a.findViewById(R.id.gridmenuview);
		assertEquals("聊天", ((TextView) grid.getChildAt(0).findViewById(R.id.iconText)).getText().toString());
		assertFalse(a.findViewById(R.id.exit).isShown());
		// The exit entry is in the side menu: the first click on the pull indicator shows it, the
		// second hides it again.
		a.findViewById(R.id.pull_indicator_home).performClick();
		assertTrue(a.findViewById(R.id.exit).isShown());
		a.findViewById(R.id.pull_indicator_home).performClick();
		assertFalse(a.findViewById(R.id.exit).isShown());

		String[] screens = { "cn.zalradex.ListMSG", "cn.zalradex.ListDIARY", "cn.zalradex.ListAlbum",
				"cn.zalradex.ListCommunity", "cn.zalradex.ListNote" };
		// Cells 0 to 4 each start one screen, checked right after each tap, in the order of
		// screens.
		for (int i = 0; i < screens.length; i++) {
			tapGrid(a, i);
			assertEquals(screens[i], Phone.startedName());
		}
		tapGrid(a, 5);
		Intent zone = Phone.started();
		assertEquals("cn.zalradex.webview.OurZone", zone.getComponent().getClassName());
		assertEquals("ourhome", zone.getStringExtra("blog_domain"));
	}

	@Test
	public void sideMenuOpensItsPages_exitClosesTheAppAfterTheConfirm() {
		TestSupport.loginAs(boy);
		Home_Fragment_Activity a = home();
		a.findViewById(R.id.pull_indicator_home).performClick();

		a.findViewById(R.id.manual).performClick();
		Intent help = Phone.started();
		assertEquals("cn.zalradex.webview.Help", help.getComponent().getClassName());
		// Help receives the session cookie as its "cookies" extra.
		assertEquals(JSession.getInstance().getCookie(), help.getStringExtra("cookies"));
		int[] buttons = { R.id.menu_baike, R.id.gift, R.id.offical_notice, R.id.lock, R.id.setting };
		String[] screens = { "cn.zalradex.ListCommunityBaike", "cn.zalradex.webview.aiTaobao",
				"cn.zalradex.webview.OfficalNews", "cn.zalradex.lockscreen.LockScreen", "cn.zalradex.Setting" };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], Phone.startedName());
		}

		a.findViewById(R.id.exit).performClick();
		JDialog confirm = (JDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// System.exit would end the test JVM. While this SecurityManager is set, checkExit throws
		// with the status in its message, and the empty checkPermission lets every other check
		// pass; finally puts the old one back.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm.getButton(DIALOG_BUTTON_TYPE.BTNONE).performClick();
			// Reached only if the confirm did not try to exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// logged out: the next start stays on the login screen
		JSession.getInstance().setCookie(null);
		JSession.getInstance().setuserId(0);
		Robolectric.buildActivity(Start.class).setup();
		// Null means Start started no other screen.
		assertNull(Phone.started());
	}

	@Test
	public void lockSetsAPasswordThenLocks_reopeningShowsIt_onlyTheRightPasswordUnlocks() {
		TestSupport.loginAs(boy);
		Home_Fragment_Activity a = home();
		// Lock starts LockScreen and finishes home.
		a.findViewById(R.id.lock).performClick();
		Intent lockIntent = Phone.started();
		assertTrue(a.isFinishing());

		LockScreen lock = Robolectric.buildActivity(LockScreen.class, lockIntent).setup().get();
		// Entering the same password twice sets it and turns locking on.
		enter(lock, "2580");
		enter(lock, "2580");
		assertTrue(new LockPatternUtils(lock).isLocking());

		// the app comes back while locked
		home();
		Intent again = Phone.started();
		assertEquals(LockScreen.class.getName(), again.getComponent().getClassName());
		lock = Robolectric.buildActivity(LockScreen.class, again).setup().get();
		// A wrong password shows lock_wrong, keeps the lock and starts nothing.
		enter(lock, "1111");
		assertEquals(lock.getString(R.string.lock_wrong), text(lock, R.id.lock_title));
		assertTrue(new LockPatternUtils(lock).isLocking());
		assertNull(Phone.started());
		// The right one unlocks, starts home and finishes the lock screen.
		enter(lock, "2580");
		assertFalse(new LockPatternUtils(lock).isLocking());
		assertEquals(Home_Fragment_Activity.class.getName(), Phone.startedName());
		assertTrue(lock.isFinishing());
	}

	private static void enter(Activity lock, String password) {
		((EditText) lock.findViewById(R.id.lock_password)).setText(password);
		lock.findViewById(R.id.lock_confirm).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeTabShowsUnreadCountsAndOpensACategory() {
		// Three logged notices, two of them for boy from girl, give the counts asserted below:
		// official 1, diary 2, comment 1 and no album count shown.
		HomeCommands.log(boy.id, girl.id, 311, 51, 0, 0, 1, "今天去看海", "");
		HomeCommands.log(boy.id, girl.id, 314, 61, 51, 0, 1, "好美", "");
		HomeCommands.log(0, 1, 101, 71, 0, 0, 1, "春季活动", "报名开始");
		TestSupport.loginAs(boy);
		Home_Fragment_Activity a = home();

		a.findViewById(R.id.rb_home_bottom_tab_notice).performClick();
		// The wait ends when the diary row's count shows, which means the counts have loaded.
		TestSupport.until(() -> a.findViewById(R.id.nfi_diary) != null
				&& a.findViewById(R.id.nfi_diary).findViewById(R.id.tv_header_notice_num).isShown());
		assertEquals("1", num(a, R.id.nfi_offical));
		assertEquals("2", num(a, R.id.nfi_diary));
		assertEquals("1", num(a, R.id.nfi_comment));
		assertFalse(a.findViewById(R.id.nfi_album).findViewById(R.id.tv_header_notice_num).isShown());
		assertEquals("日记消息", text(a.findViewById(R.id.nfi_diary), R.id.tv_title));

		// The row opens NoticeItemActivity with an "info" bundle holding its title and boy's id as
		// receive_id.
		a.findViewById(R.id.nfi_diary).performClick();
		Intent list = Phone.started();
		assertEquals("cn.zalradex.NoticeItemActivity", list.getComponent().getClassName());
		assertEquals("日记消息", list.getBundleExtra("info").getString("title"));
		assertEquals(String.valueOf(boy.id), list.getBundleExtra("info").getString("receive_id"));
	}

	private static String num(Activity a, int row) {
		return text(a.findViewById(row), R.id.tv_header_notice_num);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void tappingTheLogoOrHeadOffersTheChangeThenThePhotoChoice() {
		TestSupport.loginAs(boy);
		Home_Fragment_Activity a = home();

		// The head shows a popup; tapping the logo closes it and opens a new one whose first row
		// is modify_bloglogo.
		a.findViewById(R.id.userhead).performClick();
		PopupWindow menu = org.robolectric.Shadows.shadowOf(Phone.app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		a.findViewById(R.id.bloglogo).performClick();
		assertFalse(menu.isShowing());
		menu = org.robolectric.Shadows.shadowOf(Phone.app()).getLatestPopupWindow();
		android.view.ViewGroup rows = (android.view.ViewGroup) menu.getContentView();
		assertEquals(a.getString(R.string.modify_bloglogo), ((TextView) rows.getChildAt(0)).getText().toString());
		// Choosing that row closes the popup and shows a dialog whose fromAlbum button opens
		// LocalAlbum.
		rows.getChildAt(0).performClick();
		assertFalse(menu.isShowing());

		JDialog choice = (JDialog) ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		((Button) choice.findViewById(R.id.fromAlbum)).performClick();
		assertEquals("cn.zalradex.image.pick.LocalAlbum", Phone.startedName());
	}
}
