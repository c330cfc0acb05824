/*
 * Extracts a zip file into an output folder on a background thread and then reports to a Handler.
 * doInBackground copies each entry and returns false on any IOException. onPostExecute, on the
 * main thread, maps that result to message 8003 or 8004.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded emotion pack zip into its own folder. Existing files are kept unless
 * replaceAll is set. Posts 8003 when done and 8004 when the zip can't be read.
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Boolean> {
	private final File mInput;
	private final File mOutput;
	private final boolean mReplaceAll;
	private final Handler mHandler;

	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, Handler handler) {
		mInput = new File(in);
		mOutput = new File(out);
		mReplaceAll = replaceAll;
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(mInput);
			// The folder is created first so that its canonical path is well defined for the
			// containment check below.
			mOutput.mkdirs();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(mOutput, entry.getName());
				// An entry whose resolved path is not inside the output folder is skipped. For
				// example, "../x" resolves to the parent folder and is never written.
				if (!target.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				if (target.exists() && !mReplaceAll) {
					continue;
				}
				// A file entry can come before the entry for its folder, so parent folders are
				// created here as well.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} finally {
						in.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		mHandler.sendEmptyMessage(done ? 8003 : 8004);
	}
}
