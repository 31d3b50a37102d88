/*
 * Keeps a list of weakly held views and makes exactly one of them visible at a time, hiding the
 * rest with GONE.
 */
package com.welvedex.ac.view;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 此类用于控制多个view的显示与切换，某一个view显示时，其它view隐藏
 */
public class ViewSwitcher {
    /**
     * Weak references let views be garbage collected without being removed here; entries whose
     * view was collected are skipped.
     */
    private LinkedList<WeakReference<View>> mViews;

    public ViewSwitcher() {
        mViews = new LinkedList<WeakReference<View>>();
    }

    /**
     * Null arguments are skipped, and adding the same view twice keeps two entries.
     */
    public void addView(View... views) {
        for (View view : views) {
            if (view != null) {
                mViews.add(new WeakReference<View>(view));
            }
        }
    }

    /**
     * 显示指定的view，其它的view隐藏
     */
    public void show(View view) {
        for (WeakReference<View> viewRef : mViews) {
            if (viewRef.get() != null) {
                // Matching is by identity, so passing a view that is not in the list hides all of
                // them.
                viewRef.get().setVisibility(viewRef.get() == view ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void removeView(View view) {
        if (view != null) {
            for (WeakReference<View> viewRef : mViews) {
                if (viewRef.get() != null && viewRef.get() == view) {
                    // Clears the reference instead of removing the entry, so the list keeps its
                    // length and later show calls skip it.
                    viewRef.clear();
                }
            }
        }
    }

    public void setSwitchAnim(Animation anim) {

    }
}
