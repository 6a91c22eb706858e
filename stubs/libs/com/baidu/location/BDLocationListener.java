/*
 * Stand-in for BDLocationListener of the Baidu location SDK (com.baidu.location): receives the fixes
 * that a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
