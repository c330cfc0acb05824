// Stand-in for the Umeng update SDK (not served on any reachable registry): the update check callback.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
