/*
 * Robolectric tests of an album's gallery: adding photos picked from the device, and viewing,
 * saving, paging and commenting on photos. Each test first seeds the server with an album, and
 * photos or device pictures, through Device. It then opens the album from ListAlbum with
 * openAlbum. From there it follows each intent a screen starts and builds the next activity from
 * it. Results are checked against PhotoCommands' maps, the files StubServer keeps, JSession's
 * album list and the text the views show.
 */
package cn.zalradex.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalradex.ListAlbum;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.comment.ListComment;
import cn.zalradex.data.JSession;
import cn.zalradex.image.ListGallery;
import cn.zalradex.image.LookPhotoInAlbum;
import cn.zalradex.image.pick.SelectPhotoActivity;
import cn.zalradex.md5.MD5Unti;
import cn.zalradex.pulltorefresh.PullToRefreshGridView;
import cn.zalradex.server.Db;
import cn.zalradex.server.PhotoCommands;
import cn.zalradex.server.StubServer;

import com.nostra13.universalimageloader.core.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The logged-in user who owns the seeded albums and photos.
	 */
	private Db.User boy;

	@Before
	public void setUp() {
		// Order matters: the server runs before the couple is made and logged in.
		TestSupport.server();
		boy = TestSupport.couple()[0];
		TestSupport.loginAs(boy);
	}

	/** Opens ListAlbum and taps the album's row (the only one besides the diary album). */
	private static ListGallery openAlbum() {
		ListAlbum albums = Robolectric.buildActivity(ListAlbum.class).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.listAlbum);
		// Two rows are expected: the diary album plus the one album the test seeded. This helper
		// assumes exactly one album was seeded.
		TestSupport.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		// Taps whichever row is not the diary album: row 1 if row 0 shows the diary album,
		// otherwise row 0.
		Device.row(list, Device.texts(Device.row(list, 0)).contains("日记相册") ? 1 : 0).performClick();
		Intent toGallery = shadowOf(albums).getNextStartedActivity();
		return Robolectric.buildActivity(ListGallery.class, toGallery).setup().get();
	}

	private static GridView grid(ListGallery gallery) {
		// The grid lives inside the pull-to-refresh wrapper and is reached through
		// getRefreshableView.
		return ((PullToRefreshGridView) gallery.findViewById(R.id.gridview)).getRefreshableView();
	}

	@Test
	public void picksTwoPhotosFromTheDeviceIntoAnAlbum() throws Exception {
		PhotoCommands.Album album = Device.serverAlbum(boy, "旅行");
		// Writes three JPEGs and lists them in the fake media provider, newest first, so the
		// picker shows one folder of three pictures.
		Device.takePictures(3);

		ListGallery gallery = openAlbum();
		// The add button opens the take-photo dialog, and choosing from the album starts
		// SelectPhotoActivity, checked below.
		gallery.findViewById(R.id.photo_btn_add).performClick();
		Device.chooseFromAlbum();
		Intent toPicker = shadowOf(gallery).getNextStartedActivity();
		assertEquals(SelectPhotoActivity.class.getName(), toPicker.getComponent().getClassName());
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, toPicker).setup().get();
		TestSupport.until(() -> picker.findViewById(R.id.folderlist) != null);
		Device.click((AdapterView<?>) picker.findViewById(R.id.folderlist), 0);
		TestSupport.until(() -> picker.findViewById(R.id.photogrid) != null);
		// Picture positions 0 and 2 are selected, so two of the three pictures should be stored.
		Device.click((AdapterView<?>) picker.findViewById(R.id.photogrid), 0);
		Device.click((AdapterView<?>) picker.findViewById(R.id.photogrid), 2);
		// btnright confirms the choice. The test waits for the picker to start its next activity
		// before it reads the server's photos.
		picker.findViewById(R.id.btnright).performClick();
		TestSupport.until(() -> shadowOf(picker).peekNextStartedActivity() != null);

		List<PhotoCommands.Photo> stored = new ArrayList<PhotoCommands.Photo>();
		// Only photos of this album are counted, and each must have a file stored under its rUrl.
		for (PhotoCommands.Photo p : PhotoCommands.photos.values())
			if (p.albumId == album.id)
				stored.add(p);
		assertEquals(2, stored.size());
		for (PhotoCommands.Photo p : stored)
			assertNotNull(StubServer.file(p.rUrl));

		// The gallery built from the picker's intent shows both photos at once, with no wait, and
		// its count label starts with 2.
		ListGallery back = Robolectric.buildActivity(ListGallery.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		assertEquals(2, grid(back).getAdapter().getCount());
		assertTrue(((TextView) back.findViewById(R.id.photo_count)).getText().toString().startsWith("2"));
	}

	@Test
	public void viewsAPhotoPagesToTheNextAndOpensItsComments() throws Exception {
		PhotoCommands.Album album = Device.serverAlbum(boy, "旅行");
		Device.serverPhoto(boy, album.id, "山顶");
		Device.serverPhoto(boy, album.id, "海边");

		ListGallery gallery = openAlbum();
		// Waits for both seeded photos to load. Clicking the adapter's first cell starts the
		// viewer, whose title then reads 1/2.
		TestSupport.until(() -> grid(gallery).getAdapter().getCount() == 2);
		grid(gallery).getAdapter().getView(0, null, grid(gallery)).performClick();
		Intent toViewer = shadowOf(gallery).getNextStartedActivity();
		LookPhotoInAlbum viewer = Robolectric.buildActivity(LookPhotoInAlbum.class, toViewer).setup().get();
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.titlebar_position)).getText().toString());

		// save the photo on screen once the viewer has loaded it
		String url = JSession.getInstance().getAlbumTemp().get(0).getrUrl();
		TestSupport.until(() -> ImageLoader.getInstance().getDiskCache().get(url).exists());
		viewer.findViewById(R.id.btnSave).performClick();
		// The saved copy is named by the session's folder 5 plus the MD5 of the url and .jpg. Its
		// bytes must equal what the server holds.
		File saved = new File(JSession.getInstance().getDir(5) + MD5Unti.MD5Util.MD5(url) + ".jpg");
		assertArrayEquals(StubServer.file(url), Files.readAllBytes(saved.toPath()));
		// The success toast ends with the saved file's path.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(viewer.getString(R.string.savepic_success) + saved.getPath(),
				((TextView) toast.findViewById(R.id.toastText)).getText().toString());

		((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The title changes to 2/2 only after the pager has moved, so the test waits for it before
		// pressing comment.
		TestSupport.until(() -> "2/2".equals(((TextView) viewer.findViewById(R.id.titlebar_position)).getText().toString()));
		viewer.findViewById(R.id.btnComment).performClick();

		Intent toComments = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ListComment.class.getName(), toComments.getComponent().getClassName());
		// The comment screen gets the photo through the info bundle, whose PhotoId must be the
		// second photo in the session's album list.
		Bundle info = toComments.getBundleExtra("info");
		int second = JSession.getInstance().getAlbumTemp().get(1).getPhotoId();
		assertEquals(second, info.getInt("PhotoId"));
		ListComment comments = Robolectric.buildActivity(ListComment.class, toComments).setup().get();
		// 山顶 was seeded first, so with the newest photo first it is the second item, the one the
		// viewer paged to.
		assertEquals("山顶", ((TextView) comments.findViewById(R.id.SummaryPhoto)).getText().toString());
	}
}
