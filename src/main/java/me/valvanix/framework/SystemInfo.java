/*
 * Holds screen size, density, platform level and app version as public fields that one init call
 * fills after construction. Until init runs they stay 0 or null.
 */
package me.valvanix.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import me.valvanix.framework.util.DebugLog;

/**
 * Device and app facts read once at start (BaseApplication.onCreate).
 */
public class SystemInfo {

    private final Context mContext;

    public int screenWidth;

    public int screenHeight;

    public float density;

    public int sdkVersion;

    public String versionName;

    public int versionCode;

    public SystemInfo(Context context) {
        mContext = context;
    }

    /**
     * Display metrics and the platform level are read first, so they are set even when the package
     * lookup below fails. On that failure versionName stays null, versionCode stays 0, and only a
     * log line is written.
     */
    public void init() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        sdkVersion = Build.VERSION.SDK_INT;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.loge("SystemInfo " + e);
        }
    }
}
