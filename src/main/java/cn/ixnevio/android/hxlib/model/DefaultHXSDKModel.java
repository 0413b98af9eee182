/*
 * Keeps the chat notification settings. Each setter for the four switches writes through
 * HxPreferenceUtils and then into valueCache. Each matching getter reads valueCache first, and on
 * a miss reads the preferences and caches the result. The contact-sync and new-version flags skip
 * the cache and always go straight to the preferences. The disabled group and id lists live only
 * in valueCache and are never stored in the preferences.
 */
package cn.ixnevio.android.hxlib.model;

import android.content.Context;

import cn.ixnevio.android.utils.HxPreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHXSDKModel extends HXSDKModel {
	// application context
	protected Context context = null;

	// in-memory cache of the settings, backed by the preferences
	protected Map<Key, Object> valueCache = new HashMap<Key, Object>();

	public DefaultHXSDKModel (Context ctx){
		context = ctx;

		// Runs before any other method can reach HxPreferenceUtils through getInstance().
		HxPreferenceUtils.init(context);
	}

	/**
	 * save message notification switch
	 */
	@Override
	public void setSettingMsgNotification(boolean enabled) {
		HxPreferenceUtils.getInstance().setSetingMsgNotify(enabled);
		// Cached after the write, so the next getter call returns this value without reading the
		// preferences.
		valueCache.put(Key.VibrateAndPlayToneOn, enabled);
	}

	/**
	 * get message notification switch
	 */
	@Override
	public boolean getSettingMsgNotification() {
		Object val = valueCache.get(Key.VibrateAndPlayToneOn);

		if(val == null){
			val = HxPreferenceUtils.getInstance().getSetingMsgNotify();
			valueCache.put(Key.VibrateAndPlayToneOn, val);
		}

		// A null here means neither the cache nor the preferences gave a value, so the switch
		// defaults to on.
		return (val != null ? (Boolean) val : true);
	}

	/**
	 * save voice notification switch
	 */
	@Override
	public void setSettingMsgSound(boolean enabled) {
		HxPreferenceUtils.getInstance().setSetingMsgSound(enabled);
		valueCache.put(Key.PlayToneOn, enabled);
	}

	/**
	 * get voice notification switch
	 */
	@Override
	public boolean getSettingMsgSound() {
		Object val = valueCache.get(Key.PlayToneOn);

		if(val == null){
			val = HxPreferenceUtils.getInstance().getSetingMsgSound();
			valueCache.put(Key.PlayToneOn, val);
		}

		return (val != null ? (Boolean) val : true);
	}

	/**
	 * save shake notification switch
	 */
	@Override
	public void setSettingMsgVibrate(boolean enabled) {
		HxPreferenceUtils.getInstance().setSetingMsgVibrate(enabled);
		valueCache.put(Key.VibrateOn, enabled);
	}

	/**
	 * get shake notification switch
	 */
	@Override
	public boolean getSettingMsgVibrate() {
		Object val = valueCache.get(Key.VibrateOn);

		if(val == null){
			val = HxPreferenceUtils.getInstance().getSetingMsgVibrate();
			valueCache.put(Key.VibrateOn, val);
		}

		return (val != null ? (Boolean) val : true);
	}

	/**
	 * save speaker notification switch
	 */
	@Override
	public void setSettingMsgSpeaker(boolean enabled) {
		HxPreferenceUtils.getInstance().setSetingMsgSpeaker(enabled);
		valueCache.put(Key.SpakerOn, enabled);
	}

	@Override
	public boolean isContactSynced() {
		return HxPreferenceUtils.getInstance().getSyncContact();
	}

	@Override
	public void setContactSynced(boolean flag){
		HxPreferenceUtils.getInstance().setSyncContact(flag);
	}

	/**
	 * get speaker notification switch
	 */
	@Override
	public boolean getSettingMsgSpeaker() {
		Object val = valueCache.get(Key.SpakerOn);

		if(val == null){
			val = HxPreferenceUtils.getInstance().getSetingMsgSpeaker();
			valueCache.put(Key.SpakerOn, val);
		}

		return (val != null ? (Boolean) val : true);
	}

	@Override
	public boolean hasNewVersion() {
		return HxPreferenceUtils.getInstance().hasNewVersion();
	}

	@Override
	public void setNewVersion(boolean hasVersion) {
		HxPreferenceUtils.getInstance().setNewVersion(hasVersion);
	}

	/**
	 * get the process name of the app, which is its package name
	 */
	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}

	/**
	 * Kept only in memory, so a new DefaultHXSDKModel starts with no disabled groups.
	 */
	public void setDisabledGroups(List<String> groups){
		valueCache.put(Key.DisabledGroups, groups);
	}

	public List<String> getDisabledGroups(){
		Object val = valueCache.get(Key.DisabledGroups);
		// Returns null if setDisabledGroups has not been called on this instance; otherwise it
		// returns the same list reference that was stored.
		return (List) val;
	}

	public void setDisabledIds(List<String> ids){
		valueCache.put(Key.DisabledIds, ids);
	}

	public List<String> getDisabledIds(){
		Object val = valueCache.get(Key.DisabledIds);
		return (List) val;
	}
	
	/**
	 * Keys of valueCache, one per cached setting.
	 */
	enum Key {
		VibrateAndPlayToneOn,
		VibrateOn,
		PlayToneOn,
		SpakerOn,
		DisabledGroups,
		DisabledIds
	}
}
