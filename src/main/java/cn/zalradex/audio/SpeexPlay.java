/*
 * startPlay runs play() on a new thread. play() reads the whole file into memory and passes it to
 * readOgg, which splits Ogg pages into packets. onPacket builds the decoder and AudioTrack from
 * packet 0, skips packet 1 and decodes each later packet straight into the track. play() then
 * waits until the written samples have had time to sound, releases the track and reports only if
 * nothing stopped it. stopped is volatile and is checked by the page loop, the wait loop and the
 * final report, so stopPlay called from another thread ends playback at the next check.
 */
package cn.zalradex.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xiph.speex.SpeexDecoder;

/**
 * Plays an Ogg Speex voice file: decodes it on its own thread and writes the PCM to an AudioTrack,
 * on the earpiece stream or the speaker stream as JSession's play mode says. A natural end posts
 * what 1105; stopPlay() ends quietly, because MsgItem.playEndSound calls it on 1105.
 */
public class SpeexPlay {
	private String fileName;
	private Handler mHandler;
	private volatile boolean stopped = false;

	private SpeexDecoder decoder;
	private AudioTrack track;
	/**
	 * These defaults apply until the header packet overwrites them. playedSamples counts samples
	 * per channel, which is what the end-time wait needs.
	 */
	private int framesPerPacket = 1;
	private int sampleRate = 8000;
	private long playedSamples = 0;

	public SpeexPlay(String fileName, Handler handler) {
		this.fileName = fileName;
		this.mHandler = handler;
	}

	public void startPlay() {
		// Cleared here so a stopped player can be started again.
		stopped = false;
		new Thread(new Runnable() {
			public void run() {
				play();
			}
		}).start();
	}

	public void stopPlay() {
		stopped = true;
	}

	private void play() {
		long start = System.currentTimeMillis();
		try {
			byte[] data = readFile(fileName);
			readOgg(data);
			if (track != null && !stopped) {
				// 等待缓冲里的声音播完
				long end = start + playedSamples * 1000 / sampleRate;
				while (!stopped && System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// An interrupt counts as a stop, so no 1105 is posted.
			stopped = true;
		} finally {
			if (track != null) {
				if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					track.stop();
				}
				track.release();
			}
		}
		if (!stopped) {
			mHandler.sendEmptyMessage(1105);
		}
	}

	/** Walks the Ogg pages and hands each complete packet on: 0 header, 1 comment, then voice. */
	private void readOgg(byte[] data) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int packetNo = 0;
		int pos = 0;
		// Each page needs its 27-byte header and the "OggS" capture pattern. Reading ends at the
		// first place where either is missing.
		while (!stopped && pos + 27 <= data.length && data[pos] == 'O' && data[pos + 1] == 'g' && data[pos + 2] == 'g' && data[pos + 3] == 'S') {
			// The segment count is at byte 26, and the lacing table of that many bytes follows the
			// header.
			int segments = data[pos + 26] & 0xff;
			int body = pos + 27 + segments;
			for (int s = 0; s < segments && body <= data.length; s++) {
				int lace = data[pos + 27 + s] & 0xff;
				// The copy is cut at the end of the data, so a truncated last page adds only the
				// bytes that exist.
				packet.write(data, body, Math.min(lace, data.length - body));
				body += lace;
				// A lace of 255 means the packet continues, possibly into the next page. For
				// example, laces 255 and 40 make one 295-byte packet.
				if (lace < 255) {
					onPacket(packetNo++, packet.toByteArray());
					packet.reset();
				}
			}
			pos = body;
		}
	}

	private void onPacket(int packetNo, byte[] p) throws IOException {
		if (packetNo == 0) {
			// Speex头: 采样率@36, 模式@40, 声道@48, 每包帧数@64
			sampleRate = readInt(p, 36);
			int mode = readInt(p, 40);
			int channels = readInt(p, 48);
			framesPerPacket = Math.max(readInt(p, 64), 1);
			decoder = new SpeexDecoder();
			decoder.init(mode, sampleRate, channels, true);
			int stream = JSession.getInstance().getPlayVoiceMode() == ModeType.VOC_PLAYMODE.PHONE ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
			int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			int buffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(stream, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(buffer, 4096), AudioTrack.MODE_STREAM);
			track.play();
		} else if (packetNo > 1 && decoder != null) {
			decoder.processData(p, 0, p.length);
			// The first processData call decodes one frame. Each further call decodes another
			// frame from the same packet, up to the header's frame count.
			for (int i = 1; i < framesPerPacket; i++) {
				decoder.processData(false);
			}
			byte[] pcm = new byte[decoder.getProcessedDataByteSize()];
			int n = decoder.getProcessedData(pcm, 0);
			track.write(pcm, 0, n);
			// Bytes are turned into samples per channel, so 320 bytes of mono PCM add 160.
			playedSamples += n / 2 / decoder.getChannels();
		}
	}

	private static int readInt(byte[] b, int off) {
		// Reads four bytes little-endian, as the Speex header stores its fields.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
