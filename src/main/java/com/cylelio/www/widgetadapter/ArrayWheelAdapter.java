/*
 * Supplies a wheel widget with one single-line, centred TextView per array element. It reuses the
 * cached view when that is a TextView and otherwise builds one with a fixed style.
 */
package com.cylelio.www.widgetadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: one centred text row per item.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /** The array never changes, so observers have nothing to hear. */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An out-of-range index yields null rather than an exception, so the caller must cope with
        // a missing row.
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView tv = cachedView instanceof TextView ? (TextView) cachedView : newTextView();
        T item = items[index];
        // CharSequence items are set as they are, so any styling survives. Other objects go
        // through String.valueOf, which turns a null element into the text "null".
        tv.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
        return tv;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // No filler view is supplied for empty positions.
        return null;
    }

    private TextView newTextView() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(Color.rgb(0x58, 0x58, 0x58));
        // This is 10dp of vertical padding in pixels, for example 30px at density 3.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setLines(1);
        return tv;
    }
}
