package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected. Its callers (AudioCacheService, Radio56617's background
 * task) pass no Context and no class of the app keeps one, so the app's Application is taken from
 * ActivityThread.currentApplication(), read by reflection (a framework method outside the public
 * SDK): it is set before any component of the app is created. Without it, nothing counts as
 * connected.
 */
public final class ConnectivityChecker {
  private ConnectivityChecker() {
  }

  public static boolean isConnected() {
    final Context context = appContext();
    if (context == null) {
      return false;
    }
    final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
    return info != null && info.isConnected();
  }

  /** The app's Application, or null when the framework gives none. AudioCacheMap uses it too. */
  static Context appContext() {
    try {
      return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (Exception e) {
      return null;
    }
  }
}
