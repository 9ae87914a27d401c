/*
 * Writes tagged log lines at info, warn or error level and drops any below a process-wide
 * threshold. Each line is prefixed with the source file name of the calling code, read from the
 * current stack trace.
 */
package com.unity3d.player;

import android.util.Log;

import java.text.MessageFormat;
import java.util.Arrays;

public class Logger {
    public static final String TAG = "UnityModules";
    /**
     * The default WARN drops info. For example, setLevel(Log.INFO) lets info through because 4 > 4
     * is false.
     */
    private static int LEVEL = Log.WARN;

    public static void setLevel(int level) {
        LEVEL = level;
    }

    private static void log(int level, Object... args) {
        // Index 4 relies on a fixed call depth, so log must be reached only through info, warn or
        // error for the name to be the caller's file.
        String fileFullName = Thread.currentThread().getStackTrace()[4].getFileName();
        String str = MessageFormat.format("[{0}] {1}", fileFullName, Arrays.toString(args));
        Log.println(level, TAG, str);
    }

    public static void info(Object... args) {
        if (LEVEL > Log.INFO) return;
        log(Log.INFO, args);
    }

    public static void warn(Object... args) {
        if (LEVEL > Log.WARN) return;
        log(Log.WARN, args);
    }

    public static void error(Object... args) {
        if (LEVEL > Log.ERROR) return;
        log(Log.ERROR, args);
    }
}
