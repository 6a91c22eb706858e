package com.rensavel.vip.util;

/**
 * Text helpers for request values.
 */
public class StringUtils {

	/**
	 * Turns URLEncoder output into RFC 3986 percent-encoding: "+" becomes "%20", "*" becomes
	 * "%2A" and "%7E" goes back to "~". Empty text stays empty.
	 */
	public static String replaceSymbol(String str) {
		return str.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
