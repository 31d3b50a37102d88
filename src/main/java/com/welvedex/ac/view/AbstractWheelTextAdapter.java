/*
 * Turns a wheel's index into a row view. getItem reuses the given view or inflates the row layout,
 * then fills its text view with the subclass's text and the chosen typeface. getEmptyItem gives a
 * blank row of the same layout. Data-set observers are kept in a DataSetObservable.
 */
package com.welvedex.ac.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose rows are inflated from a layout and show one text each. Subclasses give the
 * count and the text of every row.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final LayoutInflater mInflater;
    private final int mItemResource;
    private int mItemTextResource;
    private Typeface mTypeface;
    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * @param itemResource     layout of one row
     * @param itemTextResource id of the TextView in that layout; 0 when the root is the TextView
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        mInflater = LayoutInflater.from(context);
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    public void setItemTextResource(int id) {
        mItemTextResource = id;
    }

    /**
     * A null typeface keeps the row's own font.
     */
    public void setItemTextTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside the items gives no view, so callers must allow for null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed view is taken to come from the same row layout and is rebound, not inflated
        // again.
        if (convertView == null) {
            convertView = mInflater.inflate(mItemResource, parent, false);
        }
        TextView text = getTextView(convertView);
        if (text != null) {
            text.setText(getItemText(index));
            // With a null typeface, a reused row keeps whatever typeface it already had.
            if (mTypeface != null) {
                text.setTypeface(mTypeface);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mItemResource, parent, false);
        }
        TextView text = getTextView(convertView);
        if (text != null) {
            // Same layout as a real row, only blank, so it can stand in for one, for example when
            // measuring.
            text.setText("");
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    private TextView getTextView(View view) {
        // With an id of 0 the row's root must itself be the TextView; otherwise no text is set.
        if (mItemTextResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        // The id is looked up at each bind, so setItemTextResource affects only rows bound after
        // the call.
        return (TextView) view.findViewById(mItemTextResource);
    }
}
