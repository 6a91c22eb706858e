/*
 * Stand-in for MKGeneralListener of the Baidu map SDK (com.baidu.mapapi): told of the map engine's
 * network and key-permission errors. The stand-in engine contacts nothing, so it reports none.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
