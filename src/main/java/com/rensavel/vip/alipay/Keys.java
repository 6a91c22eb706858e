package com.rensavel.vip.alipay;

/*
*
* 这里放置各种配置数据
*
*/
public final class Keys {

	// 合作商户ID。
	public static final String DEFAULT_PARTNER = "";

	// 支付宝账户登录名。
	public static final String DEFAULT_SELLER = "";

	// 商户私钥。
	public static final String PRIVATE = "";

	// 支付宝公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

}
