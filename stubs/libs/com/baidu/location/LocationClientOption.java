/*
 * Stand-in for LocationClientOption of the Baidu location SDK (com.baidu.location): how a LocationClient
 * reports. Only the scan span tells here; GPS and the coordinate type are the device's business.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between reports; below 1000 one report is made per start or request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
