/*
 * Stand-in for MapController of the Baidu map SDK (com.baidu.mapapi.map): moves the centre and sets
 * the zoom of its MapView; animations end at once.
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

	/** Moves the centre by x pixels to the east and y pixels to the south. */
	public void scrollBy(int x, int y) {
		double e6PerPixel = mMapView.e6PerPixel();
		mMapView.mCenter = new GeoPoint(mMapView.mCenter.getLatitudeE6() - (int) (y * e6PerPixel),
				mMapView.mCenter.getLongitudeE6() + (int) (x * e6PerPixel));
	}

	public void setZoom(float zoom) {
		mMapView.mZoom = zoom;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setCompassMargin(int x, int y) {
	}
}
