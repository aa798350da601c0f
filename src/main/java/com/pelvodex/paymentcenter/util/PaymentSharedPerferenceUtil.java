/*
 * Wraps one MODE_PRIVATE preferences file chosen by name. Each put opens an editor and commits
 * synchronously, so the value is written when the call returns; clear empties the whole file.
 */
package com.pelvodex.paymentcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private SharedPreferences file opened by name.
 */
public class PaymentSharedPerferenceUtil {
	private SharedPreferences preferences;

	public PaymentSharedPerferenceUtil(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * SharedPreferences.getInt throws ClassCastException if the key holds a value that is not an
	 * int.
	 */
	public int getInteger(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void putInteger(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}
}
