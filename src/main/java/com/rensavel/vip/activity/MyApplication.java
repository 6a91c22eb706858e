package com.rensavel.vip.activity;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.dao.CateInfo;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.dao.DaoMaster;
import com.rensavel.vip.dao.DaoSession;
import com.rensavel.vip.frontia.BaiDuLocalSDK;
import com.rensavel.vip.util.Tools;

/**
 * The application: sets up what every screen uses before the first one starts.
 */
public class MyApplication extends Application {
	private static final String DB_NAME = "vip-db";
	private DaoSession daoSession;

	/** The Baidu map engine, created by initEngineManager before the first map is shown */
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		StaticValues.screenW = dm.widthPixels;
		StaticValues.screenH = dm.heightPixels;

		// the maps are filled from the server only after a fresh download (Template), so the
		// stored lists are loaded here
		DaoSession session = getDaoSession(this);
		for (CityInfo ci : session.getCityInfoDao().loadAll()) {
			StaticValues.cityMap.put(ci.getCid(), ci);
		}
		for (CateInfo ci : session.getCateInfoDao().loadAll()) {
			StaticValues.cateMap.put(ci.getCid(), ci);
		}

		BaiDuLocalSDK.start(this);
	}

	/** The database session of the application, opened on first use */
	public static DaoSession getDaoSession(Context context) {
		MyApplication app = (MyApplication) context.getApplicationContext();
		if (app.daoSession == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, DB_NAME, null);
			app.daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return app.daoSession;
	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(new MKGeneralListener() {
			@Override
			public void onGetNetworkState(int iError) {
				Tools.log("BMapManager network state:" + iError);
			}

			@Override
			public void onGetPermissionState(int iError) {
				Tools.log("BMapManager permission state:" + iError);
			}
		})) {
			Tools.log("BMapManager init failed");
		}
	}
}
