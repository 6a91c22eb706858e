package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.rensavel.vip.R;
import com.rensavel.vip.template.Template;

/**
 * A shop's place on the map: the map centred on the shop with one marker. Extras: xy_x is the
 * latitude and xy_y the longitude (the detail screens put them that way round).
 */
public class B5_ShopLocationActivity extends BaseActivity {
	MapView mMapView = null;
	MapController mMapController;
	ItemizedOverlay<OverlayItem> mOverlay = null;
	GeoPoint shopPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map engine has to exist before the layout inflates the MapView.
		MyApplication app = (MyApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.initEngineManager(getApplicationContext());
		}
		Template.initMe(this, R.layout.map_shop_activity, this.getClass());
		Template.setActivityAnimIn(this);

		double latitude = 0, longitude = 0;
		String xy_x = getIntent().getStringExtra("xy_x");
		String xy_y = getIntent().getStringExtra("xy_y");
		if (!TextUtils.isEmpty(xy_x))
			latitude = Double.parseDouble(xy_x);
		if (!TextUtils.isEmpty(xy_y))
			longitude = Double.parseDouble(xy_y);
		shopPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(false);
		mMapController = mMapView.getController();
		mMapController.setCenter(shopPoint);
		mMapController.setZoom(16);
		mOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.other_marker), mMapView);
		mOverlay.addItem(new OverlayItem(shopPoint, "", ""));
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		ImageView locationButton = (ImageView) findViewById(R.id.locationButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Brings the shop back to the centre after the map was moved.
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMapController.animateTo(shopPoint);
			}
		});
		findViewById(R.id.refreshButton).setVisibility(View.GONE);
		findViewById(R.id.listButton).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		if (mMapView != null)
			mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMapView != null)
			mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null)
			mMapView.destroy();
		super.onDestroy();
	}
}
