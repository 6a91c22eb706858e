/*
 * Stand-in for MyLocationOverlay of the Baidu map SDK (com.baidu.mapapi.map): the layer marking the
 * device's position, set by setData.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
