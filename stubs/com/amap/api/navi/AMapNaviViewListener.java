/*
 * Stand-in for the AMap navigation SDK: the buttons of the navigation view. The stand-in view has
 * no buttons, so nothing calls it.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {

	void onLockMap(boolean isLock);

	void onNaviCancel();

	void onNaviMapMode(int mode);

	void onNaviSetting();

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();
}
