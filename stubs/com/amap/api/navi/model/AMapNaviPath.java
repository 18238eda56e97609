/*
 * Stand-in for the AMap navigation SDK: a planned route. The stand-in plans a straight line, so
 * the path is its two end points and their distance.
 */
package com.amap.api.navi.model;

import android.location.Location;

import java.util.Arrays;
import java.util.List;

public class AMapNaviPath {

	private final List<NaviLatLng> coordList;
	private final int allLength;

	public AMapNaviPath(NaviLatLng start, NaviLatLng end) {
		coordList = Arrays.asList(start, end);
		float[] results = new float[1];
		Location.distanceBetween(start.getLatitude(), start.getLongitude(),
				end.getLatitude(), end.getLongitude(), results);
		allLength = Math.round(results[0]);
	}

	public List<NaviLatLng> getCoordList() {
		return coordList;
	}

	/** Length in metres. */
	public int getAllLength() {
		return allLength;
	}
}
