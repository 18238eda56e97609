/*
 * Stand-in for the AMap maps SDK: where the map's own position comes from. AMap activates it when
 * its position layer is switched on and deactivates it when that layer goes.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
