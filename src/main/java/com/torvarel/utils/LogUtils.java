package com.torvarel.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Thin wrappers that join varargs with single spaces. For example, d(TAG, "id", 5) logs "id 5".
 */
public class LogUtils {

    /**
     * Process-wide flag, off by default. Until setDebugging(true) is called, output depends only
     * on Log.isLoggable.
     */
    private static boolean Debugging = false;

    //When set to true, all log messages are printed regardless of the tag's loggable level.
    public static void setDebugging(boolean mDebugging) {
        Debugging = mDebugging;
    }

    /**
     * The non-short-circuit | always calls isLoggable. Tags must stay within 23 characters,
     * because isLoggable throws for longer tags before API 24.
     */
    public static void e(String tag, Object... msg) {
        // Only log ERROR if tag is loggable or if Debugging is true
        if (Debugging | Log.isLoggable(tag, Log.ERROR))
            Log.e(tag, TextUtils.join(" ", msg));
    }

    public static void e(String tag, Throwable tr, Object... msg) {
        // Only log ERROR if tag is loggable or if Debugging is true
        if (Debugging | Log.isLoggable(tag, Log.ERROR))
            Log.e(tag, TextUtils.join(" ", msg), tr);
    }

    public static void w(String tag, Object... msg) {
        // Only log WARN if tag is loggable or if Debugging is true
        if (Debugging | Log.isLoggable(tag, Log.WARN))
            Log.d(tag, TextUtils.join(" ", msg));
    }

    public static void w(String tag, Throwable tr, Object... msg) {
        // Only log WARN if tag is loggable or if Debugging is true
        if (Debugging | Log.isLoggable(tag, Log.WARN))
            Log.d(tag, TextUtils.join(" ", msg), tr);
    }

    public static void d(String tag, Object... msg) {
        // Only log DEBUG if tag is loggable or if Debugging is true
        if (Debugging | Log.isLoggable(tag, Log.DEBUG))
            Log.d(tag, TextUtils.join(" ", msg));
    }

    public static void d(String tag, Throwable tr, Object... msg) {
        // Only log DEBUG if tag is loggable or if Debugging is true
        if (Debugging | Log.isLoggable(tag, Log.DEBUG))
            Log.d(tag, TextUtils.join(" ", msg), tr);
    }
}
