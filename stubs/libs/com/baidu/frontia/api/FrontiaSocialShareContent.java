/*
 * Stand-in for FrontiaSocialShareContent of the Baidu Frontia SDK (com.baidu.frontia.api): what a share
 * carries.
 */
package com.baidu.frontia.api;

public class FrontiaSocialShareContent {
	private String mTitle;
	private String mContent;
	private String mLinkUrl;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}
}
