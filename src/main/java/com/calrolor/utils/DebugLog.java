/*
 * Writes debug, warning and error messages to the Android log under a tag prefixed with
 * "ReactNative ". Long messages are cut into 4000-character pieces by recursion, so a
 * 9000-character message becomes log lines of 4000, 4000 and 1000 characters.
 */
package com.calrolor.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugLog {
    /**
     * Defaults to false, so logDebug, logWarn and logError write only once this is set to true.
     */
    private static boolean enabled;

    // messages longer than 4000 chars are split into several log lines
    static public void logDebug(String tag, String message) {
        if (!enabled) return;

        if (message.length() > 4000) {
            Log.d("ReactNative " + tag, message.substring(0, 4000));
            logDebug(tag, message.substring(4000));
        } else {
            Log.d("ReactNative " + tag, message);
        }
    }

    static public void logWarn(String tag, String message) {
        if (!enabled) return;

        if (message.length() > 4000) {
            Log.w("ReactNative " + tag, message.substring(0, 4000));
            logWarn(tag, message.substring(4000));
        } else {
            Log.w("ReactNative " + tag, message);
        }
    }

    static public void logError(String tag, String message) {
        if (!enabled) return;

        if (message.length() > 4000) {
            Log.e("ReactNative " + tag, message.substring(0, 4000));
            logError(tag, message.substring(4000));
        } else {
            Log.e("ReactNative " + tag, message);
        }
    }

    /**
     * Prints even while logging is disabled. The part of the stack trace past 4000 characters goes
     * through logError, so it appears only when logging is enabled.
     */
    static public void logException(String tag, Throwable error) {
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();
        if (stackTrace.length() > 4000) {
            Log.e("ReactNative " + tag, stackTrace.substring(0, 4000));
            logError(tag, stackTrace.substring(4000));
        } else {
            Log.e("ReactNative " + tag, stackTrace);
        }
    }
}
