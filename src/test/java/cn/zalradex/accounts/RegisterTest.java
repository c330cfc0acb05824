/*
 * Runs the Register screen after setUp resets the server. A valid form creates the account and
 * opens home, and bad input is listed in one dialog before any request. An email that is already
 * taken offers a jump to Login with the email handed on. An email with a pending invite joins the
 * inviter's blog, unless the invite is withdrawn before sending.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.Login;
import cn.zalradex.R;
import cn.zalradex.Register;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.server.AccountCommands;
import cn.zalradex.server.Db;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Fills the form and ticks the male button; the first test shows this stored as gender 1.
	 */
	private Activity fill(String email, String pwd, String again) {
		Activity a = Robolectric.buildActivity(Register.class).setup().get();
		Ui.type(a, R.id.self_email, email);
		Ui.type(a, R.id.user_password, pwd);
		Ui.type(a, R.id.user_password_again, again);
		((RadioButton) a.findViewById(R.id.rmale)).setChecked(true);
		return a;
	}

	/** She is invited by the inviter, fills the form and accepts the invite the screen offers. */
	private Activity acceptInvite(Db.User inviter) {
		// The invite is put on the server before the screen opens, keyed by her email and holding
		// the inviter's id.
		AccountCommands.invites.put("she@test.example", inviter.id);
		Activity a = fill("she@test.example", "abcdef", "abcdef");
		// Moving focus from the email field to the password field is followed by the invite dialog
		// the test waits for, and that dialog names the inviter's email.
		a.findViewById(R.id.self_email).requestFocus();
		a.findViewById(R.id.user_password).requestFocus();
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.reg_YOUGETINVITE)));
		assertTrue(Ui.dialogText().contains("he@test.example"));
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		return a;
	}

	@Test
	public void registerCreatesTheAccountAndOpensHome() {
		Activity a = fill("new@test.example", "abcdef", "abcdef");
		Ui.click(a, R.id.reg_btn);
		// The click is followed by a dialog answered with BTNONE, and only then does the test wait
		// for the next screen.
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		TestSupport.until(() -> Ui.started() != null);

		assertEquals(Home_Fragment_Activity.class.getName(), Ui.started().getComponent().getClassName());
		Db.User u = Db.byLogin("new@test.example");
		assertEquals("abcdef", u.password);
		assertEquals(1, u.gender);
		assertEquals(u.id, JSession.getInstance().getuserId());
		assertEquals(u.blogId, JSession.getInstance().getblogId());
	}

	@Test
	public void badInputIsListedAndAKnownEmailLeadsToLogin() {
		Activity a = fill("not-an-email", "abcdef", "abcdeg");
		Ui.click(a, R.id.reg_btn);
		String text = Ui.dialogText();
		assertTrue(text.contains(Ui.str(R.string.reg_HAVE_EMAIL_ERROR)));
		assertTrue(text.contains(Ui.str(R.string.reg_PASSWORD_ERROR)));
		// The bad email and the unequal passwords are reported together in one dialog, and no user
		// is created.
		assertTrue(Db.users.isEmpty());

		// An account with this email exists before the form is sent, so the user count stays at
		// one after the refusal.
		Db.newUser("taken@test.example", "", "123456", "", 2);
		a = fill("taken@test.example", "abcdef", "abcdef");
		Ui.click(a, R.id.reg_btn);
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.reg_EMAIL_HAVE_REGISTED)));
		assertEquals(1, Db.users.size());
		Ui.press(DIALOG_BUTTON_TYPE.JUMPTO_LOGIN);
		Intent next = Ui.started();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// Login gets the email under "Tel" in "info", the same key LoginTest uses to fill in the
		// field.
		assertEquals("taken@test.example", next.getBundleExtra("info").getString("Tel"));
	}

	@Test
	public void anInvitedEmailRegistersIntoTheInvitersBlog() {
		Db.User inviter = Db.newUser("he@test.example", "13900000001", "123456", "阿强", 1);
		Activity a = acceptInvite(inviter);

		Ui.click(a, R.id.reg_btn);
		TestSupport.until(() -> Ui.started() != null);
		Db.User she = Db.byLogin("she@test.example");
		assertNotNull(she);
		// After accepting, she is in the inviter's blog with status 1, he has her as partner, and
		// her invite is used up.
		assertEquals(inviter.blogId, she.blogId);
		assertEquals(1, Db.blogs.get(she.blogId).status);
		assertEquals(she.id, inviter.taId);
		assertEquals(she.id, JSession.getInstance().getuserId());
		assertNull(AccountCommands.invites.get("she@test.example"));
	}

	@Test
	public void aWithdrawnInviteEndsTheWait() {
		Activity a = acceptInvite(Db.newUser("he@test.example", "13900000001", "123456", "阿强", 1));

		// The invite is withdrawn after she accepted it but before sending. The wait ends only
		// when the dialog closes, and no account is made.
		AccountCommands.invites.remove("she@test.example");
		Ui.click(a, R.id.reg_btn);
		TestSupport.until(() -> !Ui.dialog().isShowing());
		assertNull(Db.byLogin("she@test.example"));
	}
}
