/*
 * Stand-in for the AMap location SDK 1.x: a fix from Android's LocationManager with the province,
 * city and district Android's Geocoder gave for it ("" when it gave none).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final AMapLocException exception;
	private final String province;
	private final String city;
	private final String district;

	/** Only real fixes are made into AMapLocations, so the error code is 0. */
	AMapLocation(Location location, String provider, String province,
			String city, String district) {
		super(location);
		setProvider(provider);
		this.exception = new AMapLocException(0);
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
