// Stand-in for Crashlytics: log and logException hand on to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority)), tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
