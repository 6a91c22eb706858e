package com.rensavel.vip.frontia;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.rensavel.vip.util.Tools;

/**
 * Keeps the device position in the stored values "latitude" and "longitude" (Baidu bd09ll), which
 * the shop lists and the map read.
 */
public class BaiDuLocalSDK {
	private static LocationClient mLocationClient = null;

	/** Starts the updates, writing through the given context */
	public static void start(final Context context) {
		stop();
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				Tools.setValue(context, "latitude", String.valueOf(location.getLatitude()));
				Tools.setValue(context, "longitude", String.valueOf(location.getLongitude()));
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/** Stops the updates; safe to call at any time and more than once */
	public static void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
}
