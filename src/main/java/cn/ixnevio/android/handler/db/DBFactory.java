/*
 * Returns one shared DBHandle: the first call obtains it from OpenHelperManager, and every later
 * call reuses it whatever Context is passed.
 */
package cn.ixnevio.android.handler.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DBFactory {
	private static DBHandle dbHandle = null;

	public static DBHandle getHelper(Context mContext) {
		if (dbHandle == null) {
			dbHandle = OpenHelperManager.getHelper(mContext, DBHandle.class);
		}
		return dbHandle;
	}

}
