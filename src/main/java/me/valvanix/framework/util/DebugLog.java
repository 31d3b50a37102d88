/*
 * Sends debug, error and info lines to logcat, under either the fixed tag or one the caller gives.
 */
package me.valvanix.framework.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with a default tag. A null message is logged as "null",
 * because Log itself throws on null.
 */
public class DebugLog {

    /**
     * Every one-argument method uses this tag; logi has no tagged overload.
     */
    private static final String TAG = "valvanix";

    public static void logd(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logi(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
