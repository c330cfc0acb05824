/*
 * Tests both outcomes of the WeChat login button on the Start screen against the stub server. A
 * known open id signs in straight to home. A new one goes through Register and ends up bound to
 * the new account. The identity the button yields is the fixed OPENID and NICKNAME of
 * UMSocialService.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.R;
import cn.zalradex.Register;
import cn.zalradex.Start;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.server.Db;

import com.umeng.socialize.controller.UMSocialService;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void aKnownWeChatIdentityReachesHome() {
		Db.User u = TestSupport.couple()[1];
		// Giving the second user this open id makes the identity known before the button is
		// pressed.
		u.openId = UMSocialService.OPENID;
		Activity start = Robolectric.buildActivity(Start.class).setup().get();
		Ui.click(start, R.id.btnlogin_by_weixin);
		TestSupport.until(() -> Ui.started() != null);

		assertEquals(Home_Fragment_Activity.class.getName(), Ui.started().getComponent().getClassName());
		assertEquals(u.id, JSession.getInstance().getuserId());
		assertEquals(u.email, JSession.getInstance().getSelfEmail());
	}

	@Test
	public void aNewWeChatIdentityCompletesItsAccountAndIsBound() {
		Activity start = Robolectric.buildActivity(Start.class).setup().get();
		Ui.click(start, R.id.btnlogin_by_weixin);
		TestSupport.until(() -> Ui.dialogText().contains(Ui.str(R.string.login_success_weixin_yibu)));
		// With no user holding the open id, a dialog offers to complete the account; its first
		// button must lead to Register.
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		Intent reg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Register.class.getName(), reg.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(Register.class, reg).setup().get();
		Ui.type(a, R.id.self_email, "wx@test.example");
		Ui.type(a, R.id.user_password, "abcdef");
		Ui.type(a, R.id.user_password_again, "abcdef");
		((RadioButton) a.findViewById(R.id.rmale)).setChecked(true);
		Ui.click(a, R.id.reg_btn);
		// The first button of the dialog raised by registering is pressed before waiting for the
		// home screen.
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		TestSupport.until(() -> Ui.started() != null);

		Db.User u = Db.byLogin("wx@test.example");
		assertEquals(UMSocialService.OPENID, u.openId);
		// The new account carries the WeChat open id and takes its nickname as its name.
		assertEquals(UMSocialService.NICKNAME, u.name);
		assertTrue(Ui.started().getComponent().getClassName().endsWith("Home_Fragment_Activity"));
	}
}
