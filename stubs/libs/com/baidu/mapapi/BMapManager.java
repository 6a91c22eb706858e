/*
 * Stand-in for BMapManager of the Baidu map SDK (com.baidu.mapapi), the map engine that an app creates
 * and inits before it shows a MapView. No map engine runs and no key is checked here: init succeeds
 * without calling the listener, and the object is only handed on to MapView.regMapViewListener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
