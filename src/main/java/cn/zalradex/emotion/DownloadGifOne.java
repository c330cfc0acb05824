/*
 * Downloads one file over HTTP into mLocalPath, resuming from the bytes already stored. When the
 * file is complete it sends message 1112, with the local path under "filePath" in its Bundle.
 * Progress goes out as 8001 and failures as 8002, each with arg1 set to the last percentage. A
 * first connection compares the content length with the local size: equal sizes report completion
 * at once, and a larger local file is deleted. A second connection then requests the remaining
 * range and writes it into the file.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs on a caller-supplied thread; run() drops download()'s return value, so the Handler is the
 * only channel back to the caller.
 */
public class DownloadGifOne implements Runnable {
	public String TAG = "DownloadGif";
	private Context mContext;
	private Handler mHandler;

	private String mUpgradeURL;
	/**
	 * Set from getContentLength(), which returns -1 when the length is unknown.
	 */
	private long mTotalSize;
	private long mDownloadedSize = 0l;
	/**
	 * Starts at 0 and changes only at the periodic updates inside the read loop.
	 */
	private int mDownloadPercent;
	private String mLocalPath;
	private String mURL;

	public DownloadGifOne(Context context, String upgradeURL, String localPath, Handler handler ) {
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

		// The current file length is the resume point; 3000 stored bytes produce a Range of
		// bytes=3000-.
		File fileToReturn = new File(mLocalPath);
		if (fileToReturn.exists())
			mDownloadedSize = fileToReturn.length();
		else
			mDownloadedSize = 0l;

		try {
			mUpgradeURL = mURL;
			URL durl = new URL(mUpgradeURL);
			try {
				// A probe connection used only for its length; it is closed in the finally block
				// before the transfer starts.
				conn = (HttpURLConnection) durl.openConnection();
				conn.setConnectTimeout(12 * 1000);
				conn.setReadTimeout(12 * 1000);
				mTotalSize = conn.getContentLength();
				Log.d(TAG, "totalSize, " + mTotalSize);
				// Matches also when no file exists and the length is 0, so the filePath message
				// goes out for a file that was never written.
				if (mDownloadedSize == mTotalSize) { // local download file size
														// equals web file size
					Message msg = new Message();
					msg.what = 1112;
					msg.arg1 = mDownloadPercent;
					Bundle data = new Bundle();
					data.putString("filePath", mLocalPath);
					msg.setData(data);
					if(mHandler!=null)
						mHandler.sendMessage(msg);
					return true;
				} else if (mDownloadedSize > mTotalSize) { // delete local file
															// that wrongly
															// downloaded
					if (fileToReturn.exists() && !fileToReturn.delete())
						return result;
					// An unknown length (-1) is always smaller than the local size, so these
					// downloads restart from zero. A failed delete returns false and sends
					// nothing.
					mDownloadedSize = 0l;
				}
			} catch (Exception e) {
				// An error while probing returns false before any file is opened or written.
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
				// With a 206 reply only the bytes after the offset arrive, and they are written
				// from the seek position.
				conn.setRequestProperty("Range", "bytes=" + mDownloadedSize + "-");
				conn.setRequestProperty("Connection", "Keep-Alive");
				is = conn.getInputStream();
				File file = new File(mLocalPath);
				// "rwd" makes every content write synchronous with storage.
				output = new RandomAccessFile(file, "rwd");
				// A 200 reply carries the whole file because the Range header was ignored, so the
				// file is truncated and the offset set to 0 to avoid duplicating the earlier
				// bytes.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mDownloadedSize = 0l;
					output.setLength(0);
				}
				output.seek(mDownloadedSize);
				int total = 0;
				// Reads of 1 KB between percentage updates. For example, 5,012,000 / 50120 = 100.
				// For files under 50120 bytes it is raised to 1, so the percentage updates after
				// every read.
				int percent = Math.max(1, (int) mTotalSize / 50120);

				byte[] buffer = new byte[1024];
				int offset = 0;

				while ((offset = is.read(buffer, 0, 1024)) != -1) {
					output.write(buffer, 0, offset);
					total++;
					// The percentage is taken before this read's bytes are counted; for example,
					// 1,002,400 of 5,012,000 gives 20. When the length is -1 the condition is
					// never true and the value stays 0.
					if (total == percent && mDownloadedSize < mTotalSize) {
						mDownloadPercent = (int) (mDownloadedSize * 100 / mTotalSize);
						total = 0;
					}
					mDownloadedSize += offset;
					// One 8001 message goes out per read, even when the percentage has not moved.
					if(mHandler!=null){
						Message msg = new Message();
						msg.what = 8001;
						msg.arg1 = mDownloadPercent;
						mHandler.sendMessage(msg);
					}
				}

				// 1112 is sent when the byte count matches the length exactly, or when the length
				// was unknown (-1) and the stream ended. Otherwise the method returns true silently.
				if (mDownloadedSize == mTotalSize || mTotalSize < 0) {
					Message msg = new Message();
					msg.what = 1112;
					msg.arg1 = mDownloadPercent;
					Bundle data = new Bundle();
					data.putString("filePath", mLocalPath);
					msg.setData(data);
					if(mHandler!=null)
						mHandler.sendMessage(msg);
				}
				Log.d(TAG, "download finished.");
				// True also when fewer bytes arrived than the length announced; in that case no
				// 1112 message is sent.
				result = true;
			} catch (Exception e) {
				// Bytes already written stay on disk, so a later run continues from that length.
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
			// Catches a malformed URL string from new URL and reports it with the same 8002 code.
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
