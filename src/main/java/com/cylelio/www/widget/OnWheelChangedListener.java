package com.cylelio.www.widget;

/**
 * onChanged is invoked each time the wheel's current item changes, with the previous and new
 * values.
 */
public interface OnWheelChangedListener {
	// 回调接口
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
