/*
 * Stand-in for FrontiaSocialShare of the Baidu Frontia SDK (com.baidu.frontia.api), the share panel.
 * No share platform (Weibo, QQ, WeChat) can be reached here, so none is offered: show(...) shares
 * nothing and reports at once to the listener that the share was cancelled, as when the panel is
 * closed without a choice.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.view.View;

public class FrontiaSocialShare {

	public enum FrontiaTheme {
		LIGHT
	}

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void setClientName(String mediaType, String clientName) {
	}

	public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
			FrontiaSocialShareListener listener) {
		listener.onCancel();
	}
}
