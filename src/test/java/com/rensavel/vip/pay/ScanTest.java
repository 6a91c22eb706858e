/*
 * Drives the scan screen by opening its camera through the surface callbacks, then handing the
 * screen's own preview callback a greyscale frame that contains a QR code. The first test expects
 * a decoded pay URL ending in P101 to start the pay screen with that code, the shop's name and a
 * non-empty security code. The second test swaps in an HTTP client that fails, then answers JSON
 * without a status, then answers non-JSON, and expects the scanner to post again for the same
 * frame after each answer. camera() must run before mCamera is read, because the camera only
 * exists once surfaceCreated has run.
 */
package com.rensavel.vip.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.F1_ConsumeActivity;
import com.rensavel.vip.activity.I1_ScanActivity;
import com.rensavel.vip.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Scanning a shop's code to pay (J30). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Test
	public void aScannedShopCodeLeadsToThePayScreen() throws Exception {
		TestSupport.login("10000001", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		I1_ScanActivity scan = TestSupport.tap(home, R.id.ll_scan, I1_ScanActivity.class);
		Camera camera = camera(scan);

		// the preview callback the screen gives the camera once its surface is ready
		Camera.PreviewCallback preview = (Camera.PreviewCallback) field(scan, "previewCallback");
		// The 640 by 480 size must match the preview size that camera() sets, because frame() lays
		// out the NV21 bytes for exactly those dimensions.
		preview.onPreviewFrame(frame(640, 480, "http://pay.example/pay/P101"), camera);
		// The name and security code are not in the scanned text, which carries only P101, so they
		// must come from the lookup the screen makes after decoding.
		Intent toPay = TestSupport.started(F1_ConsumeActivity.class);
		assertEquals("P101", toPay.getStringExtra("paycode"));
		assertEquals("老边饺子馆", toPay.getStringExtra("name"));
		assertTrue(toPay.getStringExtra("SecurityCode").length() > 0);
	}

	@Test
	public void aFailedOrUnreadableAnswerLetsTheScannerReadAgain() throws Exception {
		I1_ScanActivity scan = Robolectric.buildActivity(I1_ScanActivity.class).setup().get();
		Camera camera = camera(scan);
		Camera.PreviewCallback preview = (Camera.PreviewCallback) field(scan, "previewCallback");
		byte[] code = frame(640, 480, "http://pay.example/pay/P101");
		// A one-element array lets the anonymous client and the lambdas below share and change the
		// count.
		int[] asked = { 0 };
		scan.mHttpc = new AsyncHttpClient() { // the network fails, then answers without a status, then not JSON
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface answer) {
				AsyncHttpResponseHandler handler = (AsyncHttpResponseHandler) answer;
				// Call 1 fails, call 2 answers 200 with a body lacking a status, and every later
				// call answers with "<html>".
				if (++asked[0] == 1) handler.onFailure(0, null, null, new IOException("no network"));
				else handler.onSuccess(200, null, (asked[0] == 2 ? "{\"data\":{}}" : "<html>").getBytes());
				return null;
			}
		};
		// One frame is sent per expected request, so if any answer left the scanner stopped, the
		// next frame would post nothing and the wait for that count would time out.
		for (int i = 1; i <= 4; i++) {
			preview.onPreviewFrame(code, camera);
			int n = i;
			TestSupport.waitFor("read " + n, () -> asked[0] == n);
			// Only after the answer without a status does the screen need its dialog confirmed
			// before it reads again; the network failure and the non-JSON answer resume without a
			// press.
			if (n == 2) {
				TestSupport.press(AlertDialog.BUTTON_POSITIVE);
			}
		}
	}

	/** Opens the screen's camera as its surface would, with 640x480 preview frames. */
	static Camera camera(I1_ScanActivity scan) throws Exception {
		SurfaceView surface = (SurfaceView) scan.findViewById(R.id.surface_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			// Running every registered callback, as a real surface would, is what makes the screen
			// open its camera and store it in mCamera.
			callback.surfaceCreated(surface.getHolder()); // opens the camera
		}
		Camera camera = (Camera) field(scan, "mCamera");
		Camera.Parameters parameters = camera.getParameters();
		// The preview size is fixed so that the screen decodes frames of the same size frame()
		// builds.
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		return camera;
	}

	static Object field(Object of, String name) throws Exception {
		// The field is always looked up on I1_ScanActivity, so this works only for that class's
		// fields and throws NoSuchFieldException for an unknown name.
		Field field = I1_ScanActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** A grey (NV21) camera frame with a QR code of the text in its middle. */
	static byte[] frame(int width, int height, String text) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 is a full luma plane followed by a chroma plane half its size, so 640 by 480 needs
		// 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// All 255 makes the luma plane white; the code is drawn only in the luma plane, which is
		// what a greyscale reader uses.
		Arrays.fill(frame, (byte) 255);
		// The code is centred: for 640 by 480 and a 200 by 200 matrix, left is 220 and top is 140.
		int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// A luma byte sits at row times width plus column, and each dark module
					// becomes 0, which is black.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}
}
