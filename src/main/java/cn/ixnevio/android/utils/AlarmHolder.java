/*
 * Schedules and cancels broadcasts to a given receiver class through AlarmManager. Every method
 * builds its Intent with getIntent. A later closeAlarm with the same request code and class
 * therefore matches the PendingIntent of an earlier openOnlyAlarm or setRepeatAlarm and cancels
 * it.
 */
package cn.ixnevio.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ixnevio.android.boot.BuApplication;

import java.lang.ref.WeakReference;

public class AlarmHolder {
	
	private Context context;
	private AlarmManager alarmManager;
	
	public AlarmHolder(Context context) {
		this.context 		= new WeakReference<Context>(context).get();
		this.alarmManager 	= (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
	}
	
	
	public AlarmManager getAlarmManager() {
		return this.alarmManager;
	}
	
	/**
	 * 开启闹钟(只会启动一次)
	 * 
	 * @param alarmTime
	 * 			闹钟时间
	 * @param requesctCode 
	 * 			区别不同的闹钟
	 * @param clazz
	 */
	public void openOnlyAlarm(long alarmTime, int requesctCode, Class<?> clazz) {
		PendingIntent sender = PendingIntent.getBroadcast(BuApplication.getInstance(), requesctCode, getIntent(requesctCode, clazz), 0);
		// RTC_WAKEUP reads alarmTime as wall-clock milliseconds since the epoch and wakes the
		// device, so currentTimeMillis() + 1000 fires about one second later.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
	}
	
	/**
	 * 关闭闹钟
	 * 
	 * @param requesctCode
	 * @param clazz
	 */
	public void closeAlarm(int requesctCode, Class<?> clazz) {
		PendingIntent pi = PendingIntent.getBroadcast(context, requesctCode, getIntent(requesctCode, clazz), 0);
		alarmManager.cancel(pi);
	}   
	
	/**
	 * 开启闹钟(重复)
	 * 
	 * @param alarmTime
	 * 			闹钟时间
	 * @param repeateTimes
	 * 			重复频率
	 * @param requesctCode 
	 * 			区别不同的闹钟
	 * @param clazz
	 */
	public void setRepeatAlarm(long alarmTime, long repeateTimes, int requesctCode, Class<?> clazz) {
		PendingIntent sender = PendingIntent.getBroadcast(BuApplication.getInstance(), requesctCode, getIntent(requesctCode, clazz), 0);
		// repeateTimes is the gap in milliseconds between firings after the first one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, repeateTimes, sender);
	}
	
	private Intent getIntent(int requesctCode, Class<?> clazz) {
		Intent intent = new Intent();
    	// The request code is also sent as the "_id" extra. Extras play no part when
    	// PendingIntents are matched, so the request code and the class decide which alarm is
    	// affected.
    	intent.putExtra("_id", requesctCode);
        intent.setClass(context, clazz);
        return intent;
	}
}
