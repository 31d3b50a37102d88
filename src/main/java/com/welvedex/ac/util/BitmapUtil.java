/*
 * Scales a bitmap to a given width for callers that recycle the result.
 */
package com.welvedex.ac.util;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * Returns a new bitmap of the given width, the height kept in proportion; null for a null
	 * source. The source is never returned itself, because callers recycle the result.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int width) {
		if (src == null)
			return null;
		// Keeps the aspect ratio: a 400x300 source scaled to width 200 gets height 150. The height
		// is at least 1, because a zero height cannot be created.
		int height = Math.max(1, Math.round((float) src.getHeight() * width / src.getWidth()));
		Bitmap result = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap can hand back the source itself when the size is unchanged.
		if (result == src) {
			result = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888,
					false);
		}
		return result;
	}
}
