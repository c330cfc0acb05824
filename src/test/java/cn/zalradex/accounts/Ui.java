package cn.zalradex.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalradex.Login;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.server.Db;

/** Small helpers for driving the account and setting screens. */
final class Ui {
	private Ui() {
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static JDialog dialog() {
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	/** Title and content of the latest dialog. */
	static String dialogText() {
		JDialog d = dialog();
		if (d == null)
			return "";
		TextView t = (TextView) d.getView(ModeType.DIALOG_VIEW.TITLE);
		TextView c = (TextView) d.getView(ModeType.DIALOG_VIEW.CONTENT_VIEW);
		return (t == null ? "" : t.getText()) + "\n" + (c == null ? "" : c.getText());
	}

	static void press(ModeType.DIALOG_BUTTON_TYPE button) {
		dialog().getButton(button).performClick();
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null || t.getView() == null)
			return null;
		return ((TextView) t.getView().findViewById(R.id.toastText)).getText().toString();
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Logs the user in through the login screen and waits until the session holds them. */
	static void login(Db.User u) {
		Activity a = Robolectric.buildActivity(Login.class).setup().get();
		type(a, R.id.user_tel, u.email);
		type(a, R.id.user_password, u.password);
		click(a, R.id.login_btn);
		TestSupport.until(() -> JSession.getInstance().getuserId() == u.id);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
