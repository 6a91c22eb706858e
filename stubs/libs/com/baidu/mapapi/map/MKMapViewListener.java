/*
 * Stand-in for MKMapViewListener of the Baidu map SDK (com.baidu.mapapi.map): the map's load, move and
 * tap events. The stand-in MapView draws no map, so it never calls them.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onClickMapPoi(MapPoi mapPoi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();

	void onMapMoveFinish();
}
