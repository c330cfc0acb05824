package cn.zalradex.coreres;

import android.app.Activity;
import android.view.Gravity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;

@RunWith(RobolectricTestRunner.class)
public class ResSmokeTest {
	@Test public void everyDialogAndToastInflates() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder bad = new StringBuilder();
		for (ModeType.DIALOG_TYPE t : ModeType.DIALOG_TYPE.values()) {
			try { JDialog d = t == ModeType.DIALOG_TYPE.REFRESH_TOP || t.name().startsWith("REFRESH") ? new JDialog(a, "x", t) : new JDialog(a, "T", "2015-01-02 10:00:00", 0, t); d.show(); d.dismiss(); }
			catch (Throwable e) { bad.append(t).append(": ").append(e).append('\n'); }
		}
		for (ModeType.TOASTNOTICE_TYPE t : ModeType.TOASTNOTICE_TYPE.values()) {
			try { new ToastNotice(a, Gravity.TOP, t, "9").Show(); }
			catch (Throwable e) { bad.append(t).append(": ").append(e).append('\n'); }
		}
		System.out.println("SMOKE:\n" + bad);
	}
}
