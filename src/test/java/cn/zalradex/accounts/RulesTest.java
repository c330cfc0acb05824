/*
 * Checks the refusals the account screens rest on. ModifyPassword refuses empty, unequal, too
 * short and unchanged passwords, and ModifyNick reports a lost session. Binding refuses a phone
 * that belongs to another account, and ResetPassword refuses a phone that belongs to no account.
 * Each test starts from a reset server and the couple from TestSupport.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalradex.R;
import cn.zalradex.ResetPassword;
import cn.zalradex.TestSupport;
import cn.zalradex.server.AccountCommands;
import cn.zalradex.server.Db;
import cn.zalradex.setting.ModifyNick;
import cn.zalradex.setting.ModifyPassword;
import cn.zalradex.setting.SmsVerifyActivity;

/** The checks and refusals the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Db.User boy, girl;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		boy = c[0];
		girl = c[1];
	}

	/**
	 * The expected message is checked right after the click, with no wait for the server, and that
	 * matches rules kept before any request.
	 */
	private static void tryPassword(Activity a, String old, String pwd, String again, int expected) {
		Ui.type(a, R.id.old_password, old);
		Ui.type(a, R.id.new_password, pwd);
		Ui.type(a, R.id.new_password_again, again);
		Ui.click(a, R.id.modify_btn);
		assertTrue(Ui.dialogText().contains(Ui.str(expected)));
	}

	@Test
	public void newPasswordRulesHoldBeforeAnyRequest() {
		TestSupport.loginAs(boy);
		Activity a = Robolectric.buildActivity(ModifyPassword.class).setup().get();
		tryPassword(a, "123456", "", "", R.string.password_isnone);
		tryPassword(a, "123456", "abcdef", "abcdeg", R.string.password_isnotsame);
		// abc has three characters, which is too short.
		tryPassword(a, "123456", "abc", "abc", R.string.password_tooshort);
		// The new password equals the old 123456.
		tryPassword(a, "123456", "123456", "123456", R.string.password_sameasold);
		assertEquals("123456", boy.password);
	}

	@Test
	public void anExpiredSessionIsReported() {
		TestSupport.loginAs(boy);
		// The app still holds its cookie from the login, but the server no longer knows that
		// session, so the next request is refused.
		Db.sessions.clear();
		Activity a = Robolectric.buildActivity(ModifyNick.class).setup().get();
		Ui.type(a, R.id.user_nick, "大明");
		Ui.click(a, R.id.modify_btn);
		TestSupport.until(() -> Ui.str(R.string.login_timeout).equals(Ui.toast()));
		// The nick is still "阿明" from TestSupport.couple.
		assertEquals("阿明", boy.name);
	}

	@Test
	public void phonesOfOtherAccountsOrOfNoAccountAreRefused() {
		TestSupport.loginAs(boy);
		Activity bind = Robolectric.buildActivity(SmsVerifyActivity.class).setup().get();
		Ui.type(bind, R.id.verify_tel, girl.tel);
		Ui.click(bind, R.id.verify_sendcode);
		TestSupport.until(() -> Ui.str(R.string.verify_VERIFYCODE_SUCCESS_WAITTING).equals(Ui.toast()));
		// Sending the code to the girl's phone succeeds; the refusal comes only at verifying.
		Ui.type(bind, R.id.verify_code, String.valueOf(AccountCommands.bindCodes.get(girl.tel)));
		Ui.click(bind, R.id.verify_btn);
		TestSupport.until(() -> Ui.str(R.string.PHONENO_ALREADY_USE).equals(Ui.toast()));
		assertEquals("13800000001", boy.tel);

		Activity reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
		Ui.type(reset, R.id.user_tel, "13700000000");
		Ui.click(reset, R.id.sendcode);
		TestSupport.until(() -> Ui.str(R.string.tel_isnotexist).equals(Ui.toast()));
		// No code is stored for a number that no account has.
		assertTrue(AccountCommands.resetCodes.isEmpty());
	}
}
