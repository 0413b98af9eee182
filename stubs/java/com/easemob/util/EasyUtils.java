// Stand-in for the Easemob chat SDK's helpers (no registry serves the SDK).
package com.easemob.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {

	/** True when the top task's activity belongs to this app. */
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}
}
