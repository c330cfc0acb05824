/*
 * Provides static helpers shared by the account and chat tests: typing, clicking, opening started
 * screens, and reading the latest dialog, toast or started intent from Robolectric's shadows. open
 * consumes the next started intent, while started only peeks, so a test that wants an intent after
 * another one must remove the earlier one itself.
 */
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

import cn.zalradex.R;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.ModeType;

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

	/** Clicks a button that starts a screen, and starts that screen from the intent. */
	static Activity open(Activity from, int id) throws Exception {
		click(from, id);
		// Resolves the started class by name and builds it with the same intent, so its extras
		// reach the new screen.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static JDialog dialog() {
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	/** Title and content of the latest dialog. */
	static String dialogText() {
		JDialog d = dialog();
		if (d == null)
			return "";
		TextView t = (TextView) d.findViewById(R.id.title);
		TextView c = (TextView) d.findViewById(R.id.content);
		// Never null: a missing dialog gives an empty string and a missing title or content view
		// an empty part, joined by a newline, so contains checks stay false until the dialog
		// appears.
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

}
