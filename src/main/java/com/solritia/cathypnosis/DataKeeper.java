/*
 * Stores and reads string values in the app's private shared preferences. MainActivity keys them
 * by image resource id to remember unlocks.
 */
package com.solritia.cathypnosis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataKeeper {

	public SharedPreferences sPref;

	public Activity activity;

	public DataKeeper(Activity a) {
		activity = a;
	}

	public String loadText(String key) {
		String s = "";
		try {
			sPref = activity.getSharedPreferences(activity.getPackageName(),
					Context.MODE_PRIVATE);
			// A missing key, or any exception while opening the preferences, yields the empty
			// string, which callers read as locked.
			s = sPref.getString(key, "");
		} catch (Exception e) {
		}

		return s;
	}

	public void saveText(String key, String text) {
		sPref = activity.getSharedPreferences(activity.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(key, text);
		ed.apply();
	}
}
