/*
 * Shows one picture full screen from the "url" extra, turning a bare path into an address on the
 * picture host. onCreate loads it into iv_photo through the shared imageLoader and options. The
 * options menu changes only iv_photo's scale type. The download button loads the picture again
 * through the loader and writes it to a file and the gallery. url is set once in onCreate and read
 * by the click handler, so the saved file comes from the same address that was displayed.
 */
package com.rensavel.vip.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

/**
 * A post picture full screen (extra "url", often a path on the picture host). iv_photo is a
 * PhotoView, which zooms by itself (pinch, double tap); the menu sets how the picture is fitted,
 * and iv_download saves it to the gallery.
 */
public class ImageScanActivity extends BaseActivity implements View.OnClickListener {

	ImageView iv_photo;
	/**
	 * Stays empty when the extra is missing or empty, and that empty address is then used for both
	 * display and download.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.view_image_activity, getClass());
		String urlValue = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(urlValue)) {
			url = urlValue.contains("://") ? urlValue : "http://storage.example" + urlValue;
		}
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		findViewById(R.id.iv_download).setOnClickListener(this);
		imageLoader.displayImage(url, iv_photo, options);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_download) {
			// Asks the loader for the bitmap again instead of reading iv_photo, so the saved copy
			// is the loader's decoded bitmap, not what the view draws.
			imageLoader.loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap b) {
					// The file name is the MD5 of url, so saving the same picture twice reuses one
					// name; the gallery entry gets that same name.
					String fPath = Tools.saveImage(ImageScanActivity.this, M8_TieziFloorDetailActivity.FILE_DOWNLOAD, Tools.MD5(url), b);
					Tools.addImageToGallery(ImageScanActivity.this, fPath, Tools.MD5(url));
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Tools.toastStr(ImageScanActivity.this, "图片保存失败");
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_scale_fit_center:
			iv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return true;
		case R.id.menu_scale_fit_start:
			iv_photo.setScaleType(ImageView.ScaleType.FIT_START);
			return true;
		case R.id.menu_scale_fit_end:
			iv_photo.setScaleType(ImageView.ScaleType.FIT_END);
			return true;
		case R.id.menu_scale_fit_xy:
			iv_photo.setScaleType(ImageView.ScaleType.FIT_XY);
			return true;
		case R.id.menu_scale_scale_center:
			iv_photo.setScaleType(ImageView.ScaleType.CENTER);
			return true;
		case R.id.menu_scale_scale_center_crop:
			iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return true;
		case R.id.menu_scale_scale_center_inside:
			iv_photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			return true;
		}
		// Items other than the seven scale choices go to the base class.
		return super.onOptionsItemSelected(item);
	}
}
