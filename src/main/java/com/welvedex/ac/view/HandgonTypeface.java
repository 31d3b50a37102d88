/*
 * Lazily loads one font from the application's assets and hands the same Typeface to every caller.
 */
package com.welvedex.ac.view;

import android.graphics.Typeface;

import me.valvanix.framework.BaseApplication;

public class HandgonTypeface {
    private static Typeface mTypeface;

    public static Typeface getTypeface() {
        // Locking on the class stops two threads from both loading the font. If loading fails, the
        // field stays null, null is returned and the next call tries again.
        synchronized (HandgonTypeface.class) {
            if (mTypeface == null) {
                try {
                    mTypeface = Typeface.createFromAsset(BaseApplication
                            .getInstance().getAssets(), "Handgotn.ttf");
                } catch (Exception e) {

                }
            }
        }
        return mTypeface;
    }
}
