// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.log;

import android.util.Log;

/**
 * Logging wrapper: debug messages only while debug is on, errors always.
 */
public final class AppLog {

    private static volatile boolean debug;

    private AppLog() {
    }

    public static void setDebug(boolean debug) {
        AppLog.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
