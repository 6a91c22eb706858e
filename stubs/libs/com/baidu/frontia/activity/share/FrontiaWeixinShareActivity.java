/*
 * Stand-in for FrontiaWeixinShareActivity of the Baidu Frontia SDK (com.baidu.frontia.activity.share),
 * the activity WeChat returns to after a share. No WeChat is here, so no share result ever arrives:
 * handleIntent() finds none and says so.
 */
package com.baidu.frontia.activity.share;

import android.app.Activity;

public class FrontiaWeixinShareActivity extends Activity {

	protected boolean handleIntent() {
		return false;
	}
}
