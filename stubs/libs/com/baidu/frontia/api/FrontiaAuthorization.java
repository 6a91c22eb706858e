/*
 * Stand-in for FrontiaAuthorization of the Baidu Frontia SDK (com.baidu.frontia.api): only its
 * MediaType, the share platforms whose names key the client ids.
 */
package com.baidu.frontia.api;

public class FrontiaAuthorization {
	public enum MediaType {
		SINAWEIBO, QZONE, QQFRIEND, WEIXIN
	}
}
