/*
 * Stand-in for MapView of the Baidu map SDK (com.baidu.mapapi.map). It draws no map (no map renderer
 * is here): it is a plain View that a layout can hold, keeping a centre, a zoom level and its
 * overlays. Its spans follow from its size and zoom as on a 256-pixel-tile map (no projection); as no
 * map loads or moves on screen, the registered MKMapViewListener is never called.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(0, 0);
	float mZoom = 12;
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Micro-degrees that one pixel spans at the present zoom. */
	double e6PerPixel() {
		return 360e6 / (256 * Math.pow(2, mZoom));
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getLatitudeSpan() {
		return (int) (getHeight() * e6PerPixel());
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() * e6PerPixel());
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public void refresh() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}
}
