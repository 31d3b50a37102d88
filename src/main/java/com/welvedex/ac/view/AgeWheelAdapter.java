/*
 * Supplies a wheel picker with age strings "5" through "99", shared as the static Names list so
 * other classes can map a wheel index to its text. Each row uses the item_wheel_text layout, with
 * its text view set in the HandgonTypeface font.
 */
package com.welvedex.ac.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvedex.ac.R;

import java.util.ArrayList;

public class AgeWheelAdapter extends AbstractWheelTextAdapter {

    public static final ArrayList<String> Names = new ArrayList<String>();

    static {
        // Index i holds the text of i + 5, giving 95 entries; for example, index 29 is "34".
        for (int i = 5; i < 100; i++) { //值自定义
            Names.add(String.valueOf(i));
        }

    }

    public AgeWheelAdapter(Context context) {
        super(context, R.layout.item_wheel_text, 0);
        setItemTextResource(R.id.item_name);
        setItemTextTypeface(HandgonTypeface.getTypeface());
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return Names.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return Names.get(index);
    }

}
