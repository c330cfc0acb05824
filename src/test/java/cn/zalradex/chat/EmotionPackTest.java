/*
 * Tests the emotion packs of the chat's face panel; setUp opens a chat as the first of a couple
 * with the face panel drawn. One test downloads and installs the momo pack in EmotionDownload,
 * returns to the chat and sends one of its GIFs. The other reorders packs in
 * EmotionOrderDragActivity and checks the saved order. Each return to the chat uses the intent the
 * other screen starts, fed in through the controller's newIntent.
 */
package cn.zalradex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.dragsortlistview.EmotionOrderDragActivity;
import cn.zalradex.emotion.EmotionSave;
import cn.zalradex.server.Db;

@RunWith(RobolectricTestRunner.class)
public class EmotionPackTest {
	/**
	 * The controller is kept so later intents can reach the same chat instance.
	 */
	private ActivityController<ListMSG> c;
	private ListMSG chat;

	@Before
	public void chat() {
		TestSupport.server();
		Db.User[] couple = TestSupport.couple();
		TestSupport.loginAs(couple[0]);
		c = Screen.openChat();
		chat = c.get();
		chat.findViewById(R.id.btnAddFace).performClick();
		Screen.draw(chat);
	}

	@Test
	public void packIsDownloadedInstalledAndSent() {
		chat.findViewById(R.id.emotion_add).performClick();
		EmotionDownload shop = Robolectric.buildActivity(EmotionDownload.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.list);
		// The shop lists two packs, and the second row is momo.
		Screen.until(shop, () -> list.getChildCount() == 2);
		View momo = list.getChildAt(1);
		assertEquals("默默", ((TextView) momo.findViewById(R.id.emotion_name)).getText().toString());
		momo.findViewById(R.id.btn_down).performClick();
		// Each step waits for the next button to show: download reveals setup, setup reveals
		// delete, and then the files must exist under directory 6.
		Screen.until(shop, () -> momo.findViewById(R.id.btn_setup).getVisibility() == View.VISIBLE);
		momo.findViewById(R.id.btn_setup).performClick();
		Screen.until(shop, () -> momo.findViewById(R.id.btn_del).getVisibility() == View.VISIBLE);
		String eDir = JSession.getInstance().getDir(6);
		assertTrue(new File(eDir + "momo/momo_3.gif").exists());
		assertTrue(new File(eDir + "momo/momo_cover.png").exists());

		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.newIntent(shadowOf(shop).getNextStartedActivity());
		Screen.draw(chat);
		// tabs: default, tusiji, momo, then the gear
		assertEquals(4, ((ViewGroup) chat.findViewById(R.id.emotionPanel)).getChildCount());
		// Tag 2 is the momo tab; tapping its second GIF must send momo_2.
		chat.findViewById(R.id.emotionPanel).findViewWithTag(2).performClick();
		Screen.until(chat, () -> packGrid() != null);
		packGrid().getChildAt(1).performClick();
		Screen.until(chat, () -> !Screen.onServer(6).isEmpty() && chat.getList().get(0).getsStatus() == 2);
		assertEquals("momo_2", Screen.onServer(6).get(0).content);
	}

	@Test
	public void packsAreReordered() {
		SettingKeyValue.saveSetting(chat, ModeType.SET_TYPE.EMOTIONS_GIF, "default|tusiji|momo");
		View gear = chat.findViewById(R.id.emotionPanel).findViewWithTag("option");
		gear.performClick();
		Intent order = shadowOf(chat).getNextStartedActivity();
		EmotionOrderDragActivity drag = Robolectric.buildActivity(EmotionOrderDragActivity.class, order).setup().get();
		DragSortListView list = (DragSortListView) drag.findViewById(android.R.id.list);
		// Three packs are saved but the list shows two, so default is not listed; moving row 1 to
		// row 0 swaps the other two while default stays first.
		assertEquals(2, list.getAdapter().getCount());
		list.moveItem(1, 0);
		assertEquals("default|momo|tusiji", SettingKeyValue.loadSetting(chat, ModeType.SET_TYPE.EMOTIONS_GIF).getString(EmotionSave.EmotionGIF));

		drag.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(drag).getNextStartedActivity();
		// Back must start the chat with fromEmotionSort set, and the panel must still hold four
		// children afterwards.
		assertTrue(back.getBundleExtra("info").getBoolean("fromEmotionSort"));
		c.newIntent(back);
		Screen.draw(chat);
		assertEquals(4, ((ViewGroup) chat.findViewById(R.id.emotionPanel)).getChildCount());
	}

	/** The grid of the downloaded pack, once its tab shows it. */
	private GridView packGrid() {
		// Searches every pager page for a GIF grid whose adapter and child counts are both 3,
		// taken to be momo's; the last match wins, and null means the tab has not drawn it yet.
		View pager = chat.findViewById(R.id.EmoteViewPager);
		GridView found = null;
		for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
			GridView g = Screen.find(((ViewGroup) pager).getChildAt(i), R.id.gifgrid, GridView.class);
			if (g != null && g.getAdapter().getCount() == 3 && g.getChildCount() == 3)
				found = g;
		}
		return found;
	}
}
