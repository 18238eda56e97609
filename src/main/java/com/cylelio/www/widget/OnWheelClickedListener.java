package com.cylelio.www.widget;

/**
 * Wheel item click listener interface
 */
public interface OnWheelClickedListener {
    // 回调接口
    /**
     * Callback method to be invoked when an item in the wheel view is clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
