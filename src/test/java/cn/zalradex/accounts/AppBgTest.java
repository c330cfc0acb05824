/*
 * Drives the app background screens after the boy of a fresh couple has logged in through the
 * Login screen. One test picks an official background from the Setting screen, then checks the
 * saved background URL and the return to Setting. The other adds a custom picture through the
 * album and the cropper, then deletes it with a long press. setUp runs in a needed order: the
 * server is reset first, then the couple is created, and the couple must exist before loginAs.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.server.AccountCommands;
import cn.zalradex.image.cropper.CropImage;
import cn.zalradex.server.Db;
import cn.zalradex.server.PhotoCommands;
import cn.zalradex.setting.ModifyAppBg;

@RunWith(RobolectricTestRunner.class)
public class AppBgTest {

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User boy = TestSupport.couple()[0];
		TestSupport.loginAs(boy);
	}

	/**
	 * ModifyAppBg reads its caller from the "info" bundle, not from plain extras; from = 2 is what
	 * this intent passes for an opening from settings.
	 */
	private static Intent fromSetting() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyAppBg.class);
		Bundle b = new Bundle();
		b.putInt("from", 2);
		i.putExtra("info", b);
		return i;
	}

	@Test
	public void pickAnOfficialBackground() throws Exception {
		Activity a = Ui.open(Robolectric.buildActivity(Setting.class).setup().get(), R.id.background);
		GridView grid = (GridView) a.findViewById(R.id.offical_bg);
		// The official grid fills from the server on the app's own thread, so the test waits for a
		// full page of BG_PAGE_SIZE items. Only then does position 2 below exist.
		TestSupport.until(() -> grid.getAdapter().getCount() == AccountCommands.BG_PAGE_SIZE);

		grid.getAdapter().getView(2, null, grid).performClick();
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		// Grid position 2 is matched with index 2 of AccountCommands.appBgs, so the grid must keep
		// the order of that list.
		String url = AccountCommands.appBgs.get(2).rUrl;
		assertEquals(url, SettingKeyValue.getInstance().loadAppBg(a).getString("bg_rurl"));
		assertEquals(Setting.class.getName(), Ui.started().getComponent().getClassName());
	}

	@Test
	public void addACustomBackgroundThroughTheCrop() throws Exception {
		ActivityController<ModifyAppBg> c = Robolectric.buildActivity(ModifyAppBg.class, fromSetting()).setup();
		ModifyAppBg a = c.get();
		// The picture must exist as a real file, because the album result below hands over only
		// its path in the "source" extra.
		File picture = new File(JSession.getInstance().getDir(1), "pick.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Ui.click(a, R.id.add_bg);
		Ui.press(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM);
		// Only the album's answer is faked: its intent is taken from the started-for-result list
		// and answered with RESULT_OK, and that makes the screen start CropImage.
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("source", picture.getPath()));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		shadowOf(a).getNextStartedActivity(); // the album picker, started before

		// Robolectric's content resolver writes nowhere unless told where a file: Uri leads
		File saved = new File(JSession.getInstance().getDir(2) + "current.jpg");
		shadowOf(a.getContentResolver()).registerOutputStreamSupplier(Uri.fromFile(saved), () -> {
			try {
				return new FileOutputStream(saved);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		// The cropper is built from the very intent ModifyAppBg started. After crop and confirm,
		// the activity it starts is delivered back to ModifyAppBg through newIntent.
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		Ui.click(cropper, R.id.Button_crop);
		Ui.click(cropper, R.id.titlebar_option);
		TestSupport.until(() -> shadowOf(cropper).peekNextStartedActivity() != null);
		c.newIntent(shadowOf(cropper).getNextStartedActivity());
		GridView custom = (GridView) a.findViewById(R.id.custom_bg);
		// The new background is counted both by the custom grid's adapter and by
		// AccountCommands.appBgs, so it reached the server.
		assertEquals(1, custom.getAdapter().getCount());
		assertEquals(1, PhotoCommands.appBgs.size());

		// The adapter count is not enough for a long click: the grid must first have laid out its
		// one child view.
		TestSupport.until(() -> custom.getChildCount() == 1);
		custom.getChildAt(0).performLongClick();
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		// Deleting takes two dialogs, a choice and then a confirmation, and the count drops to
		// zero only after the server replies.
		Ui.press(DIALOG_BUTTON_TYPE.DEL_CONFIRM);
		TestSupport.until(() -> custom.getAdapter().getCount() == 0);
		assertEquals(0, PhotoCommands.appBgs.size());
	}
}
