/*
 * Abstract store for chat preferences (the notification, sound, vibration and speaker switches)
 * and for the contact-sync and new-version flags; subclasses decide where these are kept.
 * HXNotifier reads the switches, and logout resets the sync flag.
 */
package cn.ixnevio.android.hxlib.model;

/**
 * 聊天相关的设置：新消息通知、声音、震动、扬声器，通讯录同步标志和新版本标志
 */
public abstract class HXSDKModel {

	public abstract void setSettingMsgNotification(boolean enabled);

	public abstract boolean getSettingMsgNotification();

	public abstract void setSettingMsgSound(boolean enabled);

	public abstract boolean getSettingMsgSound();

	public abstract void setSettingMsgVibrate(boolean enabled);

	public abstract boolean getSettingMsgVibrate();

	public abstract void setSettingMsgSpeaker(boolean enabled);

	public abstract boolean getSettingMsgSpeaker();

	public abstract boolean isContactSynced();

	public abstract void setContactSynced(boolean synced);

	public abstract boolean hasNewVersion();

	public abstract void setNewVersion(boolean hasVersion);

	public abstract String getAppProcessName();

	/**
	 * Debug mode stays off unless a subclass overrides this.
	 */
	public boolean isDebugMode() {
		return false;
	}
}
