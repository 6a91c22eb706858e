package com.rensavel.vip.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.rensavel.vip.R;
import com.rensavel.vip.security.MCrypt;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shared helpers. The key/value store lives in ACache, the same store StatusModel writes the
 * session into, so getSession, getValue(ctx, "session") and StatusModel see one entry.
 */
public class Tools {
	private static final String TAG = "vip";

	/** Member level icons: usertype "1" uses v0..v7, any other usertype n0..n7 */
	private static final int[] LEVEL_V = { R.drawable.v0, R.drawable.v1, R.drawable.v2, R.drawable.v3,
			R.drawable.v4, R.drawable.v5, R.drawable.v6, R.drawable.v7 };
	private static final int[] LEVEL_N = { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3,
			R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7 };

	// ------------------------------- key/value store -------------------------------

	/** The stored text, or "" when the key is missing */
	public static String getValue(Context context, String key) {
		String s = ACache.get(context).getAsString(key);
		return s == null ? "" : s;
	}

	public static void setValue(Context context, String key, String value) {
		ACache.get(context).put(key, value);
	}

	public static void setValue(Context context, String key, JSONObject value) {
		ACache.get(context).put(key, value);
	}

	/** The stored JSON object, or null when the key is missing or does not hold JSON */
	public static JSONObject getJsonObj(Context context, String key) {
		return ACache.get(context).getAsJSONObject(key);
	}

	public static void removeValue(Context context, String key) {
		ACache.get(context).remove(key);
	}

	/** The session of the last server reply or login; "" when there is none */
	public static String getSession(Context context) {
		return getValue(context, "session");
	}

	/** Logged in means a card number and a session are stored (both are removed by logout) */
	public static boolean ifLogin(Context context) {
		String account = getValue(context, "account");
		String session = getSession(context);
		return !TextUtils.isEmpty(account) && !"null".equals(account)
				&& !TextUtils.isEmpty(session) && !"null".equals(session);
	}

	// ------------------------------- text -------------------------------

	public static void toastStr(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static void log(String str) {
		Log.d(TAG, str);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes */
	public static String MD5(String str) {
		try {
			return MCrypt.bytesToHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/** A mainland mobile number: 11 digits starting with 13..19 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** The server's time in Unix seconds as "yyyy-MM-dd HH:mm"; other text is shown as it is */
	public static String getDateStr(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		if (!time.matches("\\d+")) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000L));
	}

	/** A distance in metres as "850m" or "1.2km"; other text is shown as it is */
	public static String getDistance(String distance) {
		if (TextUtils.isEmpty(distance)) {
			return "";
		}
		double m;
		try {
			m = Double.parseDouble(distance);
		} catch (NumberFormatException e) {
			return distance;
		}
		if (m < 1000) {
			return (int) m + "m";
		}
		return String.format("%.1fkm", m / 1000);
	}

	public static long getSecond(long ms) {
		return ms / 1000;
	}

	// ------------------------------- device -------------------------------

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean NetIsLive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Calls the number (the callers ask the user first) */
	public static void call(String number, Context context) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static void colseKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void openKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	// ------------------------------- sound -------------------------------

	/**
	 * Plays a local file or a URL. When it ends or fails, the row's animation stops and its icon
	 * goes back to voice3.
	 */
	public static void playSound(MediaPlayer mediaPlayer, String path, final AnimationDrawable ad,
			final ImageView iv) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ad.stop();
					iv.setImageResource(R.drawable.voice3);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					ad.stop();
					iv.setImageResource(R.drawable.voice3);
					return true;
				}
			});
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			log("playSound:" + e);
		}
	}

	public static void stopPlaySound(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	/**
	 * Downloads a voice clip into the cache the players look in:
	 * <ext>/snlianvip/voice/MD5(path after the host).amr. True on success.
	 */
	public static boolean downloadFileMethod(String url) {
		int start = url.indexOf('/', url.indexOf("//") + 2);
		String relative = start < 0 ? url : url.substring(start);
		File dir = new File(Environment.getExternalStorageDirectory() + "/snlianvip/voice/");
		File file = new File(dir, MD5(relative) + ".amr");
		try {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			// a partial file would be taken for the cached clip
			file.delete();
			log("downloadFileMethod:" + e);
			return false;
		}
	}

	// ------------------------------- pictures -------------------------------

	/** Saves the bitmap as dir/name.jpg; the path, or null when it could not be saved */
	public static String saveImage(Context context, File dir, String name, Bitmap bitmap) {
		try {
			dir.mkdirs();
			File file = new File(dir, name + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			toastStr(context, "图片已保存");
			return file.getAbsolutePath();
		} catch (Exception e) {
			toastStr(context, "图片保存失败");
			return null;
		}
	}

	/** Enters a saved picture into the media store so the gallery shows it */
	public static void addImageToGallery(Context context, String path, String title) {
		if (path == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, path);
		try {
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			log("addImageToGallery:" + e);
		}
	}

	/** The rotation the picture's EXIF orientation asks for: 0, 90, 180 or 270 */
	public static int getBitmapDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/** The level icon of a member; a level outside 0..7 is taken as the nearest one */
	public static int getLevelResourceID(String usertype, String level) {
		int i = 0;
		try {
			i = Integer.parseInt(level);
		} catch (NumberFormatException e) {
			i = 0;
		}
		i = Math.max(0, Math.min(7, i));
		return "1".equals(usertype) ? LEVEL_V[i] : LEVEL_N[i];
	}

	/**
	 * The badge of a post icon name: jing, hot, top, zd, images, new, preferential. An unknown
	 * name gives an empty 1x1 picture, so callers can always draw it.
	 */
	public static Drawable getLeftDrawableFromStr(Context context, String name) {
		int id = 0;
		if ("jing".equals(name)) {
			id = R.drawable.ic_jing;
		} else if ("hot".equals(name)) {
			id = R.drawable.ic_hot;
		} else if ("top".equals(name)) {
			id = R.drawable.ic_top;
		} else if ("zd".equals(name)) {
			id = R.drawable.ic_zd;
		} else if ("images".equals(name)) {
			id = R.drawable.ic_images;
		} else if ("new".equals(name)) {
			id = R.drawable.ic_com_new;
		} else if ("preferential".equals(name)) {
			id = R.drawable.ic_preferential;
		}
		if (id == 0) {
			return new BitmapDrawable(context.getResources(),
					Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		}
		return context.getResources().getDrawable(id);
	}

	/**
	 * The named badges side by side with a 7dp gap, each centred vertically, as one drawable (as
	 * the adapters' own getDrawable).
	 */
	public static Drawable getDrawable(Context context, Resources resources, List<String> names) {
		int gap = (int) (7.0f * context.getResources().getDisplayMetrics().density);
		int width = (names.size() - 1) * gap;
		int height = 0;
		BitmapDrawable[] icons = new BitmapDrawable[names.size()];
		for (int i = 0; i < names.size(); i++) {
			icons[i] = (BitmapDrawable) getLeftDrawableFromStr(context, names.get(i));
			width += icons[i].getIntrinsicWidth();
			height = Math.max(height, icons[i].getIntrinsicHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int left = 0;
		for (BitmapDrawable icon : icons) {
			canvas.drawBitmap(icon.getBitmap(), left, (height - icon.getIntrinsicHeight()) / 2, null);
			left += icon.getIntrinsicWidth() + gap;
		}
		return new BitmapDrawable(resources, bitmap);
	}
}
