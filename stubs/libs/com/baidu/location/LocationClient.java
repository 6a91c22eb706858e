/*
 * Stand-in for LocationClient of the Baidu location SDK (com.baidu.location). The device's position is
 * read from the system properties baidu.location.latitude and baidu.location.longitude (degrees), at
 * each report, as a device reads its receiver. While both are unset the device has no fix and, as on
 * a device, nothing is reported (the callers take a missing fix as "no position yet"). Reports come on
 * the main thread: one soon after start() and after each requestLocation(), and then every scan span
 * (when it is 1000 ms or more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			report();
			mHandler.postDelayed(this, mOption.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted)
			return;
		mStarted = true;
		mHandler.post(mOption.scanSpan >= 1000 ? mScan : mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mReport);
	}

	/** Asks for one report; gives 0, or 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted)
			return 1;
		mHandler.post(mReport);
		return 0;
	}

	private void report() {
		String latitude = System.getProperty("baidu.location.latitude");
		String longitude = System.getProperty("baidu.location.longitude");
		if (latitude == null || longitude == null)
			return;
		BDLocation location = new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
			listener.onReceiveLocation(location);
	}
}
