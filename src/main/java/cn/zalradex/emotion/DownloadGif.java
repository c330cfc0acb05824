/*
 * Downloads one file over HTTP into mLocalPath and resumes from the bytes already on disk.
 * Progress and outcome reach the caller only through Handler messages, because run() discards the
 * boolean result. A first connection reads the content length and compares it with the local file
 * size. If the sizes match, it reports 8000 and stops. If the local file is longer, it deletes the
 * file and starts over. A second connection sends a Range request, writes from the resume offset,
 * sends 8001 after each read and 8000 at the end; any exception sends 8002.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each instance keeps its sizes and percentage in fields, so one instance should not run
 * download() on two threads at once.
 */
public class DownloadGif implements Runnable {
	public String TAG = "DownloadGif";
	private Context mContext;
	private Handler mHandler;

	private String mUpgradeURL;
	/**
	 * Holds the result of getContentLength(), which is -1 when the server gives no length.
	 */
	private long mTotalSize;
	private long mDownloadedSize = 0l;
	/**
	 * Stays 0 until the first periodic update; every message carries its latest value in arg1.
	 */
	private int mDownloadPercent;
	private String mLocalPath;
	private String mURL;

	public DownloadGif(Context context, String upgradeURL, String localPath, Handler handler ) {
		mLocalPath = localPath;
		mURL = upgradeURL;
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void run() {
		download();
	}

	protected boolean download() {
		boolean result = false;
		HttpURLConnection conn = null;

		// The local length becomes the resume offset. For example, 3000 bytes on disk makes the
		// later request ask for bytes=3000-.
		File fileToReturn = new File(mLocalPath);
		if (fileToReturn.exists())
			mDownloadedSize = fileToReturn.length();
		else
			mDownloadedSize = 0l;

		try {
			mUpgradeURL = mURL;
			URL durl = new URL(mUpgradeURL);
			try {
				// This connection only reads the length; the finally block disconnects it before
				// the transfer opens a new one.
				conn = (HttpURLConnection) durl.openConnection();
				conn.setConnectTimeout(12 * 1000);
				conn.setReadTimeout(12 * 1000);
				mTotalSize = conn.getContentLength();
				Log.d(TAG, "totalSize, " + mTotalSize);
				// With no local file and a length of 0 this also matches, so 8000 is sent and no
				// file is created.
				if (mDownloadedSize == mTotalSize) { // local download file size
														// equals web file size
					Message msg = new Message();
					msg.what = 8000;
					msg.arg1 = mDownloadPercent;
					if(mHandler!=null)
						mHandler.sendMessage(msg);
					return true;
				} else if (mDownloadedSize > mTotalSize) { // delete local file
															// that wrongly
															// downloaded
					if (fileToReturn.exists() && !fileToReturn.delete())
						return result;
					// Also reached when the length is unknown (-1), because any local size exceeds
					// it, so such downloads always restart from byte 0. If the delete fails, the
					// method returns false without sending a message.
					mDownloadedSize = 0l;
				}
			} catch (Exception e) {
				// A failure while probing leaves the local file untouched and returns false.
				Message msg = new Message();
				msg.what = 8002;
				msg.arg1 = mDownloadPercent;
				if(mHandler!=null)
					mHandler.sendMessage(msg);
				e.printStackTrace();
				return result;
			} finally {
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e) {
					}
				}
			}

			InputStream is = null;
			RandomAccessFile output = null;
			try {
				conn = (HttpURLConnection) durl.openConnection();
				conn.setConnectTimeout(12 * 1000);
				conn.setReadTimeout(12 * 1000);
				conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", mUpgradeURL);
				conn.setRequestProperty("Charset", "UTF-8");
				// A server that honours the Range header answers 206 with only the remaining
				// bytes, which are written at the seek offset.
				conn.setRequestProperty("Range", "bytes=" + mDownloadedSize + "-");
				conn.setRequestProperty("Connection", "Keep-Alive");
				is = conn.getInputStream();
				File file = new File(mLocalPath);
				// In "rwd" mode every write of file content goes synchronously to storage.
				output = new RandomAccessFile(file, "rwd");
				// A 200 reply means the server ignored Range and is sending the whole body, so the
				// file is emptied and the offset reset; otherwise the full body would be appended
				// after the old bytes.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mDownloadedSize = 0l;
					output.setLength(0);
				}
				output.seek(mDownloadedSize);
				int total = 0;
				// This is the number of 1 KB reads between percentage updates. For example,
				// 5,012,000 / 50120 = 100 reads. Below 50120 bytes it is raised to 1, so the
				// percentage updates after every read.
				int percent = Math.max(1, (int) mTotalSize / 50120);

				byte[] buffer = new byte[1024];
				int offset = 0;

				while ((offset = is.read(buffer, 0, 1024)) != -1) {
					output.write(buffer, 0, offset);
					total++;
					// The percentage uses the count before this read is added; for example,
					// 2,506,000 of 5,012,000 gives 50. With an unknown length the guard never
					// passes, so the percentage stays 0.
					if (total == percent && mDownloadedSize < mTotalSize) {
						mDownloadPercent = (int) (mDownloadedSize * 100 / mTotalSize);
						total = 0;
					}
					mDownloadedSize += offset;
					// Sent after every read, not only when the percentage changes, so the Handler
					// sees the same value repeated.
					if(mHandler!=null){
						Message msg = new Message();
						msg.what = 8001;
						msg.arg1 = mDownloadPercent;
						mHandler.sendMessage(msg);
					}
				}

				// Completion is reported on an exact byte match, or when the length was unknown
				// (-1) and the stream ended. Otherwise the method still returns true but sends no
				// 8000 message.
				if (mDownloadedSize == mTotalSize || mTotalSize < 0) {
					Message msg = new Message();
					msg.what = 8000;
					msg.arg1 = mDownloadPercent;
					if(mHandler!=null)
						mHandler.sendMessage(msg);
				}
				Log.d(TAG, "download finished.");
				// Still true when the stream ended short of the length; only the message at the
				// end of the transfer differs.
				result = true;
			} catch (Exception e) {
				// Bytes written before the failure stay in the file, and the next run resumes from
				// them.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 8002;
				msg.arg1 = mDownloadPercent;
				if(mHandler!=null)
				mHandler.sendMessage(msg);
				result = false;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Reached when new URL rejects the string; it sends the same failure message as the
			// inner blocks.
			Message msg = new Message();
			msg.what = 8002;
			msg.arg1 = mDownloadPercent;
			if(mHandler!=null)
				mHandler.sendMessage(msg);
			e.printStackTrace();
			return false;
		}

		return result;
	}
}
