/*
 * Stand-in for ACache of ASimpleCache (org.afinal.simplecache): a key/value cache that keeps each
 * value as a UTF-8 file in the app's cache directory (<cacheDir>/ACache, one file per key), so the
 * values outlive the process. A JSONObject is kept as its text. getAsString and getAsJSONObject give
 * null for a key that was never put or was removed; getAsJSONObject also for text that is no JSON object.
 */
package org.afinal.simplecache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ACache {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		ACache cache = INSTANCES.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			INSTANCES.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public synchronized void put(String key, String value) {
		mDir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(file(key));
			try {
				out.write(value.getBytes(UTF8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	public synchronized String getAsString(String key) {
		File file = file(key);
		if (!file.exists())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0)
						break;
					n += r;
				}
				return new String(data, 0, n, UTF8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject getAsJSONObject(String key) {
		String text = getAsString(key);
		if (text == null)
			return null;
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		return new File(mDir, String.valueOf(key.hashCode()));
	}
}
