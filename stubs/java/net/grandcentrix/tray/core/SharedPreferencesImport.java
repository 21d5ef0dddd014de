/*
 * Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves:
 * one value of an old SharedPreferences file that a store takes over under its own key.
 */
package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesImport {

	public final String trayKey;
	private final SharedPreferences sharedPreferences;
	private final String sharedPreferencesKey;

	public SharedPreferencesImport(Context context, String sharedPreferencesName, String trayKey,
			String sharedPreferencesKey) {
		this.sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		this.trayKey = trayKey;
		this.sharedPreferencesKey = sharedPreferencesKey;
	}

	// returns the old value and removes it from the old file, or null when there is none
	public Object take() {
		Object value = sharedPreferences.getAll().get(sharedPreferencesKey);
		sharedPreferences.edit().remove(sharedPreferencesKey).apply();
		return value;
	}
}
