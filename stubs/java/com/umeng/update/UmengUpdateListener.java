// Stand-in for the Umeng update SDK's listener (no registry serves it).
package com.umeng.update;

public interface UmengUpdateListener {

	/** status 0: an update, 1: no update, 2: no Wi-Fi, 3: timed out */
	void onUpdateReturned(int status, UpdateResponse response);
}
