/*
 * Stand-in for the AMap navigation SDK: the drawing of a route on an AMap. There is no renderer,
 * so it only keeps the route and whether it was added.
 */
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {

	private final AMap map;
	private AMapNaviPath path;
	private boolean added;

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		added = path != null;
	}
}
