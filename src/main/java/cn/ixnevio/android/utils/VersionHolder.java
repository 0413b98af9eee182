/*
 * Reads the installed app's version name from the package manager, giving an empty string if the
 * lookup fails.
 */
package cn.ixnevio.android.utils;

import android.content.Context;

public class VersionHolder {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
