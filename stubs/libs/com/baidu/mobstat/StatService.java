/*
 * Stand-in for StatService of the Baidu mobile statistics SDK (com.baidu.mobstat): page visits are
 * reported to no statistics host, so both calls do nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
