/*
 * Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves:
 * a module store backed by Android's SharedPreferences, with only the members that the app calls.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.SharedPreferencesImport;
import net.grandcentrix.tray.core.TrayStorage;

public class TrayPreferences {

	private static final String VERSION_KEY = "tray.version";

	private final Context context;
	private final SharedPreferences preferences;

	public TrayPreferences(Context context, String module, int version, TrayStorage.Type type) {
		this.context = context;
		this.preferences = context.getSharedPreferences(module, Context.MODE_PRIVATE);
		if (!preferences.contains(VERSION_KEY)) {
			onCreate(0);
			preferences.edit().putInt(VERSION_KEY, version).apply();
		}
	}

	// runs once, when the module's store is first made
	protected void onCreate(int oldVersion) {
	}

	// moves the old shared preference into this store
	protected void migrate(SharedPreferencesImport data) {
		Object value = data.take();
		if (value != null) {
			l(data.trayKey, String.valueOf(value));
		}
	}

	protected Context r() {
		return context;
	}

	public boolean b(String key) {
		return preferences.contains(key);
	}

	public int n(String key, int defaultValue) {
		String value = preferences.getString(key, null);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public void k(String key, int value) {
		l(key, String.valueOf(value));
	}

	public void l(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
