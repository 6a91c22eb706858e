/*
 * Builds request data from parallel key and value arrays, matched by index, so both must be
 * non-null and equally long. getParameterString joins them into a query-style string,
 * getEncryptString encrypts such a string with MCrypt and Base64-encodes it, and getSign chains
 * the two. getRequestParams puts the same pairs into a RequestParams instead.
 */
package com.rensavel.vip.urltools;

import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.rensavel.vip.security.MCrypt;
import com.rensavel.vip.util.Tools;

public class ParameterTools {
	public static String getParameterString(String[] keys, String[] params) {
		String result = null;
		StringBuffer paramS = new StringBuffer();
		// Null or mismatched arrays yield null rather than a partial string.
		if (keys == null || params == null || keys.length != params.length) {
			return result;
		}

		// Values are appended as given, with no URL encoding; e.g. keys {"a","b"} and values
		// {"1","2"} give "a=1&b=2" here, and "&tmp=000000000000" is added below.
		for (int i = 0; i < params.length; i++) {
			Tools.log("----key:" + keys[i] + "  value:" + params[i]);
			if (i == 0) {
				appendParameter(paramS, keys[i], params[i]);
			} else {
				paramS.append("&");
				appendParameter(paramS, keys[i], params[i]);
			}

		}
		Tools.log("----result:" + paramS.toString());

		// Empty arrays leave the buffer empty, so the result stays null and no tmp pair is added.
		if (!TextUtils.isEmpty(paramS.toString())) {
			paramS.append("&");
			appendParameter(paramS, "tmp", "000000000000");
			result = paramS.toString();
		}

		return result;
	}

	public static String getEncryptString(String param) {
		String result = null;
		if (TextUtils.isEmpty(param)) {
			return result;
		}
		MCrypt mc = new MCrypt();
		String param_jiami = "";
		try {
			// If encryption throws, the exception is only printed and Base64 encoding still runs.
			param_jiami = MCrypt.bytesToHex(mc.encrypt(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Base64.DEFAULT wraps long output into lines and ends it with a line break.
		result = Base64.encodeToString(param_jiami.getBytes(), Base64.DEFAULT);
		return result;
	}

	public static String getSign(String[] keys, String[] params) {
		String result = null;
		String paramString = getParameterString(keys, params);
		result = getEncryptString(paramString);
		// getEncryptString returns null for a null or empty input, so a null from
		// getParameterString also gives a null sign.
		if (TextUtils.isEmpty(result)) {
			result = null;
		}
		return result;
	}

	public static void appendParameter(StringBuffer stringBuffer, String key,
			String value) {
		stringBuffer.append(key);
		stringBuffer.append("=");
		stringBuffer.append(value);
	}

	public static RequestParams getRequestParams(String[] keys, String[] params) {
		RequestParams result = new RequestParams();
		// On bad arrays the returned params are empty, without the platform entry.
		if (keys == null || params == null || keys.length != params.length) {
			return result;
		}
		for (int i = 0; i < params.length; i++) {
			result.put(keys[i], params[i]);
			Tools.log("---param key:" + keys[i] + "  value:" + params[i]);
		}
		result.put("platform", "android");
		return result;
	}
}
