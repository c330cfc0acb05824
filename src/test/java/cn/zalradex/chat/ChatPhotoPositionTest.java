/*
 * Tests the photo and position items of the chat's add-more panel against the stub server, logged
 * in as the first of a couple. For photos, items 1 and 2 must start the picker and the camera, and
 * the picker's result is then delivered through newIntent as a bundle of thumbnail and original
 * paths. For positions, a faked GPS fix goes through GetPosition back into the chat as text of the
 * form latitude---longitude||address, which the partner opens in LookPosition.
 */
package cn.zalradex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.image.pick.SelectPhotoActivity;
import cn.zalradex.map.GetPosition;
import cn.zalradex.map.LookPosition;
import cn.zalradex.server.ChatCommands;
import cn.zalradex.server.Db;
import cn.zalradex.server.PhotoCommands;

@RunWith(RobolectricTestRunner.class)
public class ChatPhotoPositionTest {
	private Db.User girl;

	@Before
	public void couple() {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		girl = c[1];
		TestSupport.loginAs(c[0]);
	}

	@Test
	public void photoFromTheAlbumIsSent() throws Exception {
		ActivityController<ListMSG> c = Screen.openChat();
		ListMSG chat = c.get();
		Screen.addMore(chat, 1);
		assertEquals(SelectPhotoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		Screen.addMore(chat, 2);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// what the picker hands back: thumbnail and original, in pairs
		String dir = JSession.getInstance().getDir(1);
		// Both files of the pair are written as blank JPEGs, 64x48 and 640x480, in the chat's
		// directory 1.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir + "t.jpg"));
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir + "o.jpg"));
		Bundle info = new Bundle();
		info.putBoolean("fromGetPhoto", true);
		info.putStringArrayList("urlPairsPath", new ArrayList<String>(java.util.Arrays.asList(dir + "t.jpg", dir + "o.jpg")));
		c.newIntent(new Intent(chat, ListMSG.class).putExtra("info", info));

		// The wait ends once the server lists a kind-2 message and the first row reaches status 2;
		// only then are ids compared.
		Screen.until(chat, () -> !Screen.onServer(2).isEmpty() && chat.getList().get(0).getsStatus() == 2);
		ChatCommands.Msg sent = Screen.onServer(2).get(0);
		PhotoCommands.Photo photo = PhotoCommands.photo(sent.photoId);
		// The row must carry the uploaded photo's URL and the message id the server assigned.
		assertEquals(photo.mUrl, chat.getList().get(0).getmUrl());
		assertEquals(sent.id, chat.getList().get(0).getMsgId());
	}

	@Test
	public void myPositionIsSentAndThePartnerOpensIt() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// An enabled GPS provider with a last known fix gives the map screen a position to send.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		ActivityController<ListMSG> c = Screen.openChat();
		ListMSG chat = c.get();
		Screen.addMore(chat, 3);
		Intent toMap = shadowOf(chat).getNextStartedActivity();
		GetPosition map = Robolectric.buildActivity(GetPosition.class, toMap).setup().get();
		TestSupport.until(() -> true);
		map.findViewById(R.id.positionSendDingwei).performClick();
		// The intent the map screen starts after send is fed back into the running chat as a new
		// intent.
		c.newIntent(shadowOf(map).getNextStartedActivity());
		Screen.until(chat, () -> !Screen.onServer(4).isEmpty() && chat.getList().get(0).getsStatus() == 2);
		String pos = Screen.onServer(4).get(0).content;
		assertTrue(pos, pos.startsWith("31.2304---121.4737||"));

		TestSupport.loginAs(girl);
		ListMSG partner = Screen.openChat().get();
		Screen.until(partner, () -> partner.getList().size() == 1);
		Screen.find(partner.getWindow().getDecorView(), R.id.addrContent, ImageView.class).performClick();
		Intent look = shadowOf(partner).getNextStartedActivity();
		// Only the part before || reaches the partner's map: for content 31.2304---121.4737||text
		// the extra is 31.2304---121.4737, and LookPosition shows what follows the two bars, found
		// at indexOf plus 2.
		assertEquals("31.2304---121.4737", look.getStringExtra("PositionXY"));
		LookPosition shown = Robolectric.buildActivity(LookPosition.class, look).setup().get();
		assertEquals(pos.substring(pos.indexOf("||") + 2), ((TextView) shown.findViewById(R.id.positionText)).getText().toString());
	}
}
