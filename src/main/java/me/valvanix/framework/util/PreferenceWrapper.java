/*
 * Wraps one private preferences file behind static getters and setters, so callers need no Context
 * after start. Reads go straight to the stored values. Writes wait in one editor shared by all
 * callers and reach both storage and get only when commit runs. Calling any method before
 * initialize throws a NullPointerException on the still-null static fields.
 */
package me.valvanix.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to one SharedPreferences file. put, remove and clear go into one shared editor;
 * commit writes them. initialize must run first (BaseApplication.onCreate does it).
 */
public class PreferenceWrapper {

    private static final String PREF_NAME = "preference_wrapper";

    private static SharedPreferences sPrefs;

    private static SharedPreferences.Editor sEditor;

    /**
     * A second call replaces the editor and drops any writes not yet committed.
     */
    public static void initialize(Context context) {
        sPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sEditor = sPrefs.edit();
    }

    // Only one reference-typed get, so get(key, null) resolves to it.
    public static String get(String key, String def) {
        return sPrefs.getString(key, def);
    }

    public static boolean get(String key, boolean def) {
        return sPrefs.getBoolean(key, def);
    }

    public static long get(String key, long def) {
        return sPrefs.getLong(key, def);
    }

    public static void put(String key, String value) {
        sEditor.putString(key, value);
    }

    public static void put(String key, boolean value) {
        sEditor.putBoolean(key, value);
    }

    public static void put(String key, long value) {
        sEditor.putLong(key, value);
    }

    public static void remove(String key) {
        sEditor.remove(key);
    }

    public static void clear() {
        sEditor.clear();
    }

    public static boolean commit() {
        return sEditor.commit();
    }
}
