/*
 * Wraps one SharedPreferences file so callers read and write single values by key. Every setter
 * opens an editor and commits at once, so the value is written before the setter returns. Every
 * getter returns a fixed fallback when the key is absent: an empty string, false, 0 or 0f.
 */
package com.evtetra.finance.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store over SharedPreferences. The one-argument constructor opens the app's settings
 * file (Store.FILE_NAME).
 */
public class StoreHelper {

	private final SharedPreferences preferences;

	public StoreHelper(Context context) {
		this(context, Store.FILE_NAME, Context.MODE_PRIVATE);
	}

	public StoreHelper(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInteger(String key) {
		return preferences.getInt(key, 0);
	}

	public void setInteger(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public float getFloat(String key) {
		return preferences.getFloat(key, 0f);
	}

	public void setFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	/**
	 * clear() removes every key in the file, not only user fields, so any setting kept in the same
	 * file is lost too.
	 */
	public void clearUserInfo() {
		preferences.edit().clear().commit();
	}
}
