package cn.ixnevio.android.utils;

import android.content.Context;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.receive.AlarmReceiver;

public class AlarmUtils {

	/**
	 * Cancels the alarm first, then sets it to fire one second from now and every
	 * ALARM_REPEAT_TIME (5 minutes) after that.
	 */
	public static void alarmCreater() {
		Context context = BuApplication.getInstance();
		AlarmHolder alarmHolder = new AlarmHolder(context);
		alarmHolder.closeAlarm(Constant.AlarmConfig.ALARM_REQ_CODE, AlarmReceiver.class);
		alarmHolder.setRepeatAlarm(System.currentTimeMillis() + 1000, Constant.AlarmConfig.ALARM_REPEAT_TIME,
				Constant.AlarmConfig.ALARM_REQ_CODE, AlarmReceiver.class);
	}
	
	public static void closeAlarm() {
		Context context = BuApplication.getInstance();
		AlarmHolder alarmHolder = new AlarmHolder(context);
		alarmHolder.closeAlarm(Constant.AlarmConfig.ALARM_REQ_CODE, AlarmReceiver.class);
	}
	
}
