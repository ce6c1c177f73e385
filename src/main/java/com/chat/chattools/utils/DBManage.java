/*
 * Wraps the app's private SharedPreferences file named by Constants.perName, giving string and
 * boolean reads with fixed defaults, and writes that go through commit().
 */
package com.chat.chattools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地SharedPreferences存储（文件名Constants.perName）
 */
public class DBManage {
	private SharedPreferences preferences;

	public DBManage(Context context) {
		preferences = context.getSharedPreferences(Constants.perName, Context.MODE_PRIVATE);
	}

	/** 没有保存过时返回"" */
	public String getString(String key) {
		return preferences.getString(key, "");
	}
	public void saveString(String key, String value) {
		// commit() writes on the calling thread before returning, so a read straight after sees
		// the new value.
		preferences.edit().putString(key, value).commit();
	}

	/** 没有保存过时返回false */
	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}
	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
