/*
 * Handles incoming share intents exactly as the parent activity does.
 */
package com.rensavel.vip.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity {
	@Override
	protected boolean handleIntent() {

		return super.handleIntent();
	}
}
