/*
 * Records voice messages from a scripted microphone and checks their upload, download and playback
 * through Robolectric's audio shadows. Building a Microphone installs it as the AudioRecord
 * source, so each test creates one before opening the chat. The speaker listener adds up every
 * byte written to an AudioTrack and notes each track's volume stream. Before each test the play
 * mode is set to speaker and the listener added; afterwards the listener is removed and the source
 * cleared, so no test hears another's sound.
 */
package cn.zalradex.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.server.ChatCommands;
import cn.zalradex.server.Db;
import cn.zalradex.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {
	private Db.User girl;
	private final AtomicInteger played = new AtomicInteger();
	/**
	 * AtomicInteger and CopyOnWriteArrayList let the listener add values while the test's waits
	 * read them.
	 */
	private final List<Integer> streams = new CopyOnWriteArrayList<Integer>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		streams.add(track.getAudioAttributes().getVolumeControlStream());
		played.addAndGet(data.length);
	};

	@Before
	public void couple() {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		girl = c[1];
		TestSupport.loginAs(c[0]);
		JSession.setPlayVoiceMode(ModeType.VOC_PLAYMODE.SPEAKER);
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void quiet() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void voiceIsSentWholeAndThePartnerHearsIt() throws Exception {
		// 12 s of speech make about 24 KB of Speex
		Microphone mic = new Microphone(12);
		ListMSG chat = Screen.openChat().get();
		holdToTalk(chat, mic);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.usethevoice).getVisibility());
		chat.findViewById(R.id.btnSendvoice).performClick();
		Screen.until(chat, () -> !Screen.onServer(3).isEmpty() && chat.getList().get(0).getsStatus() == 2);
		ChatCommands.Msg voice = Screen.onServer(3).get(0);
		File local = new File(JSession.getInstance().getDir(3) + voice.id + ".ogg");
		byte[] uploaded = StubServer.file(voice.content);
		// Twelve seconds of tone must upload as more than 20 KB, and the uploaded bytes must equal
		// the local .ogg named by the message id.
		assertTrue(uploaded.length > 20 * 1024);
		assertArrayEquals(Files.readAllBytes(local.toPath()), uploaded);

		// the partner's phone has no copy yet: a tap downloads, decodes and plays it
		local.delete();
		// Deleting the local copy first forces the partner's tap to fetch the file from the
		// server.
		TestSupport.loginAs(girl);
		ListMSG partner = Screen.openChat().get();
		Screen.until(partner, () -> partner.getList().size() == 1);
		Screen.find(partner.getWindow().getDecorView(), R.id.imgVoc, ImageView.class).performClick();
		// Playback counts as complete once at least 12 × 8000 × 2 = 192000 bytes have been
		// written, the PCM the microphone gave; the download must match the upload, and speaker
		// mode plays on STREAM_MUSIC.
		Screen.until(partner, () -> played.get() >= 12 * 8000 * 2);
		assertArrayEquals(uploaded, Files.readAllBytes(local.toPath()));
		assertEquals(AudioManager.STREAM_MUSIC, (int) streams.get(0));
	}

	@Test
	public void menuSwitchesPlaybackToTheEarpiece() throws Exception {
		Microphone mic = new Microphone(1);
		ListMSG chat = Screen.openChat().get();
		chat.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's text item offers the earpiece; tapping it must set PHONE mode.
		TextView item = Screen.find(menu.getContentView(), View.NO_ID, TextView.class);
		assertEquals(chat.getString(R.string.voc_phone), item.getText().toString());
		item.performClick();
		assertEquals(ModeType.VOC_PLAYMODE.PHONE, JSession.getInstance().getPlayVoiceMode());

		holdToTalk(chat, mic);
		chat.findViewById(R.id.btnVPlay).performClick();
		Screen.until(chat, () -> played.get() >= 8000 * 2);
		// One second is 16000 bytes, and in PHONE mode the track plays on STREAM_VOICE_CALL.
		assertEquals(AudioManager.STREAM_VOICE_CALL, (int) streams.get(0));
	}

	/** Holds the talk button until the microphone has given all its sound, then lets go. */
	private static void holdToTalk(ListMSG chat, Microphone mic) throws Exception {
		chat.findViewById(R.id.btnAddVoice).performClick();
		View talk = chat.findViewById(R.id.btnvoice);
		long t = SystemClock.uptimeMillis();
		long pressed = System.currentTimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The button is held until the microphone is spent and more than a second has passed since
		// the press.
		TestSupport.until(() -> mic.done() && System.currentTimeMillis() - pressed > 1000);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// the recorder closes its file and reports 7777
		long end = System.currentTimeMillis() + 800;
		TestSupport.until(() -> System.currentTimeMillis() > end);
	}

	/** What AudioRecord hears: a 440 Hz tone of the given length, then silence that gives no data. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Bytes of 16-bit samples at 8000 per second: 12 s gives 12 × 8000 × 2 = 192000.
		 */
		private final int total;
		/**
		 * Volatile so done(), polled from the test's waits, sees each read's update.
		 */
		private volatile int given;

		Microphone(int seconds) {
			total = seconds * 8000 * 2;
			ShadowAudioRecord.setSource(this);
		}

		@Override
		public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
			// Rounded down to an even count so no sample is split: asking for 1001 bytes with
			// plenty left gives 1000; once all bytes are given it returns 0.
			int n = Math.min(size, total - given) & ~1;
			for (int i = 0; i < n; i += 2) {
				// Sample k = (given + i) / 2 of a 440 Hz sine at amplitude 8000, stored low byte
				// first; sample 0 is 0.
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * ((given + i) / 2) / 8000.0));
				b[offset + i] = (byte) v;
				b[offset + i + 1] = (byte) (v >> 8);
			}
			given += n;
			return n;
		}

		boolean done() {
			return given >= total;
		}
	}
}
