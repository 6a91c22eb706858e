/*
 * Stand-in for BDLocation of the Baidu location SDK (com.baidu.location): one fix in degrees. The
 * stand-in's fixes carry no accuracy radius and no direction (both 0).
 */
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;

	BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return 0;
	}

	public float getDerect() {
		return 0;
	}
}
