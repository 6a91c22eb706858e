/*
 * Stand-in for FrontiaSocialShareContent of the Baidu Frontia SDK (com.baidu.frontia.api): what a share
 * carries.
 */
package com.baidu.frontia.api;

public class FrontiaSocialShareContent {
	public void setTitle(String title) {
	}

	public void setContent(String content) {
	}

	public void setLinkUrl(String linkUrl) {
	}
}
