package com.elvotro.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in a named preferences file of the app.
 */
public class SharedPreferencesUtils {

	private final Context context;

	public SharedPreferencesUtils(Context context) {
		this.context = context;
	}

	/** The value stored under key in the file name, or null when none was stored. */
	public String getConfigString(String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
	}

	public void setConfigString(String name, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
