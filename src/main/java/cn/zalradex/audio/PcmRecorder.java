package cn.zalradex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * Records the microphone while the talk button is held and writes it as Speex (narrowband, 8 kHz
 * mono) in an Ogg file, dir + "current.ogg". The same object is run by a new Thread on every press
 * and setRecording(true) may come before or after the thread starts, so run() first waits for
 * it. While recording, what 10 with "msgVolumn" 0..3 is posted; what 7777 once the file is closed.
 */
public class PcmRecorder implements Runnable {
	private static final int SAMPLE_RATE = 8000;
	private static final int MODE_NB = 0;
	private static final int QUALITY = 8;

	private final Object mutex = new Object();
	private volatile boolean isRecording = false;
	private boolean startAsked = false;
	private Handler mHandler;
	private String vDir;

	public PcmRecorder(Handler handler, String dir) {
		this.mHandler = handler;
		this.vDir = dir;
	}

	public void run() {
		synchronized (mutex) {
			while (!startAsked) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			startAsked = false;
		}

		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE_NB, QUALITY, SAMPLE_RATE, 1);
		int frameBytes = encoder.getFrameSize() * 2;
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = null;
		OggSpeexWriter writer = new OggSpeexWriter(MODE_NB, SAMPLE_RATE, 1, 1, false);
		byte[] frame = new byte[frameBytes];
		byte[] packet = new byte[frameBytes];
		try {
			writer.open(vDir + "current.ogg");
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 10));
			record.startRecording();
			int filled = 0, frames = 0;
			while (isRecording) {
				int n = record.read(frame, filled, frameBytes - filled);
				if (n < 0) {
					break;
				}
				filled += n;
				if (filled < frameBytes) {
					continue;
				}
				filled = 0;
				encoder.processData(frame, 0, frameBytes);
				int len = encoder.getProcessedData(packet, 0);
				writer.writePacket(packet, 0, len);
				// 每5帧(0.1秒)更新一次音量
				if (++frames % 5 == 0) {
					sendVolumn(frame);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// 麦克风不可用
			e.printStackTrace();
		} finally {
			if (record != null) {
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					record.stop();
				}
				record.release();
			}
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mHandler.sendEmptyMessage(7777);
	}

	private void sendVolumn(byte[] pcm) {
		int max = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			int v = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
			if (v > max) {
				max = v;
			}
		}
		Message msg = new Message();
		msg.what = 10;
		Bundle b = new Bundle();
		b.putInt("msgVolumn", max < 2000 ? 0 : max < 8000 ? 1 : max < 16000 ? 2 : 3);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public void setRecording(boolean recording) {
		synchronized (mutex) {
			isRecording = recording;
			if (recording) {
				startAsked = true;
				mutex.notify();
			}
		}
	}
}
