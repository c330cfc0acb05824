package cn.zalradex.audio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a voice message to vDir + msgId + ".ogg", the name the chat row looks for before
 * downloading again. When toPlay is set, what 1106 with "filePath" asks the item to play it. A
 * failed download reports nothing: the message itself was sent fine, so it must not be marked
 * failed, and a later tap simply tries again.
 */
public class OggDownloader extends AsyncTask<Object, Integer, Boolean> {
	private String url;
	private int msgId;
	private String vDir;
	private boolean toPlay;
	private Handler mHandler;

	public OggDownloader(String url, int msgId, String vDir, boolean toPlay, Handler handler) {
		this.url = url;
		this.msgId = msgId;
		this.vDir = vDir;
		this.toPlay = toPlay;
		this.mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		File part = new File(vDir + msgId + ".ogg.part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != 200) {
				return false;
			}
			InputStream in = connection.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
				connection.disconnect();
			}
			// 下载完整后才改成正式文件名
			return part.renameTo(new File(vDir + msgId + ".ogg"));
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (done && toPlay) {
			Message msg = new Message();
			msg.what = 1106;
			Bundle b = new Bundle();
			b.putString("filePath", vDir + msgId + ".ogg");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
