/*
 * Stand-in for MapController of the Baidu map SDK (com.baidu.mapapi.map): sets the centre of its MapView;
 * animations end at once, and as no map is shown, scrolling and zooming change nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public void scrollBy(int x, int y) {
	}

	public void setZoom(float zoom) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setCompassMargin(int x, int y) {
	}
}
