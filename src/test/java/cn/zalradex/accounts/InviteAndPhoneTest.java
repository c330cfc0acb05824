/*
 * Covers two Setting flows. In the first, a user without a partner invites another by email, and
 * she accepts from her own settings; both then share one blog with status 1. In the second, a
 * phone is bound only after a wrong code has been refused. Every login goes through
 * TestSupport.loginAs, so JSession holds whoever logged in last.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.server.AccountCommands;
import cn.zalradex.server.Db;
import cn.zalradex.setting.AcceptInvite;

@RunWith(RobolectricTestRunner.class)
public class InviteAndPhoneTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void inviteThePartnerWhoAcceptsInSettings() throws Exception {
		// Two single users are made here rather than TestSupport.couple, whose two users already
		// share a blog.
		Db.User he = Db.newUser("he@test.example", "", "123456", "阿强", 1);
		Db.User she = Db.newUser("she@test.example", "", "123456", "阿珍", 2);
		TestSupport.loginAs(he);
		Activity invite = Ui.open(Robolectric.buildActivity(Setting.class).setup().get(), R.id.btn_invite);
		Ui.type(invite, R.id.taemail, she.email);
		Ui.click(invite, R.id.modify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.taemail_invitesuccess)));

		TestSupport.loginAs(she);
		// She is logged in now, and her session reports blog status -99 before she accepts.
		assertEquals(-99, JSession.getInstance().getBlogStatus());
		Activity s = Robolectric.buildActivity(Setting.class).setup().get();
		View notice = s.findViewById(R.id.isInvited);
		TestSupport.until(() -> notice.getVisibility() == View.VISIBLE);
		notice.performClick();
		// The intent is read from the application's shadow and is then used to build AcceptInvite,
		// so that screen gets whatever extras the notice passed.
		Intent accept = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AcceptInvite.class.getName(), accept.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(AcceptInvite.class, accept).setup().get();
		Ui.click(a, R.id.modify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.when_acceptinvite)));
		assertEquals(he.blogId, she.blogId);
		assertEquals(she.id, he.taId);
		assertEquals(he.blogId, JSession.getInstance().getblogId());
		assertEquals(1, Db.blogs.get(he.blogId).status);
	}

	@Test
	public void bindAPhoneWithItsCode() throws Exception {
		Db.User boy = TestSupport.couple()[0];
		TestSupport.loginAs(boy);
		Activity a = Ui.open(Robolectric.buildActivity(Setting.class).setup().get(), R.id.bind_phone);
		Ui.type(a, R.id.verify_tel, "13912345678");
		Ui.click(a, R.id.verify_sendcode);
		TestSupport.until(() -> Ui.str(R.string.verify_VERIFYCODE_SUCCESS_WAITTING).equals(Ui.toast()));
		int code = AccountCommands.bindCodes.get("13912345678");

		// The typed code never equals the real one: 1000 becomes 1001, and any other code c
		// becomes c - 1, so 4821 gives 4820.
		Ui.type(a, R.id.verify_code, String.valueOf(code == 1000 ? 1001 : code - 1));
		Ui.click(a, R.id.verify_btn);
		assertEquals(Ui.str(R.string.verify_VERIFYCODE_FAIL_RETRY), Ui.toast());

		Ui.type(a, R.id.verify_code, String.valueOf(code));
		Ui.click(a, R.id.verify_btn);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.modify_success)));
		assertEquals("13912345678", boy.tel);
		// Looking the new number up as a login now returns the very same User object as the boy.
		assertTrue(Db.byLogin("13912345678") == boy);
	}
}
