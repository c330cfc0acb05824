/*
 * Tests the settings screens of a logged-in user against the stub server, checking what lands in
 * the Db records, the session and the stored settings. setUp starts the server, creates a couple
 * and logs in the first of them. Each test opens a sub-screen from a freshly built Setting
 * activity through Ui.open, types and clicks by view id, and waits with TestSupport.until for the
 * dialog text that reports the outcome before reading Db or JSession.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.SET_TYPE;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.server.Db;
import cn.zalradex.webview.Help;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Db.User boy;

	@Before
	public void setUp() {
		TestSupport.server();
		boy = TestSupport.couple()[0];
		TestSupport.loginAs(boy);
	}

	private static Activity setting() {
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	@Test
	public void changeNickname() throws Exception {
		Activity a = Ui.open(setting(), R.id.modify_nick);
		Ui.click(a, R.id.modify_btn);
		// Clicking before any typing must report that the nickname is unchanged, so the field
		// starts out holding the current name.
		assertTrue(Ui.dialogText().contains(Ui.str(R.string.nickname_issame)));
		Ui.type(a, R.id.user_nick, "");
		Ui.click(a, R.id.modify_btn);
		assertTrue(Ui.dialogText().contains(Ui.str(R.string.nickname_isnone)));

		Ui.type(a, R.id.user_nick, "大明");
		Ui.click(a, R.id.modify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.modify_success)));
		assertEquals("大明", boy.name);
		// A freshly built Setting screen must show the new name, so the change is kept beyond the
		// edit screen.
		Activity s = setting();
		assertEquals("大明", ((TextView) s.findViewById(R.id.username)).getText().toString());

		// left while the change runs: the name is still kept, and no dialog opens over the closed screen
		Ui.dialog().dismiss();
		// The earlier dialog was dismissed so that, if no new dialog opens, the latest one stays
		// hidden and the final isShowing check holds; a dialog opened after leaving would become
		// the latest and fail it.
		Ui.type(a, R.id.user_nick, "小明");
		Ui.click(a, R.id.modify_btn);
		Ui.click(a, R.id.titlebar_back);
		TestSupport.until(() -> "小明".equals(JSession.getInstance().getSelfName()));
		assertTrue(!Ui.dialog().isShowing());
	}

	@Test
	public void changePasswordThenLogInWithIt() throws Exception {
		Activity a = Ui.open(setting(), R.id.modify_password);
		Ui.type(a, R.id.old_password, "000000");
		Ui.type(a, R.id.new_password, "abcdef");
		Ui.type(a, R.id.new_password_again, "abcdef");
		Ui.click(a, R.id.modify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.password_oldpassword_err)));
		assertEquals("123456", boy.password);

		Ui.type(a, R.id.old_password, "123456");
		Ui.click(a, R.id.modify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.modify_success)));
		// Clearing the user id means the last assertion can only pass if loginAs, run after the
		// change, sets it again.
		JSession.getInstance().setuserId(0);
		TestSupport.loginAs(boy);
		assertEquals(boy.id, JSession.getInstance().getuserId());
	}

	@Test
	public void setTheBlogDomainOnce() throws Exception {
		Db.Blog other = new Db.Blog();
		other.id = Db.nextId();
		other.domain = "taken1";
		// Another blog already owns this domain, so the first attempt must be refused as taken.
		Db.blogs.put(other.id, other);
		Activity a = Ui.open(setting(), R.id.modify_domain);
		Ui.type(a, R.id.blog_domain, "taken1");
		Ui.click(a, R.id.modify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.blogdomain_isexist)));

		Ui.type(a, R.id.blog_domain, "ourlove");
		Ui.click(a, R.id.modify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.setting_success)));
		assertEquals("ourlove", Db.blogs.get(boy.blogId).domain);
		assertEquals("ourlove", JSession.getInstance().getBlogDomain());

		Activity again = Ui.open(setting(), R.id.modify_domain);
		assertEquals("ourlove." + Ui.str(R.string.dejiluaicom), ((TextView) again.findViewById(R.id.blog_url)).getText().toString());
		Ui.type(again, R.id.blog_domain, "another");
		Ui.click(again, R.id.modify_btn);
		// Checked without waiting: once a domain is set, a second one must be refused straight
		// away.
		assertTrue(Ui.dialogText().contains(Ui.str(R.string.blogdomain_isowneonedomain)));
	}

	@Test
	public void privacySwitchesReachTheServerAndNoticeSwitchesAreKept() throws Exception {
		// opened for the first time, the switches show the blog open: the first tap closes it
		SettingKeyValue.PrivacySet = null;
		Activity a = Ui.open(setting(), R.id.blog_privacy);
		Ui.click(a, R.id.openview);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.modify_success)));
		// The tap must reach the server as openView 0 and also be stored locally as false.
		assertEquals(0, Db.blogs.get(boy.blogId).openView);
		Bundle p = SettingKeyValue.loadSetting(a, SET_TYPE.PRIVACY_ALL);
		assertEquals(false, p.getBoolean("PRIVACY_OPENVIEW"));

		Activity n = Ui.open(setting(), R.id.notice);
		// The sound flag is read before the tap so the check holds whichever way it starts; the
		// tap must store its opposite.
		boolean sound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSOUND");
		Ui.click(n, R.id.opensound);
		assertEquals(!sound, SettingKeyValue.loadSetting(n, SET_TYPE.NOTICE_ALL).getBoolean("NOTICE_OPENSOUND"));
	}

	@Test
	public void aboutPageAndUpdateCheck() throws Exception {
		Activity s = setting();
		int toasts = ShadowToast.shownToastCount();
		Ui.click(s, R.id.checkupdate);
		TestSupport.until(() -> true);
		// The update check must leave the toast count and the started-activity queue unchanged.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(Ui.started());

		Ui.click(s, R.id.aboutus);
		Intent help = Ui.started();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		// The about page is Help, opened with from set to 1 and the session cookie passed along.
		assertEquals(1, help.getIntExtra("from", 0));
		assertEquals(JSession.getInstance().getCookie(), help.getStringExtra("cookies"));
		Robolectric.buildActivity(Help.class, help).setup();

		// the title bar's back button leaves for the home screen, as the back key does
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The Help intent was taken off the queue first, because Ui.started only peeks and would
		// otherwise return it again.
		Ui.click(s, R.id.titlebar_back);
		assertEquals(Home_Fragment_Activity.class.getName(), Ui.started().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}
}
