package cn.zalradex.photos;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.image.pick.ImageGridPicker;
import cn.zalradex.image.pick.LocalAlbum;
import cn.zalradex.server.Db;
import cn.zalradex.server.PhotoCommands;
import cn.zalradex.server.StubServer;

/** The phone's pictures for the photo tests: JPEG files listed by a MediaStore provider, and picking them. */
final class Device {

	private static final List<Object[]> rows = new ArrayList<Object[]>();

	private Device() {
	}

	/** The media provider the pickers query: every picture put here, newest first. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().contains("/images/media"))
				for (int i = rows.size() - 1; i >= 0; i--) {
					MatrixCursor.RowBuilder row = c.newRow();
					for (String col : projection)
						row.add(col.equals(MediaStore.Images.Media._ID) ? rows.get(i)[0]
								: col.equals(MediaStore.Images.Media.DATA) ? rows.get(i)[1] : rows.get(i)[2]);
				}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Takes n pictures into the camera folder (real JPEG files) and lists them in MediaStore. */
	static List<String> takePictures(int n) throws Exception {
		rows.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File dir = new File(JSession.getInstance().getFilesDir(), "DCIM/Camera");
		dir.mkdirs();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			img.setRGB(i, i, 0xff0000);
			ImageIO.write(img, "jpg", f);
			rows.add(new Object[] { 100 + i, f.getAbsolutePath(), "Camera" });
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	/** An album of the user's blog kept by the server. */
	static PhotoCommands.Album serverAlbum(Db.User u, String name) {
		PhotoCommands.Album a = new PhotoCommands.Album();
		a.id = Db.nextId();
		a.blogId = u.blogId;
		a.userId = u.id;
		a.name = name;
		a.description = name + "的照片";
		PhotoCommands.albums.put(a.id, a);
		return a;
	}

	/** A photo in that album kept by the server, with its picture served back. */
	static PhotoCommands.Photo serverPhoto(Db.User u, int albumId, String content) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		PhotoCommands.Photo p = new PhotoCommands.Photo();
		p.id = Db.nextId();
		p.blogId = u.blogId;
		p.userId = u.id;
		p.albumId = albumId;
		p.type = 1;
		p.content = content;
		p.rUrl = StubServer.saveFile(jpeg.toByteArray(), p.id + ".jpg");
		p.mUrl = p.rUrl;
		PhotoCommands.photos.put(p.id, p);
		return p;
	}

	/** Presses "from album" in the take-photo dialog that is showing. */
	static void chooseFromAlbum() {
		((JDialog) ShadowDialog.getLatestDialog()).getButton(ModeType.DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).performClick();
	}

	/**
	 * Goes through the album picker the caller started (LocalAlbum, then ImageGridPicker), taps the
	 * first folder and the given picture, and returns LocalAlbum's result to the caller.
	 */
	static void pickOne(Activity caller, int picture) {
		Intent toAlbum = shadowOf(caller).getNextStartedActivity();
		LocalAlbum album = Robolectric.buildActivity(LocalAlbum.class, toAlbum).setup().get();
		TestSupport.until(() -> album.findViewById(R.id.folderlist) != null);
		click((AdapterView<?>) album.findViewById(R.id.folderlist), 0);
		Intent toGrid = shadowOf(album).getNextStartedActivity();
		ImageGridPicker grid = Robolectric.buildActivity(ImageGridPicker.class, toGrid).setup().get();
		TestSupport.until(() -> grid.findViewById(R.id.photogrid) != null);
		click((AdapterView<?>) grid.findViewById(R.id.photogrid), picture);
		shadowOf(album).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		shadowOf(caller).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
	}

	/** Lays the screen out, so that its lists hold their row views. */
	static void draw(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The view that shows row i (after the headers) of a list on a laid out screen. */
	static View shown(Activity a, AbsListView list, int i) {
		draw(a);
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getChildAt(i + headers - list.getFirstVisiblePosition());
	}

	/** Row i of a list (after its headers), as its adapter makes it. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Every text shown in v and below it, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
