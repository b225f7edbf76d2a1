/*
 * Static string, int and boolean accessors over the app's default SharedPreferences, which use the
 * current BaseActivity as their context, so each call needs a live activity. Missing keys read
 * back as null, 0 or false.
 */
package com.meldafen.app.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	
	// works with string values
	public static void saveString(String key, String text) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getCurrentActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, text);
		// commit writes synchronously and its boolean result is ignored, so a failed write goes
		// unreported.
		editor.commit();
	}
	
	// works with string values
	public static String getString(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getCurrentActivity());
		// A null default lets callers such as Network tell a missing key apart from a stored
		// value.
		return prefs.getString(key, null);
	}
	
	// works with integer values
	public static void saveInt(String key, int val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getCurrentActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	// works with integer values
	public static int getInt(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getCurrentActivity());
		// A missing key and a stored 0 both read as 0.
		return prefs.getInt(key, 0);
	}

	// works with boolean values
	public static void saveBoolean(String key, boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getCurrentActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	// works with boolean values
	public static boolean getBoolean(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getCurrentActivity());
		// A missing key and a stored false cannot be told apart.
		return prefs.getBoolean(key, false);
	}

}
