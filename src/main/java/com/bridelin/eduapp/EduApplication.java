/*
 * Sets up the application process: onCreate stores the application context in a static field,
 * prepares two preference entries, then passes c.a.a.a_2.d an anonymous c.a.a.a_2.c_2 whose a()
 * and b() return the same two objects on every call. The static context has to be set before other
 * code calls getContext.
 */
package com.bridelin.eduapp;

import android.app.Application;
import android.content.Context;

import c.a.a.d.a.b_2;
import c.a.a.d.a.c_2;

import com.bridelin.eduapp.config.Constants;
import com.bridelin.eduapp.config.NetworkUtil;
import com.bridelin.eduapp.preferences.PreferencesStore;

import java.util.UUID;

public class EduApplication extends Application {

	/**
	 * Null until onCreate runs; NetworkUtil.setOnline and UserAccount.getUsersDir both read it
	 * through getContext.
	 */
	private static Context context;
	private static final String TAG = "EduApplication";

	public static Context getContext() {
		return EduApplication.context;
	}

	private void initPreferences() {
		final PreferencesStore store = NetworkUtil.getPreferences(getApplicationContext());
		// keep the stored missingLocalContentPolicy, falling back to the default policy
		store.k(PreferencesStore.KEY_MISSING_LOCAL_CONTENT_POLICY,
				store.n(PreferencesStore.KEY_MISSING_LOCAL_CONTENT_POLICY,
						Constants.missingContentPolicy.getValue()));

		// Generate install ID
		if(!store.b(PreferencesStore.KEY_INSTALL_ID)) {
			// Runs only when store.b returns false for KEY_INSTALL_ID, and each such run stores a
			// fresh random UUID string.
			store.l(PreferencesStore.KEY_INSTALL_ID, UUID.randomUUID().toString());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EduApplication.context = getApplicationContext();
		initPreferences();

		c.a.a.a_2.d(
			new c.a.a.a_2.c_2() {
				// Both objects are created once per anonymous instance, so repeated a() and b()
				// calls hand out the same pair.
				private final c_2 treeAdapter = new b_2();
				private final c.a.a.d.b.c_2 fileAdapter = new c.a.a.d.b.a_2();

				@Override
				public c.a.a.d.b.c_2 a() {
					return fileAdapter;
				}

				@Override
				public c_2 b() {
					return treeAdapter;
				}
			});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
