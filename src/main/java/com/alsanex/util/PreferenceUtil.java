/*
 * Reads and writes string values in the app's default shared preferences, fetched through the
 * application context on each call.
 */
package com.alsanex.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alsanex.AlsanexApp;

public class PreferenceUtil {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(AlsanexApp.getAppContext());
	}

	public static String getStringPref(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void setStringPref(String key, String value) {
		// commit writes synchronously, so the value is stored before this returns.
		getPreferences().edit().putString(key, value).commit();
	}
}
