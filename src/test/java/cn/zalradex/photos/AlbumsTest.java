/*
 * Robolectric tests of the album screens against the stub server: listing albums, creating one,
 * and deleting photos and albums. Each test builds an activity, takes the intent it starts and
 * builds the next screen from that intent. TestSupport.until waits for asynchronous loads and
 * replies. Results are checked in two places: the server's PhotoCommands maps and the rows the
 * lists show. The helpers count album rows, find a row by its text and press buttons on the latest
 * dialog.
 */
package cn.zalradex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalradex.ListAlbum;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.ModeType;
import cn.zalradex.image.AddAlbum;
import cn.zalradex.image.ListGallery;
import cn.zalradex.pulltorefresh.PullToRefreshGridView;
import cn.zalradex.server.Db;
import cn.zalradex.server.PhotoCommands;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	/**
	 * The logged-in user; the server albums seeded in the tests and created through the screen
	 * belong to this user's blog.
	 */
	private Db.User boy;

	@Before
	public void setUp() {
		// Starts the stub server before the couple is made and logged in, so the screens built in
		// each test talk to it as this user.
		TestSupport.server();
		boy = TestSupport.couple()[0];
		TestSupport.loginAs(boy);
	}

	private static ListView albumList(ListAlbum screen) {
		return (ListView) screen.findViewById(R.id.listAlbum);
	}

	/**
	 * The adapter count includes header and footer views, so both are subtracted: a count of 4
	 * with one header and one footer gives 2 album rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of the album with that name. */
	private static int indexOf(ListView list, String name) {
		// The index runs over album rows only, matching Device.row, which adds the header count
		// back. Device.texts ends every TextView's text with a newline, so the name must end a
		// text to match.
		for (int i = 0; i < rows(list); i++)
			if (Device.texts(Device.row(list, i)).contains(name + "\n"))
				return i;
		// No row matches; callers either assert the index is at least 0 or pass it on to
		// Device.shown.
		return -1;
	}

	/**
	 * Casts the most recent dialog to JDialog, so it only works while the dialog on top is one of
	 * the app's JDialogs.
	 */
	private static void pressDialog(ModeType.DIALOG_BUTTON_TYPE button) {
		((JDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void listsAlbumsAndCreatesOneButNotWithoutAName() {
		ListAlbum screen = Robolectric.buildActivity(ListAlbum.class).setup().get();
		// Before any album is created, the list holds a single row: the diary album checked on the
		// next line.
		TestSupport.until(() -> rows(albumList(screen)) == 1);
		assertTrue(Device.texts(Device.row(albumList(screen), 0)).contains("日记相册"));

		// The title bar option starts AddAlbum; its intent is taken from the shadow and used to
		// build the add screen.
		screen.findViewById(R.id.titlebar_option).performClick();
		Intent toAdd = shadowOf(screen).getNextStartedActivity();
		AddAlbum add = Robolectric.buildActivity(AddAlbum.class, toAdd).setup().get();
		// With no name and no description, adding shows the warning dialog and sends nothing, so
		// the server's album map is still empty.
		add.findViewById(R.id.add_btn).performClick();
		TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(Device.dialogTexts().contains(add.getString(R.string.addalbum_nonameordescription)));
		assertTrue(PhotoCommands.albums.isEmpty());

		((EditText) add.findViewById(R.id.album_name)).setText("毕业旅行");
		((EditText) add.findViewById(R.id.album_description)).setText("青海湖 七月");
		add.findViewById(R.id.add_btn).performClick();
		// Waits for both the stored album and the success dialog, so the dialog pressed below is
		// that one.
		TestSupport.until(() -> PhotoCommands.albums.size() == 1 && Device.dialogTexts().contains(add.getString(R.string.album_addsuccess)));
		PhotoCommands.Album made = PhotoCommands.albums.values().iterator().next();
		assertEquals("毕业旅行", made.name);
		assertEquals(boy.blogId, made.blogId);

		// BACK in the success dialog starts ListAlbum again; building from that intent reloads the
		// list, now with the diary album and the new one.
		pressDialog(ModeType.DIALOG_BUTTON_TYPE.BACK);
		Intent back = shadowOf(add).getNextStartedActivity();
		ListAlbum again = Robolectric.buildActivity(ListAlbum.class, back).setup().get();
		TestSupport.until(() -> rows(albumList(again)) == 2);
		assertTrue(indexOf(albumList(again), "毕业旅行") >= 0);
		assertTrue(indexOf(albumList(again), "日记相册") >= 0);
	}

	@Test
	public void deletesAPhotoAndAnEmptyAlbumButNotOneWithPhotos() throws Exception {
		// Seeded before any screen is built, so the first load shows three rows: the diary album,
		// the album with two photos and the empty album.
		PhotoCommands.Album full = Device.serverAlbum(boy, "旅行");
		PhotoCommands.Photo keep = Device.serverPhoto(boy, full.id, "留着");
		PhotoCommands.Photo gone = Device.serverPhoto(boy, full.id, "删掉");
		PhotoCommands.Album empty = Device.serverAlbum(boy, "空的");

		ListAlbum screen = Robolectric.buildActivity(ListAlbum.class).setup().get();
		TestSupport.until(() -> rows(albumList(screen)) == 3);
		// The row view made by the adapter is clicked, which starts ListGallery for that album.
		Device.row(albumList(screen), indexOf(albumList(screen), "旅行")).performClick();
		ListGallery gallery = Robolectric.buildActivity(ListGallery.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		GridView grid = ((PullToRefreshGridView) gallery.findViewById(R.id.gridview)).getRefreshableView();
		TestSupport.until(() -> grid.getAdapter().getCount() == 2);
		// newest photo first
		Device.shown(gallery, grid, 0).performLongClick();
		// A long click opens a menu dialog; BTNTWO then opens the confirmation dialog, and
		// DEL_CONFIRM confirms the deletion.
		pressDialog(ModeType.DIALOG_BUTTON_TYPE.BTNTWO);
		pressDialog(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM);
		TestSupport.until(() -> grid.getAdapter().getCount() == 1);
		// The server marks a deleted photo with status -1 and leaves the other one at 1.
		assertEquals(-1, gone.status);
		assertEquals(1, keep.status);
		assertTrue(((TextView) gallery.findViewById(R.id.photo_count)).getText().toString().startsWith("1"));

		// A new ListAlbum is built rather than returning from the gallery, and it loads the same
		// three albums.
		ListAlbum list = Robolectric.buildActivity(ListAlbum.class).setup().get();
		TestSupport.until(() -> rows(albumList(list)) == 3);
		// Device.shown lays the screen out and returns the list's attached child for the row,
		// which is what takes the long click.
		Device.shown(list, albumList(list), indexOf(albumList(list), "旅行")).performLongClick();
		pressDialog(ModeType.DIALOG_BUTTON_TYPE.BTNTWO);
		pressDialog(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM);
		// An album that still holds a photo is not deleted: the have-photo dialog appears, its
		// status stays 1 and all three rows remain.
		TestSupport.until(() -> Device.dialogTexts().contains(list.getString(R.string.del_failed_album_havephoto)));
		assertEquals(1, full.status);
		assertEquals(3, rows(albumList(list)));

		Device.shown(list, albumList(list), indexOf(albumList(list), "空的")).performLongClick();
		pressDialog(ModeType.DIALOG_BUTTON_TYPE.BTNTWO);
		pressDialog(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM);
		// The empty album is deleted: the list drops to two rows and the server sets its status to
		// -1.
		TestSupport.until(() -> rows(albumList(list)) == 2);
		assertEquals(-1, empty.status);
	}
}
