// Stand-in for the Umeng update SDK (not served on any reachable registry): update and forceUpdate answer "no update" (UpdateStatus.No) through the listener, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// the stand-in never has an update to pop up
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// the stand-in checks on any network
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	public static void silentUpdate(Context context) {
		// a silent check downloads an update quietly and tells no listener; there is none
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		// only called for UpdateStatus.Yes, which the stand-in never answers
	}

	private static void answerNoUpdate() {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onUpdateReturned(UpdateStatus.No, null);
			}
		});
	}
}
