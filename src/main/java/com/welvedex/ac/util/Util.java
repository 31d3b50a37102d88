/*
 * Small stand-alone helpers: a rider's relation to a group, trip time text, shifting map
 * coordinates, share thumbnails, password checks and the app signature's SHA-1 fingerprint. Only
 * getMeAndGroupStatus reads shared state, namely the user held by Me.
 */
package com.welvedex.ac.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.welvedex.ac.R;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.model.WelveDex;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class Util {
	/**
	 * How a rider stands to a group: its owner, a member, a member of another group, or none.
	 */
	public enum RiderAndGroupStatus {
		Belong, BelongOther, Owner, Nothing
	}

	public static RiderAndGroupStatus getMeAndGroupStatus(WelveDex group) {
		return getRiderAndGroupStatus(Me.getInstance().userInfo, group);
	}

	public static RiderAndGroupStatus getRiderAndGroupStatus(User user, WelveDex group) {
		// A user without a uid matches no group.
		if (user == null || group == null || TextUtils.isEmpty(user.uid)) {
			return RiderAndGroupStatus.Nothing;
		}
		// Ownership is checked first, so an owner who is also listed as a member still counts as
		// Owner.
		if (user.uid.equals(group.uid)) {
			return RiderAndGroupStatus.Owner;
		}
		// Membership is found either by gid in the user's own group list or by uid in the group's
		// member list.
		for (WelveDex mine : user.riderGroups) {
			if (mine.gid != null && mine.gid.equals(group.gid)) {
				return RiderAndGroupStatus.Belong;
			}
		}
		if (group.members.contains(user.uid)) {
			return RiderAndGroupStatus.Belong;
		}
		// A user who belongs to any other group gets BelongOther; one with no groups gets Nothing.
		return user.riderGroups.isEmpty() ? RiderAndGroupStatus.Nothing : RiderAndGroupStatus.BelongOther;
	}

	/**
	 * Elapsed milliseconds as "HH:mm:ss"; hours go past 24. A given unit label shows the largest
	 * unit the time has reached: h, min or s, and ms before a whole second (as before a ride).
	 */
	public static String getTripTime(long millis, TextView unit) {
		long seconds = Math.max(0, millis) / 1000;
		if (unit != null) {
			// 3,725,000 ms is 3725 s, giving unit h and "01:02:05". 59,999 ms gives s and
			// "00:00:59". 500 ms gives ms and "00:00:00". Negative times count as zero.
			unit.setText(seconds >= 3600 ? R.string.h : seconds >= 60 ? R.string.m
					: seconds > 0 ? R.string.s : R.string.ms);
		}
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Elapsed milliseconds as "HH:mm".
	 */
	public static String getTripTimeShort(long millis) {
		// Seconds are dropped, not rounded: 5,459,000 ms is 90 minutes, shown as "01:30".
		long minutes = Math.max(0, millis) / 60000;
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * Shifts a WGS-84 position to the GCJ-02 system that the maps use inside China.
	 */
	public static LatLng transformFromWGSToGCJ(LatLng wgs) {
		double lat = wgs.latitude, lon = wgs.longitude;
		// Positions outside this latitude and longitude box are returned unchanged.
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return wgs;
		}
		final double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lon - 105, y = lat - 35;
		double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20 * Math.sin(6 * Math.PI * x) + 20 * Math.sin(2 * Math.PI * x)) * 2 / 3
				+ (20 * Math.sin(Math.PI * y) + 40 * Math.sin(Math.PI * y / 3)) * 2 / 3
				+ (160 * Math.sin(Math.PI * y / 12) + 320 * Math.sin(Math.PI * y / 30)) * 2 / 3;
		double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20 * Math.sin(6 * Math.PI * x) + 20 * Math.sin(2 * Math.PI * x)) * 2 / 3
				+ (20 * Math.sin(Math.PI * x) + 40 * Math.sin(Math.PI * x / 3)) * 2 / 3
				+ (150 * Math.sin(Math.PI * x / 12) + 300 * Math.sin(Math.PI * x / 30)) * 2 / 3;
		// Turns the two offsets into degrees with factors that depend on the latitude; the
		// longitude factor also divides by its cosine.
		double radLat = lat / 180 * Math.PI;
		double m = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		dLat = dLat * 180 / ((a * (1 - ee)) / (m * Math.sqrt(m)) * Math.PI);
		dLon = dLon * 180 / (a / Math.sqrt(m) * Math.cos(radLat) * Math.PI);
		return new LatLng(lat + dLat, lon + dLon);
	}

	/**
	 * JPEG bytes of the bitmap, shrunk to a thumbnail that share services take (under 32 KB).
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// The thumbnail is 120 px wide with the height in proportion, so 1080x1920 gives 120x213.
		// The height is at least 1 px for very wide images.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, Math.max(1, 120 * bmp.getHeight() / bmp.getWidth()), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * 6 to 20 characters, no spaces.
	 */
	public static boolean validatePassword(String password) {
		// The whole string has to match, so "abc 123" with its space fails, a 21-character string
		// fails, and null fails.
		return password != null && password.matches("\\S{6,20}");
	}

	@SuppressWarnings("deprecation")
	public static byte[] getSignatureByte(Context context) {
		try {
			// Reads the first signing certificate of this app's own package; any failure gives
			// null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * SHA-1 as upper-case hex pairs joined by ':'.
	 */
	public static String getSha1(byte[] data) {
		if (data == null) {
			return "";
		}
		try {
			StringBuilder result = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				// Each digest byte becomes two hex digits, so the 20-byte digest gives 59
				// characters.
				result.append(result.length() > 0 ? ":" : "").append(String.format(Locale.US, "%02X", b));
			}
			return result.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
