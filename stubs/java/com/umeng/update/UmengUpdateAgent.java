// Stand-in for the Umeng update SDK (no registry serves it): every check answers "no update" (status 1).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener current = listener;
		if (current != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					current.onUpdateReturned(1, null);
				}
			});
		}
	}

	/**
	 * This stub shows nothing, while Umeng's agent opens its update dialog for the response.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
