/*
 * Wraps a Tray preference module named com.bridelin.eduapp, version 1, kept in device storage, and
 * defines the keys the app reads and writes there. In onCreate it imports six values from the old
 * bridelinPreferences shared-preferences file. Each import reads a KEY_ name from the old file and
 * stores it under the matching PREFS_ name; the paired constants hold identical strings, so every
 * key keeps its name.
 */
package com.bridelin.eduapp.preferences;

import static com.bridelin.eduapp.config.Constants.PREFS_CURRENT_USER;
import static com.bridelin.eduapp.config.Constants.PREFS_LAST_USER;
import static com.bridelin.eduapp.config.Constants.PREFS_MISSING_LOCAL_CONTENT_POLICY;
import static com.bridelin.eduapp.config.Constants.PREFS_NAME;
import static com.bridelin.eduapp.config.Constants.PREFS_SERVER_HOST;
import static com.bridelin.eduapp.config.Constants.PREFS_SERVER_PORT;
import static com.bridelin.eduapp.config.Constants.PREFS_SERVER_ROOT_PATH;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.SharedPreferencesImport;
import net.grandcentrix.tray.core.TrayStorage;

public class PreferencesStore extends TrayPreferences {

	public static final String MODULE_NAME = "com.bridelin.eduapp";
	private static final int MODULE_VERSION = 1;

	public static final String KEY_CURRENT_USER = "currentUser";
	public static final String KEY_LAST_USER = "lastUser";
	public static final String KEY_USER_SYNC_REQUIRED = "syncRequiredUser";
	public static final String KEY_INSTALL_ID = "installId";
	public static final String KEY_SYNC_STATUS = "syncStatus";
	public static final String KEY_MISSING_LOCAL_CONTENT_POLICY = "missingLocalContentPolicy";

	public static final String KEY_TIME_DESYNC = "desyncTime";
	public static final String KEY_TIME_DESYNC_LOCAL_MS = "desyncTimeLocalMs";
	public static final String KEY_TIME_DESYNC_SERVER_MS = "desyncTimeServerMs";

	public static final String KEY_SERVER_HOST = "serverHost";
	public static final String KEY_SERVER_PORT = "serverPort";
	public static final String KEY_SERVER_ROOT_PATH = "serverRootPath";
	public static final String KEY_SERVER_PROTOCOL = "serverProtocol";

	public PreferencesStore(Context context) {
		// All instances open the same named module, so the separate stores made by
		// NetworkUtil.getPreferences work on one set of values.
		super(context, MODULE_NAME, MODULE_VERSION, TrayStorage.Type.DEVICE);
	}

	@Override
	protected void onCreate(int oldVersion) {
		super.onCreate(oldVersion);
		registerPreferenceKeys();
	}

	// imports the values of the old shared preferences
	private void registerPreferenceKeys() {
		// KEY_INSTALL_ID, the sync and time-desync keys and KEY_SERVER_PROTOCOL have no import
		// here.
		migrate(new SharedPreferencesImport(r(), PREFS_NAME, KEY_CURRENT_USER,
				PREFS_CURRENT_USER));
		migrate(new SharedPreferencesImport(r(), PREFS_NAME, KEY_LAST_USER,
				PREFS_LAST_USER));
		migrate(new SharedPreferencesImport(r(), PREFS_NAME, KEY_MISSING_LOCAL_CONTENT_POLICY,
				PREFS_MISSING_LOCAL_CONTENT_POLICY));
		migrate(new SharedPreferencesImport(r(), PREFS_NAME, KEY_SERVER_HOST,
				PREFS_SERVER_HOST));
		migrate(new SharedPreferencesImport(r(), PREFS_NAME, KEY_SERVER_PORT,
				PREFS_SERVER_PORT));
		migrate(new SharedPreferencesImport(r(), PREFS_NAME, KEY_SERVER_ROOT_PATH,
				PREFS_SERVER_ROOT_PATH));
	}
}
