/*
 * Loads the picture named by the "path" extra, shrunk by PictureUtil and turned upright by its
 * stored rotation, and lets the user turn it in 90 degree steps. On save it crops the centre
 * square, scales it to 200 by 200, writes it as JPEG to the cache and uploads it. On a successful
 * reply the new avatar address goes into the cached MineInfoModel and the activity finishes with
 * RESULT_OK. bitmap holds the single current picture: each turn replaces it, and save takes
 * whatever it holds at that moment. One progress dialog spans both the background write and the
 * upload.
 */
package com.rensavel.vip.clipimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.activity.BaseActivity;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.PictureUtil;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crops the picture of extra "path" to a square avatar (with turning), uploads it and puts the
 * new avatar into the cached member summary, so that Mine shows it.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private static final int AVATAR_SIZE = 200;

	ImageView gl_modify_avatar_image;
	Bitmap bitmap;
	MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.gl_modify_avatar, getClass());

		gl_modify_avatar_image = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		// A missing extra or an unreadable file leaves bitmap null, which ends the screen with a
		// toast before any rotation is tried.
		bitmap = path == null ? null : PictureUtil.getSmallBitmap(path);
		if (bitmap == null) {
			Tools.toastStr(this, "图片没找到");
			finish();
			return;
		}
		// Applies the rotation stored for the file at path, so a sideways photo is shown upright
		// before the user turns it.
		bitmap = Tools.rotateBitmapByDegree(bitmap, Tools.getBitmapDegree(path));
		gl_modify_avatar_image.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_cancel:
			finish();
			break;
		case R.id.gl_modify_avatar_rotate_left:
			// A left turn is done as a 270 degree turn to the right.
			bitmap = Tools.rotateBitmapByDegree(bitmap, 270);
			gl_modify_avatar_image.setImageBitmap(bitmap);
			break;
		case R.id.gl_modify_avatar_rotate_right:
			bitmap = Tools.rotateBitmapByDegree(bitmap, 90);
			gl_modify_avatar_image.setImageBitmap(bitmap);
			break;
		case R.id.gl_modify_avatar_save:
			save();
			break;
		default:
			break;
		}
	}

	/** Crops the centre square and writes it in the background, then uploads it. */
	void save() {
		dialog = new MyProgressDialog(this);
		dialog.show();
		// Captured before the background work starts, so a turn made while saving does not change
		// the picture being written.
		final Bitmap source = bitmap;
		final File file = new File(getCacheDir(), "avatar.jpg");
		GLRequestExecutor.doAsync(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// Example: a 600 by 400 picture gives side 400 and is cropped from x 100, y 0,
					// then scaled to 200 by 200.
					int side = Math.min(source.getWidth(), source.getHeight());
					Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
							(source.getHeight() - side) / 2, side, side);
					Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
					FileOutputStream out = new FileOutputStream(file);
					// Written at quality 90; ok stays false if any step throws, so the UI thread
					// then shows the save failure toast.
					ok = avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean saved = ok;
				// Back on the UI thread, either the upload starts with the dialog still showing,
				// or the dialog is dismissed and the failure is shown.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (saved) {
							upload(file);
						} else {
							dialog.dismiss();
							Tools.toastStr(CropImageActivity.this, "图片保存失败");
						}
					}
				});
			}
		});
	}

	void upload(File file) {
		// The sign is computed over the session alone, while the request also carries act and the
		// file.
		String signStr = ParameterTools.getSign(new String[] { "session" },
				new String[] { Tools.getSession(this) });
		RequestParams params = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_upavatar", Tools.getSession(this) });
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mHttpc.post("http://card.cardapp.example/app_user.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), CropImageActivity.this);
					}
					// The cached summary is updated only when the status shows no error; ifError
					// deals with the error case.
					if (!ExceptionToastTools.ifError(sm, CropImageActivity.this)) {
						MineInfoModel mim = MineInfoModel.getMineInfoCache(CropImageActivity.this);
						// Only the avatar field of the cached summary changes. A reply without
						// "data" throws JSONException, which is caught and leaves the screen open,
						// and the finally block still dismisses the dialog.
						mim.setAvatar(jObj.getJSONObject("data").optString("avatar"));
						MineInfoModel.saveJson(CropImageActivity.this, mim);
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Tools.toastStr(CropImageActivity.this, getString(R.string.exception_connect_faile));
			}
		});
	}
}
