/*
 * Stand-in for the AMap location SDK 1.x: the listener LocationManagerProxy hands its fixes to.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);

	void onLocationChanged(Location location);

	void onStatusChanged(String provider, int status, Bundle extras);

	void onProviderEnabled(String provider);

	void onProviderDisabled(String provider);
}
