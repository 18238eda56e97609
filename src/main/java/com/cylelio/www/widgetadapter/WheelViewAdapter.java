package com.cylelio.www.widgetadapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. getItem and getEmptyItem receive a cachedView that can be reused
 * instead of building a new one. Registered observers hear of data changes.
 */
public interface WheelViewAdapter {

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered
     * with this adapter via registerDataSetObserver.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Returns the number of the items owned by the adapter.
     */
    int getItemsCount();

    /**
     * Return a view corresponding to the data at the specified position.
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Return a view corresponding to the empty item of Wheel.
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
}
