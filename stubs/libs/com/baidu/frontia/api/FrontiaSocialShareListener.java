/*
 * Stand-in for FrontiaSocialShareListener of the Baidu Frontia SDK (com.baidu.frontia.api): told once
 * how a share ended.
 */
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {
	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
