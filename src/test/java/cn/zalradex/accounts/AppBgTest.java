package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.TestSupport;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.server.AccountCommands;
import cn.zalradex.server.Db;
import cn.zalradex.setting.ModifyAppBg;

@RunWith(RobolectricTestRunner.class)
public class AppBgTest {

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User boy = TestSupport.couple()[0];
		Ui.login(boy);
	}

	@Test
	public void pickAnOfficialBackground() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyAppBg.class);
		Bundle b = new Bundle();
		b.putInt("from", 2);
		i.putExtra("info", b);
		Activity a = Robolectric.buildActivity(ModifyAppBg.class, i).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.offical_bg);
		TestSupport.until(() -> grid.getAdapter().getCount() == AccountCommands.BG_PAGE_SIZE);

		grid.getAdapter().getView(2, null, grid).performClick();
		Ui.press(DIALOG_BUTTON_TYPE.BTNONE);
		String url = AccountCommands.appBgs.get(2).rUrl;
		assertEquals(url, SettingKeyValue.getInstance().loadAppBg(a).getString("bg_rurl"));
		assertEquals(Setting.class.getName(), Ui.started().getComponent().getClassName());
	}
}
