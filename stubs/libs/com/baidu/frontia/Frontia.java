/*
 * Stand-in for Frontia of the Baidu Frontia SDK (com.baidu.frontia): hands out the one social-share
 * object. No Frontia service is reached.
 */
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static final FrontiaSocialShare SOCIAL_SHARE = new FrontiaSocialShare();

	public static FrontiaSocialShare getSocialShare() {
		return SOCIAL_SHARE;
	}
}
