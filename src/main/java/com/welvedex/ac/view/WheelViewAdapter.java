package com.welvedex.ac.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Data source for a wheel. Indexes passed to getItem are expected to run from 0 to getItemsCount()
 * - 1. AgeWheelAdapter's text lookup throws outside that range. An empty adapter reports a count
 * of 0.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays an item located within the adapter's set at
     * the position specified with an optional convert view.
     *
     * @param index       The item's position within the dataset
     * @param convertView An optional convert view to reuse
     * @param parent      An parent view
     * @return reused or newly inflated View
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel view with an optional convert view
     *
     * @param convertView An optional convert view to reuse
     * @param parent      An parent view
     * @return reused or newly inflated View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
