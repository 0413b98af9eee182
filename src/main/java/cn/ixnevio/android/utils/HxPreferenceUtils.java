/*
 * Holds the app's setting flags for the whole process, stored as booleans in the default
 * SharedPreferences through PreferencesUtil. init must run before getInstance, which returns null
 * until then; later init calls keep the first instance. Each setter commits one key, and each
 * getter reads it back with its own default.
 */
package cn.ixnevio.android.utils;

import android.content.Context;

/**
 * SharedPreferences 操作类
 * 
 */
public class HxPreferenceUtils {

	/**
	 * Static and set by the private constructor, so every instance method shares this one
	 * PreferencesUtil.
	 */
	private static PreferencesUtil pref = null;
	private static HxPreferenceUtils hxPref = null;

	private HxPreferenceUtils(Context context) {
		pref = new PreferencesUtil(context);
	}

	/**
	 * synchronized so that two threads calling init at once still create only one instance.
	 */
	public synchronized static void init(Context cxt) {
		if (hxPref == null) {
			hxPref = new HxPreferenceUtils(cxt);
		}
	}

	public static HxPreferenceUtils getInstance() {
		return hxPref;
	}

	
	/**********************************************/
	/*********************设置****************************/
	/**********************************************/
	
	// 新消息提醒
	public void setSetingMsgNotify(boolean flag) {
		pref.save("key_seting_notification", flag);
	}
	public boolean getSetingMsgNotify() {
		// Defaults to true, as sound, vibrate and speaker do; sync contact and new version default
		// to false.
		return pref.getBoolean("key_seting_notification", true);
	}
	// 声音
	public void setSetingMsgSound(boolean flag) {
		pref.save("key_seting_sound", flag);
	}
	public boolean getSetingMsgSound() {
		return pref.getBoolean("key_seting_sound", true);
	}
	// 震动
	public void setSetingMsgVibrate(boolean flag) {
		pref.save("key_seting_vibrate", flag);
	}
	public boolean getSetingMsgVibrate() {
		return pref.getBoolean("key_seting_vibrate", true);
	}
	// 扬声器
	public void setSetingMsgSpeaker(boolean flag) {
		pref.save("key_seting_msgspeaker", flag);
	}
	public boolean getSetingMsgSpeaker() {
		return pref.getBoolean("key_seting_msgspeaker", true);
	}
	// 同步通讯录
	public void setSyncContact(boolean flag) {
		pref.save("key_sync_contact", flag);
	}
	public boolean getSyncContact() {
		return pref.getBoolean("key_sync_contact", false);
	}
	
	/**********************************************/
	/*********************Version****************************/
	/**********************************************/
	public void setNewVersion(boolean flag) {
		pref.save("key_new_version", flag);
	}
	public boolean hasNewVersion() {
		return pref.getBoolean("key_new_version", false);
	}
	
}
