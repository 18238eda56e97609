/*
 * Stand-in for the AMap maps SDK: the map of a MapView. There is no renderer, so it only keeps
 * its state (camera, position layer); switching the position layer on activates the
 * LocationSource, as the real map does, and MapView.onDestroy deactivates it.
 */
package com.amap.api.maps;

import android.location.Location;

public class AMap {

	public static final int LOCATION_TYPE_LOCATE = 1;

	private final UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private Location myLocation;
	private CameraUpdate camera;

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	void destroy() {
		setMyLocationEnabled(false);
	}
}
