/*
 * Stand-in for BaseResp of the WeChat SDK (com.tencent.mm.sdk.modelbase): WeChat's answer to a request,
 * its error code (0 = done) and its kind (5 = a payment). Without WeChat none is ever made.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
