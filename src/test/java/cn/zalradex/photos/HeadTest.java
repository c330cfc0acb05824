/*
 * Robolectric tests that replace the user's head picture or the blog logo from the home screen.
 * The flow picks a device picture, crops it, and checks the upload on the stub server, the session
 * and the image loader's disk cache. setUp logs in and takes two device pictures. cropFromHome
 * walks through the picker and the crop screen by following each started intent, then returns the
 * home screen the crop starts.
 */
package cn.zalradex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.zalradex.HomeContentFragment;
import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.POPMENU_BUTTON_TYPE;
import cn.zalradex.image.cropper.CropImage;
import cn.zalradex.server.Db;
import cn.zalradex.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeadTest {

	private Db.User boy;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		boy = TestSupport.couple()[0];
		TestSupport.loginAs(boy);
		// Two pictures, so pickOne can tap picture 1.
		Device.takePictures(2);
	}

	/**
	 * From the home screen's head menu item: picks a picture, crops and saves it; returns the
	 * home screen the crop goes back to.
	 */
	private Home_Fragment_Activity cropFromHome(POPMENU_BUTTON_TYPE item) {
		Home_Fragment_Activity home = Robolectric.buildActivity(Home_Fragment_Activity.class).setup().get();
		HomeContentFragment content = (HomeContentFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home_content);
		// The menu item chooses what the crop replaces: CHANGE_USERHEAD for the user's head,
		// CHANGE_BLOGHEAD for the blog logo.
		content.chosePhoto(item);
		Device.chooseFromAlbum();
		// pickOne hands LocalAlbum's result back to home, and home then starts CropImage with the
		// picture.
		Device.pickOne(home, 1);
		Intent toCrop = shadowOf(home).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), toCrop.getComponent().getClassName());
		// Robolectric's content resolver writes nowhere unless told where a file: Uri leads
		File out = new File(JSession.getInstance().getDir(4) + "current.jpg");
		// A new stream is opened each time one is asked for. FileNotFoundException is wrapped
		// because the supplier cannot throw a checked exception.
		shadowOf(home.getContentResolver()).registerOutputStreamSupplier(Uri.fromFile(out), () -> {
			try {
				return new FileOutputStream(out);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
		// The option button saves the crop. The test waits until the crop screen starts its next
		// activity, and builds home from that intent.
		crop.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> shadowOf(crop).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(Home_Fragment_Activity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
	}

	/** The home screen loads the picture at url (it lands in the image loader's disk cache). */
	private static void shownFrom(String url) {
		TestSupport.until(() -> {
			File cached = ImageLoader.getInstance().getDiskCache().get(url);
			// A null entry and a missing file both count as not loaded yet.
			return cached != null && cached.exists();
		});
	}

	@Test
	public void cropsAndUploadsANewHead() {
		cropFromHome(POPMENU_BUTTON_TYPE.CHANGE_USERHEAD);
		// The server stores the new head on the user record, keeps its file, and the session holds
		// the same url.
		assertTrue(boy.head.length() > 0);
		assertNotNull(StubServer.file(boy.head));
		assertEquals(boy.head, JSession.getInstance().getSelfHead());
		shownFrom(boy.head);
	}

	@Test
	public void cropsAndUploadsANewBlogLogo() {
		cropFromHome(POPMENU_BUTTON_TYPE.CHANGE_BLOGHEAD);
		// The logo is kept on the blog record, looked up by the user's blogId.
		String logo = Db.blogs.get(boy.blogId).logo;
		assertTrue(logo.length() > 0);
		assertNotNull(StubServer.file(logo));
		assertEquals(logo, JSession.getInstance().getBlogLogo());
		shownFrom(logo);
	}
}
