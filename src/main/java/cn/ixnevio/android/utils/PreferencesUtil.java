/*
 * A thin wrapper over the default SharedPreferences of the given context. One Editor is made in
 * the constructor and reused. save and clean each apply their change and commit it straight away,
 * synchronously.
 */
package cn.ixnevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 操作类
 *
 */
public class PreferencesUtil {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public PreferencesUtil(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor	= sharedPreferences.edit();
	}
	
	/**
	 * 清除数据
	 */
	public void clean() {
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Picks the typed put by the value's runtime class. A value of any other type, such as a
	 * Double, returns without writing or committing. A null value goes through putString, which
	 * removes the key.
	 */
	public void save(String key, Object objValue) {

		if (objValue instanceof String) {
			editor.putString(key, objValue.toString());
		} else if (objValue instanceof Boolean) {
			editor.putBoolean(key, (Boolean) objValue);
		} else if (objValue instanceof Integer) {
			editor.putInt(key, (Integer) objValue);
		} else if (objValue instanceof Float) {
			editor.putFloat(key, (Float) objValue);
		} else if (objValue instanceof Long) {
			editor.putLong(key, (Long) objValue);
		} else if (objValue == null) {
			editor.putString(key, null);
		} else {
			return;
		}
		editor.commit();
	}

	/**
	 * The one-argument getters fall back to 0, 0f, 0L, false or null when the key is missing.
	 */
	public int getInt(String key) {
		return sharedPreferences.getInt(key, 0);
	}
	
	
	public int getInt(String key, int defaultVal) {
		return sharedPreferences.getInt(key, defaultVal);
	}

	public String getString(String key, String defaultVal) {
		return sharedPreferences.getString(key, defaultVal);
	}
	
	public String getString(String key) {
		return sharedPreferences.getString(key, null);
	}
	

	public float getFloat(String key) {
		return sharedPreferences.getFloat(key, 0f);
	}

	public long getLong(String key) {
		return sharedPreferences.getLong(key, 0L);
	}

	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultVal) {
		return sharedPreferences.getBoolean(key, defaultVal);
	}
}
