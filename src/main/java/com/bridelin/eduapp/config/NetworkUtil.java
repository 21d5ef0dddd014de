/*
 * Keeps a process-wide online flag and broadcasts ACTION_ONLINE_STATUS_CHANGED with an
 * EXTRA_IS_ONLINE boolean whenever the flag actually changes. It also reports the active network
 * type, falling back to Constants.TYPE_NOT_CONNECTED when there is none, and creates
 * PreferencesStore instances.
 */
package com.bridelin.eduapp.config;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridelin.eduapp.EduApplication;
import com.bridelin.eduapp.preferences.PreferencesStore;

public class NetworkUtil {
  /**
   * Starts false, so a first setOnline(false) sends nothing.
   */
  private static boolean online;

  private static final String TAG = "Util";
  public final static String ACTION_ONLINE_STATUS_CHANGED = "com.bridelin.ONLINE_STATUS_CHANGED";
  public final static String EXTRA_IS_ONLINE = "isOnline";

  /**
   * Returns a new store on every call.
   */
  public static PreferencesStore getPreferences(Context context) {
    return new PreferencesStore(context);
  }

  public static int getActiveNetworkType(Context networkContext) {
    ConnectivityManager connectivityManager = (ConnectivityManager) networkContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    if (info != null) {
      return info.getType();
    }
    return Constants.TYPE_NOT_CONNECTED;
  }

  public static boolean isOnline() {
    return online;
  }

  // broadcasts a change of the online status
  public static void setOnline(boolean online) {
    // Compared before overwriting, so setOnline(true) twice sends one broadcast, not two; sending
    // needs EduApplication's context to be set already.
    boolean diff = NetworkUtil.online != online;
    NetworkUtil.online = online;
    if (diff) {
      Intent intent = new Intent();
      intent.putExtra(EXTRA_IS_ONLINE, online);
      intent.setAction(ACTION_ONLINE_STATUS_CHANGED);
      EduApplication.getContext().sendBroadcast(intent);
    }
  }

}
