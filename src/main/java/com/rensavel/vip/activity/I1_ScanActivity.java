/*
 * Reads barcodes and QR codes from the camera preview with ZBar, crops each frame to the on-screen
 * finder box and decodes it on an AsyncTask. surfaceCreated opens the camera, surfaceChanged
 * starts the preview with the frame callback and a repeating autofocus, and each frame is decoded
 * only when no decode is running and isOk is set. A decoded text yields a pay code, which is
 * posted to the server. The reply either opens the consume screen with the merchant's details or
 * asks the user to set a payment password. isOk is cleared after a read and set again by the
 * dialog and failure paths, which pauses scanning in between.
 */
package com.rensavel.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.FinderView;
import com.rensavel.vip.view.MyProgressDialog;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: I1_ScanActivity
 * @Description: 扫一扫
 */
public class I1_ScanActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, ISimpleDialogListener, IFavoriteCharacterDialogListener,
		ISimpleDialogCancelListener {
	/**
	 * Filled from the server's "user_consumer" object and forwarded as extras; paycode instead
	 * comes from the scanned text.
	 */
	String companyname, ispaypsw, money, SecurityCode, paycode, yidou,
			yidou_diqian, yidou_bili, yidou_Ladder;
	ImageView iv_back, iv_search, iv_location;
	private SurfaceView surface_view;
	TextView top_title;
	private FinderView finder_view;
	static {
		// The native library is loaded once, when the class loads, before any ImageScanner is
		// created.
		System.loadLibrary("iconv");
	}

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private ImageScanner scanner;
	private Handler autoFocusHandler;// 循环对焦用
	private AsyncDecode asyncDecode;

	/**
	 * isOk gates scanning. It is cleared once a code has been read and set again when any dialog
	 * is answered or cancelled, or when the request fails or its answer cannot be read.
	 */
	boolean isOk = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.i1_scan_activity, getClass());
		init();
		// Only registers the surface callback and builds the scanner; the camera itself is opened
		// later in surfaceCreated.
		initCamera();
	}

	@Override
	protected void onDestroy() {
		// surfaceDestroyed may already have released the camera; the null check in releaseCamera
		// makes a second call harmless.
		releaseCamera();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		// 事件处理
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		// 文字处理
		top_title.setText(getString(R.string.i1_topbar_title_text));
		// 图片处理
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

	}

	/**
	 * Any message sent to this handler re-runs initCamera, which builds a fresh scanner and decode
	 * task and adds the surface callback again.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initCamera();
			super.handleMessage(msg);
		}
	};

	void initCamera() {
		surface_view = (SurfaceView) findViewById(R.id.surface_view);
		finder_view = (FinderView) findViewById(R.id.finder_view);
		mHolder = surface_view.getHolder();
		// Push-buffer surfaces are what the legacy Camera preview needs on older Android versions.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);
		// 句柄及参数设置
		scanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third row and column, trading thoroughness for
		// speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		autoFocusHandler = new Handler();
		// A new, unexecuted task reports isStopped true, so the first preview frame is allowed to
		// start a decode.
		asyncDecode = new AsyncDecode();

		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		rl = (RelativeLayout) findViewById(R.id.rl_parent);
		// Keeps the finder overlay drawn above the camera preview.
		preview.bringChildToFront(rl);

		window = (ImageView) findViewById(R.id.iv_window);
		// Android Api中的ViewTreeObserver监听器可以用来监听整个View树的变化，当整个树的布局发生变化时，或View树中一些View的可见性发生变化时，会收到通知。
		calculateWidthAndHeight();
	}

	FrameLayout preview;
	RelativeLayout rl;

	boolean hasMeasured = false;
	ImageView line_window, window;

	// 通过ViewTreeObserver在绘制前测量预览区域，并按扫描区域设置扫描框大小
	public void calculateWidthAndHeight() {
		ViewTreeObserver vto = preview.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// hasMeasured makes the sizing run once; the listener stays attached and returns
				// true each time so drawing goes on.
				if (!hasMeasured) {

					int h = preview.getMeasuredHeight();
					int w = preview.getMeasuredWidth();
					hasMeasured = true;

					double d = (h > w ? w : h) / 2.0;
					Tools.log("----------h:" + h + "   w:" + w);
					// The scan-window image is sized to the finder rectangle for the measured
					// preview, and the overlay is shown only after that.
					Rect r = finder_view.getScanImageRect(w, h);
					ViewGroup.LayoutParams ps = window.getLayoutParams();
					ps.width = r.width();
					ps.height = r.height();
					window.setLayoutParams(ps);
					rl.setVisibility(View.VISIBLE);

				}
				return true;
			}
		});
	}

	/**
	 * 跳转消费
	 */
	void goToConsume() {
		// The signature covers the stored account number, the scanned pay code and the session,
		// while the request sends the signature, the action and the session.
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"paycode", "session" }, new String[] {
				Tools.getValue(this, "account"), paycode, Tools.getSession(this) });

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_consumer",
				Tools.getSession(I1_ScanActivity.this) });

		requestGetConsume("https://pay.example", "/app_user.php", rp);
	}

	public void requestGetConsume(String urlHead, String urlBody, RequestParams rp) {
		// The progress dialog can be cancelled by the user, but it is dismissed in both the
		// success and failure paths.
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody detail  :" + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					// Starts as an empty model, so getError_code can be called even when the reply
					// has no "status"; "0".equals also tolerates a null code.
					StatusModel sm = new StatusModel();
					if (jObj.has("status")) {
						JSONObject jo = jObj.getJSONObject("status");
						sm = StatusModel.getStatusFromJson(jo,
								I1_ScanActivity.this);
					}
					if ("0".equals(sm.getError_code())) {
						// getJSONObject throws when "data" is absent; the catch below then sets
						// isOk again so scanning resumes.
						JSONObject jsonObj = jObj.getJSONObject("data");
						if (jsonObj.has("user_consumer")) {
							JSONObject consumer = jsonObj.getJSONObject("user_consumer");
							companyname = consumer.optString("companyname");
							money = consumer.optString("money");
							ispaypsw = consumer.optString("ispaypsw");
							SecurityCode = consumer.optString("SecurityCode");
							yidou = consumer.optString("yidou");
							yidou_diqian = consumer.optString("yidou_diqian");
							yidou_bili = consumer.optString("yidou_bili");
							yidou_Ladder = consumer.optString("yidou_Ladder");

							// Only "1" goes on to the consume screen; any other value, including
							// an empty one, shows the set-password prompt.
							if ("1".equals(ispaypsw)) {
								Intent intent = new Intent();
								intent.putExtra("name", companyname);
								intent.putExtra("paycode", paycode);
								intent.putExtra("money", money);
								intent.putExtra("SecurityCode", SecurityCode);
								intent.putExtra("yidou", yidou);
								intent.putExtra("yidou_diqian", yidou_diqian);
								intent.putExtra("yidou_bili", yidou_bili);
								intent.putExtra("yidou_Ladder", yidou_Ladder);
								intent.setClass(I1_ScanActivity.this, F1_ConsumeActivity.class);
								startActivity(intent);
								// Finishing here keeps Back from returning to a scanner that has
								// stopped.
								finish();
							} else {
								setPayPsw();
							}
						}

					} else {
						SimpleDialogFragment
								.createBuilder(I1_ScanActivity.this, getSupportFragmentManager())
								.setMessage(sm.getError_desc())
								.setPositiveButtonText(R.string.button_ok)
								.setTag(
										"custom-tag")
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isOk=true;
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Tools.toastStr(I1_ScanActivity.this,
								getString(R.string.exception_connect_faile));
				isOk=true;
			}

		});
	}

	/**
	 * Request code 44 is what onPositiveButtonClicked uses to open the set-password screen.
	 */
	void setPayPsw() {
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setTitle("提示")
				.setMessage("您还没有设置支付密码")
				.setPositiveButtonText(R.string.button_ok_setpay)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(44)
				.setTag(
						"custom-tag")
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The frame callback is detached before release, so no frame is delivered to a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Maps a symbol type to a label used only in log lines; any type not listed gives "".
	 */
	public String GetResultByCode(int CodeType) {
		String mResult = "";
		switch (CodeType) {
		case Symbol.ISBN10:
			mResult = "图书ISBN号";
			break;
		case Symbol.ISBN13:
			mResult = "图书ISBN号";
			break;
		case 38:
			mResult = "条形码";
			break;
		case Symbol.QRCODE:
			mResult = "二维码";
			break;
		case Symbol.CODE128:
			mResult = "二维码";
			break;
		}
		return mResult;
	}

	// 循环自动对焦
	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			// Autofocus goes on only while isOk is true. Only autoFocusCallback reposts this
			// runnable, so once the check fails the chain stops.
			if (mCamera != null && autoFocusCallback != null && isOk) {
				mCamera.autoFocus(autoFocusCallback);
			}
		}
	};
	// 预览帧回调
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// 预览frame转换给decode线程
			if (asyncDecode.isStopped() && isOk) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				// "Y800" is 8-bit greyscale, so ZBar reads only the luminance bytes at the start
				// of each preview buffer.
				Image source = new Image(size.width, size.height, "Y800");

				// The display is rotated 90 degrees from the sensor, so the finder rectangle is
				// computed with the frame's height and width swapped. Its top and height then map
				// to the frame's x and width in setCrop.
				Rect scanImageRect = finder_view.getScanImageRect(size.height,
						size.width);
				source.setCrop(scanImageRect.top, scanImageRect.left,
						scanImageRect.height(), scanImageRect.width());
				source.setData(data);

				// An AsyncTask can execute only once, so each frame gets a new instance.
				asyncDecode = new AsyncDecode();
				asyncDecode.execute(source);
			}
		}
	};
	int num = 0;
	// 自动对焦回调
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Refocuses about one second after each focus attempt ends, whether or not it
			// succeeded.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * 句柄解码AsyncTask
	 */
	private class AsyncDecode extends AsyncTask<Image, Void, Void> {

		/**
		 * Starts true so a fresh task counts as idle; doInBackground clears it and onPostExecute
		 * sets it again.
		 */
		private boolean stopped = true;
		/**
		 * Stays "" unless an accepted symbol type is read; onPostExecute treats "" as no result.
		 */
		String data="";
		@Override
		protected Void doInBackground(Image... params) {
			stopped = false;
			Image barcode = params[0];
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				for (Symbol mSym : syms) {
					Tools.log("------decode:"
							+ GetResultByCode(mSym.getType()) + "\n" + mSym.getData());
					// When several accepted symbols are found in one frame, each one vibrates, and
					// the last one sets data and paycode.
					if (mSym.getType() == Symbol.CODE128
							|| mSym.getType() == Symbol.QRCODE
							|| mSym.getType() == 38
							|| mSym.getType() == Symbol.ISBN10
							|| mSym.getType() == Symbol.ISBN13
							|| mSym.getType() == Symbol.DATABAR
							|| mSym.getType() == 35
							|| mSym.getType() == Symbol.I25
							) {
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(400);
						Tools.log(GetResultByCode(mSym.getType()) + "\n" + mSym.getData());
						data = mSym.getData();
						// paycode is the text after the last '/': "a/b/123" gives "123", and text
						// with no slash (lastIndexOf is -1) gives the whole string.
						if (data.lastIndexOf("/") < data.length()) {
							paycode = data.substring(data.lastIndexOf("/") + 1);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Marks the task idle on the UI thread, but clearing isOk below still blocks further
			// decodes while a result is handled.
			stopped = true;
			if (!TextUtils.isEmpty(data)) {
				// Pauses scanning and autofocus until a dialog is answered or the request fails.
				isOk=false;
				if (TextUtils.isEmpty(paycode)) {
					SimpleDialogFragment
							.createBuilder(I1_ScanActivity.this, getSupportFragmentManager())
							.setMessage("消费码不存在")
							.setPositiveButtonText(R.string.button_ok)
							.setTag(
									"custom-tag")
							.show();
				} else {
					goToConsume();
				}
			}

		}

		public boolean isStopped() {
			return stopped;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null && mHolder.getSurface() != null) {
			try {
				// stopPreview can throw if no preview is running yet, so that error is ignored.
				mCamera.stopPreview();
			} catch (Exception e) {
			}
			try {
				// Rotates the preview for portrait display, which the crop mapping in
				// previewCallback relies on.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.setPreviewCallback(previewCallback);
				mCamera.startPreview();
				// Starts the autofocus loop, which autoFocusCallback keeps going through
				// doAutoFocus.
				mCamera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				Log.d("DBG", "Error starting camera preview: " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// On failure mCamera stays null, and surfaceChanged then skips starting the preview.
			mCamera = Camera.open();
		} catch (Exception e) {
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onCancelled(int requestCode) {
		isOk=true;
		super.onCancelled(requestCode);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		isOk=true;
		// Request code 44 comes from setPayPsw, and 42 does nothing beyond resuming scanning.
		switch (requestCode) {
		case 42:

			break;
		case 44:
			Template.goToActivity(this, E6_SetPayPswActivity1.class);
			break;
		}
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		isOk=true;
		super.onNegativeButtonClicked(requestCode);
	}

	@Override
	public void onListItemSelected(String value, int number) {
		super.onListItemSelected(value, number);
	}
}
