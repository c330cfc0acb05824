/*
 * Checks how the Start launcher screen routes on what the local database holds. With no user row
 * it shows enabled login, register and WeChat buttons and starts nothing. With a saved row it
 * starts Home_Fragment_Activity, finishes itself, and fills JSession from that row. After
 * DatabaseHelper.exitSystem it starts nothing and leaves the session's user id at 0. Each row is
 * written through DatabaseHelper on the "zalradex" database before the activity is built, because
 * Start reads it while it is being set up.
 */
package cn.zalradex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.R;
import cn.zalradex.Start;
import cn.zalradex.data.JSession;
import cn.zalradex.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Writes one user row and closes the helper; the fields the tests read back are user id, name,
	 * cookie, blog id 7 and the e-mail at the end.
	 */
	private static void saveUser(int userId, String cookie) {
		DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
		db.insertUserInfo(userId, "阿明", "13800000001", "", 1, "", "", "", cookie, 1, 7, 0, 5, "", 1, "", "", 0, 1,
				"boy@test.example");
		db.close();
	}

	@Test
	public void freshInstallShowsLoginRegisterAndWeChat() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();

		for (int id : new int[] { R.id.login, R.id.reg, R.id.btnlogin_by_weixin }) {
			Button b = (Button) start.findViewById(id);
			assertEquals(View.VISIBLE, b.getVisibility());
			assertTrue(b.isClickable());
		}
		assertEquals(start.getString(R.string.login), ((Button) start.findViewById(R.id.login)).getText().toString());
		assertFalse(start.isFinishing());
		// No activity is started, so a fresh install stays on this screen.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void activeUserInDatabaseGoesStraightHome() {
		saveUser(1001, "PHPSESSID=abc");

		Start start = Robolectric.buildActivity(Start.class).setup().get();

		Intent next = shadowOf(start).getNextStartedActivity();
		// The saved cookie counts as logged in, so Start starts home at once and finishes itself.
		assertEquals(Home_Fragment_Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		JSession s = JSession.getInstance();
		assertEquals(1001, s.getuserId());
		assertEquals("PHPSESSID=abc", s.getCookie());
		assertEquals(7, s.getblogId());
		assertEquals("阿明", s.getSelfName());
		// no partner row yet: the blog is still waiting for the invitation
		assertEquals(-99, s.getBlogStatus());
	}

	@Test
	public void afterExitStartStaysOnTheLogin() {
		saveUser(1001, "PHPSESSID=abc");
		DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
		// Runs exitSystem on the saved row before Start is built; that row then no longer leads
		// home.
		db.exitSystem();
		db.close();

		Start start = Robolectric.buildActivity(Start.class).setup().get();

		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals(0, JSession.getInstance().getuserId());
	}

}
