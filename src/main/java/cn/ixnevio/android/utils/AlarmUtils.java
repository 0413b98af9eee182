package cn.ixnevio.android.utils;

import android.content.Context;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.receive.AlarmReceiver;

public class AlarmUtils {

	/**
	 * Cancels alarm 1 first, then sets it to fire one second from now and every 5 * 60 * 1000 =
	 * 300000 ms (5 minutes) after that.
	 */
	public static void alarmCreater() {
		Context context = BuApplication.getInstance();
		AlarmHolder alarmHolder = new AlarmHolder(context);
		alarmHolder.closeAlarm(1, AlarmReceiver.class);
		alarmHolder.setRepeatAlarm(System.currentTimeMillis() + 1000, 5 * 60 * 1000, 1, AlarmReceiver.class);
	}
	
	public static void closeAlarm() {
		Context context = BuApplication.getInstance();
		AlarmHolder alarmHolder = new AlarmHolder(context);
		alarmHolder.closeAlarm(1, AlarmReceiver.class);
	}
	
}
