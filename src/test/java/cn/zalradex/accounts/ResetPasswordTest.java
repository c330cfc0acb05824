/*
 * Resets the girl's password with a phone code and then logs in with the new one, refuses a wrong
 * code without changing the password, and asks for a reset mail for a known and an unknown email.
 * requestCode must come first in the phone tests, because the code is read from
 * AccountCommands.resetCodes only after the server has made it.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import cn.zalradex.Login;
import cn.zalradex.R;
import cn.zalradex.ResetPassword;
import cn.zalradex.ResetPasswordEmail;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.server.AccountCommands;
import cn.zalradex.server.Db;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	private Db.User girl;

	@Before
	public void setUp() {
		TestSupport.server();
		girl = TestSupport.couple()[1];
	}

	/**
	 * Waits for both the code on the server and the toast, since the code can exist before the
	 * reply is shown.
	 */
	private Activity requestCode() {
		Activity a = Robolectric.buildActivity(ResetPassword.class).setup().get();
		Ui.type(a, R.id.user_tel, girl.tel);
		Ui.click(a, R.id.sendcode);
		TestSupport.until(() -> AccountCommands.resetCodes.containsKey(girl.tel) && Ui.toast() != null);
		return a;
	}

	/**
	 * newpass1 is typed twice and differs from the old 123456, so only the code decides the
	 * outcome.
	 */
	private void submit(Activity a, String code) {
		Ui.type(a, R.id.checkcode, code);
		Ui.type(a, R.id.user_password, "newpass1");
		Ui.type(a, R.id.user_password_again, "newpass1");
		Ui.click(a, R.id.reset_btn);
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
	}

	@Test
	public void resetByPhoneThenLogInWithTheNewPassword() {
		Activity a = requestCode();
		submit(a, AccountCommands.resetCodes.get(girl.tel));
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.password_resetsuccess)));
		assertEquals("newpass1", girl.password);
		Ui.press(DIALOG_BUTTON_TYPE.BACK);
		// This Login intent is reused as started: the login below types only the password, so it
		// relies on the phone being filled in from this intent.
		Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		Ui.type(login, R.id.user_password, "newpass1");
		Ui.click(login, R.id.login_btn);
		TestSupport.until(() -> JSession.getInstance().getuserId() == girl.id);
	}

	@Test
	public void aWrongCodeIsRefused() {
		Activity a = requestCode();
		String code = AccountCommands.resetCodes.get(girl.tel);
		int toasts = ShadowToast.shownToastCount();
		// Any code but the real one: 999999, or 888888 when the real code happens to be 999999.
		submit(a, code.equals("999999") ? "888888" : "999999");
		JDialog wait = Ui.dialog();
		// The dialog shown after submitting is kept, so the wait ends when that one closes. A
		// refusal leaves the password, adds no toast and shows no success text.
		TestSupport.until(() -> !wait.isShowing());
		assertEquals("123456", girl.password);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(Ui.dialogText().contains(Ui.str(R.string.password_resetsuccess)));
	}

	@Test
	public void resetByEmailKnownAndUnknown() {
		// A user with no phone, so only the email path can find her.
		Db.newUser("mei@qq.com", "", "123456", "小美", 2);
		Activity a = Robolectric.buildActivity(ResetPasswordEmail.class).setup().get();
		Ui.type(a, R.id.user_email, "mei@qq.com");
		Ui.click(a, R.id.reset_btn);
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.email_pleasecheckreseturl)));
		// AccountCommands.resetMails records each address a reset mail went to.
		assertTrue(AccountCommands.resetMails.contains("mei@qq.com"));

		Ui.type(a, R.id.user_email, "nobody@qq.com");
		Ui.click(a, R.id.reset_btn);
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		// An unknown address is reported by a toast, not by the dialog.
		TestSupport.until(() -> Ui.str(R.string.email_isnotexsit).equals(Ui.toast()));
	}
}
