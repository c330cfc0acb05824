/*
 * Checks that JImageLoader downloads a served picture into the given folder, under the MD5 of its
 * url with no extension. It then checks that a later load comes from that folder once the server
 * has dropped the file.
 */
package cn.zalradex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.md5.MD5Unti;
import cn.zalradex.server.Db;
import cn.zalradex.server.PhotoCommands;
import cn.zalradex.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

	@Test
	public void downloadsAnImageOnceIntoItsFolder() throws Exception {
		TestSupport.server();
		Db.User boy = TestSupport.couple()[0];
		// The photo is put in the diary album only to have a served picture and its url.
		String url = Device.serverPhoto(boy, PhotoCommands.DIARY_ALBUM, "").rUrl;
		String dir = JSession.getInstance().getDir(1);
		JImageLoader loader = new JImageLoader(RuntimeEnvironment.getApplication());

		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadBitmap(url, first, dir);
		TestSupport.until(() -> first.getDrawable() instanceof BitmapDrawable);
		File kept = new File(dir + MD5Unti.MD5Util.MD5(url));
		assertTrue(kept.exists());
		// The kept file has the same length as the bytes the server holds.
		assertEquals(StubServer.file(url).length, kept.length());

		// the server forgets the file: the next view is served from the folder
		StubServer.reset();
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadBitmap(url, second, dir);
		// Checked right after loadBitmap, with no wait, so the copy kept in the folder is what
		// sets the drawable.
		assertNotNull(second.getDrawable());
	}
}
