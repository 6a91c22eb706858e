package com.rensavel.vip.sms;

/**
 * 收件箱里的一条短信
 */
public class SmsInfo {
	// 短信内容
	public String smsBody;
	// 发件号码
	public String smsAddress;
}
