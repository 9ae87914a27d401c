// Stand-in for the SafeDK ad SDK's logger, which is not served: writes each message to logcat
// at debug level.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
