/*
 * Stand-in for the AMap location SDK 1.x: the error state carried by an AMapLocation.
 */
package com.amap.api.location;

public class AMapLocException {

	private final int errorCode;

	AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	/** 0 for a good fix. */
	public int getErrorCode() {
		return errorCode;
	}
}
