/*
 * Logs in through the Login screen after setUp resets the server. A phone login must open
 * Home_Fragment_Activity and fill JSession with the user's id, cookie, partner and blog. It must
 * also store the user as the active row of the local "zalradex" database and fill in the phone on
 * the next visit. An empty or wrong password must leave no session and start nothing.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.Login;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.server.Db;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Db.User boy;

	@Before
	public void setUp() {
		TestSupport.server();
		boy = TestSupport.couple()[0];
	}

	@Test
	public void loginWithPhoneOpensHomeAndKeepsTheUser() {
		Activity a = Robolectric.buildActivity(Login.class).setup().get();
		Ui.type(a, R.id.user_tel, boy.tel);
		Ui.type(a, R.id.user_password, "123456");
		Ui.click(a, R.id.login_btn);
		// The reply is handled while the app's threads talk to the server, so the test waits until
		// the next activity has been started.
		TestSupport.until(() -> Ui.started() != null);

		assertEquals(Home_Fragment_Activity.class.getName(), Ui.started().getComponent().getClassName());
		JSession s = JSession.getInstance();
		assertEquals(boy.id, s.getuserId());
		assertNotNull(s.getCookie());
		assertEquals(boy.taId, s.gettaId());
		assertEquals(boy.blogId, s.getblogId());
		// The database is opened under the name "zalradex" to check what the app saved on disk,
		// not only what it keeps in JSession.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "zalradex");
		Bundle row = db.selectActivedUsers();
		db.close();
		assertEquals(boy.id, row.getInt("user_id"));
		// ta_name holds the partner's nickname, here the girl's "小红" from TestSupport.couple.
		assertEquals("小红", row.getString("ta_name"));
		// the account is remembered for the next visit of the login screen
		JSession.getInstance().setuserId(0);
		Activity again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(boy.tel, ((android.widget.TextView) again.findViewById(R.id.user_tel)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsThePasswordErrorAndEmptyFieldsSendNothing() {
		// An email under "Tel" in the "info" bundle is the way another screen hands over an
		// account, and the field is filled from it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Login.class);
		Bundle b = new Bundle();
		b.putString("Tel", boy.email);
		i.putExtra("info", b);
		Activity a = Robolectric.buildActivity(Login.class, i).setup().get();
		assertEquals(boy.email, ((android.widget.TextView) a.findViewById(R.id.user_tel)).getText().toString());

		Ui.click(a, R.id.login_btn);
		assertTrue(Ui.dialogText().contains(Ui.str(R.string.password_isnone)));
		// An empty password is caught before any request, so the server has no session at all.
		assertTrue(Db.sessions.isEmpty());

		Ui.type(a, R.id.user_password, "654321");
		Ui.click(a, R.id.login_btn);
		TestSupport.until(() -> Ui.str(R.string.user_password_error).equals(Ui.toast()));
		// A wrong password starts no activity and leaves the session's user id at 0.
		assertNull(Ui.started());
		assertEquals(0, JSession.getInstance().getuserId());
	}
}
