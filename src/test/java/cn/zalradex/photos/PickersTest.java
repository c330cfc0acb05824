/*
 * Robolectric tests that pick a photo from the device album on the diary, community post, event
 * entry and chat screens, then check that it reaches both the screen and the test server. Before
 * each test, setUp starts the server, logs in the first member of the couple and gives the device
 * two pictures. pickAndUpload walks each entry screen through the album picker and the GetPhoto
 * preview, then hands the preview's reply back to the screen with newIntent. The chat test takes
 * its own path through SelectPhotoActivity with two picks, then waits for both sends to reach
 * status 2.
 */
package cn.zalradex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.diary.AddDiary;
import cn.zalradex.image.GetPhoto;
import cn.zalradex.image.pick.LocalAlbum;
import cn.zalradex.image.pick.SelectPhotoActivity;
import cn.zalradex.q.AddBBS;
import cn.zalradex.q.JoinHuodong;
import cn.zalradex.server.PhotoCommands;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loginAs(TestSupport.couple()[0]);
		Device.takePictures(2);
	}

	/**
	 * On a diary, BBS post or event entry screen: taps the add-photo cell of its photo grid, picks
	 * a picture with the album picker, uploads it from GetPhoto and hands the screen GetPhoto's
	 * reply. Returns the photo list the screen then shows.
	 */
	private static <T extends Activity> List<PhotoItem> pickAndUpload(Class<T> screenClass, Bundle info) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), screenClass).putExtra("info", info);
		ActivityController<T> c = Robolectric.buildActivity(screenClass, open).setup();
		T screen = c.get();
		GridView photos = (GridView) screen.findViewById(R.id.photos);
		// The add-photo cell is the grid's last position. getView with a null convertView builds
		// that cell afresh so it can be clicked.
		photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos).performClick();
		TestSupport.until(() -> true);
		Device.chooseFromAlbum();
		// peek leaves the intent queued, so the album start is only checked here and not consumed.
		assertEquals(LocalAlbum.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
		Device.pickOne(screen, 0);
		GetPhoto preview = Robolectric.buildActivity(GetPhoto.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		preview.findViewById(R.id.picSave).performClick();
		// Poll until the preview starts its next activity; that intent is the reply the screen
		// needs.
		TestSupport.until(() -> shadowOf(preview).peekNextStartedActivity() != null);
		// newIntent hands the reply to the existing screen instead of building a new one.
		c.newIntent(shadowOf(preview).getNextStartedActivity());
		List<PhotoItem> shown = JSession.getInstance().getDiaryPicTemp();
		assertEquals(1, shown.size());
		// One photo plus the add cell gives the grid two entries, so this proves the screen shows
		// the photo.
		assertEquals(2, photos.getAdapter().getCount());
		assertTrue(PhotoCommands.photo(shown.get(0).getPhotoId()) != null);
		return shown;
	}

	@Test
	public void diaryGetsThePickedPhoto() {
		int id = pickAndUpload(AddDiary.class, new Bundle()).get(0).getPhotoId();
		// A diary photo must be stored in the diary album on the server.
		assertEquals(PhotoCommands.DIARY_ALBUM, PhotoCommands.photo(id).albumId);
	}

	@Test
	public void bbsPostGetsThePickedPhoto() {
		// as the community list opens it
		Bundle info = new Bundle();
		info.putInt("from", 1);
		info.putInt("CateId", 1);
		info.putString("CateName", "晒幸福");
		int id = pickAndUpload(AddBBS.class, info).get(0).getPhotoId();
		// A community post's photo must be stored with type 5.
		assertEquals(5, PhotoCommands.photo(id).type);
	}

	@Test
	public void eventEntryGetsThePickedPhoto() {
		// as an event's page opens it
		Bundle info = new Bundle();
		info.putString("Tag", "七夕");
		// No extra check follows: the assertions inside pickAndUpload are the whole test.
		pickAndUpload(JoinHuodong.class, info);
	}

	@Test
	public void chatGetsThePickedPhotos() {
		ActivityController<ListMSG> c = Robolectric.buildActivity(ListMSG.class).setup();
		ListMSG chat = c.get();
		chat.AddPhotoFromAlbum();
		Intent toPicker = shadowOf(chat).getNextStartedActivity();
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, toPicker).setup().get();
		// The folder list may appear only after loading, so the test polls for it before clicking.
		TestSupport.until(() -> picker.findViewById(R.id.folderlist) != null);
		Device.click((AdapterView<?>) picker.findViewById(R.id.folderlist), 0);
		TestSupport.until(() -> picker.findViewById(R.id.photogrid) != null);
		Device.click((AdapterView<?>) picker.findViewById(R.id.photogrid), 0);
		Device.click((AdapterView<?>) picker.findViewById(R.id.photogrid), 1);
		picker.findViewById(R.id.btnright).performClick();
		Intent back = shadowOf(picker).getNextStartedActivity();
		// Two picked pictures give four entries, so the list holds two strings per picture.
		assertEquals(4, back.getBundleExtra("info").getStringArrayList("urlPairsPath").size());

		c.newIntent(back);
		TestSupport.until(() -> {
			// Each poll advances the main looper by 100 ms, so work the chat posted there can run
			// before both messages are checked for status 2.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return chat.getList().size() == 2 && chat.getList().get(0).getsStatus() == 2 && chat.getList().get(1).getsStatus() == 2;
		});
		// Count the server's type 2 photos, the kind chat sends; it must be exactly the two
		// picked.
		int onServer = 0;
		for (PhotoCommands.Photo p : PhotoCommands.photos.values())
			if (p.type == 2)
				onServer++;
		assertEquals(2, onServer);
	}
}
