/*
 * Stand-in for the AMap maps SDK: the map's control settings (kept, nothing is drawn).
 */
package com.amap.api.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
