package com.mivorio.dev137436.app222568;

import android.app.Activity;
import android.util.Log;

/**
 * Screens report their stops here. The code shows only that each stop is reported and nothing in
 * the app reads the reports, so a report is a log line naming the stopped screen.
 */
public final class AppLifecycle {
    private static final String TAG = "AppLifecycle";

    private AppLifecycle() {
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "stopped " + activity.getLocalClassName());
    }
}
