/*
 * Holds the six strings of a WeChat Pay prepay order, filled from a JSON reply by getPayModel,
 * which copies each key through its setter into a new instance.
 */
package com.rensavel.vip.model;

import org.json.JSONObject;

/**
 * 微信支付的预支付单 (the user_chongzhi answer for paytype 2). packageValue is the key "package".
 */
public class WXPayModel {

	private String partnerid;
	private String prepayid;
	private String noncestr;
	/**
	 * Kept as text because optString turns a numeric JSON value into its decimal digits, so a
	 * number or a string timestamp both fit here.
	 */
	private String timestamp;
	/**
	 * Named packageValue because package is a reserved word in Java and cannot be a field name.
	 */
	private String packageValue;
	private String sign;

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Returns null when jsonObj is null. Each missing key becomes an empty string.
	 */
	public static WXPayModel getPayModel(JSONObject jsonObj) {
		// Stays null unless the guard below passes, so callers must check the result before
		// reading any field.
		WXPayModel sm = null;
		if(jsonObj != null) {
			sm = new WXPayModel();
			sm.setPartnerid(jsonObj.optString("partnerid"));
			sm.setPrepayid(jsonObj.optString("prepayid"));
			sm.setNoncestr(jsonObj.optString("noncestr"));
			sm.setTimestamp(jsonObj.optString("timestamp"));
			sm.setPackageValue(jsonObj.optString("package"));
			sm.setSign(jsonObj.optString("sign"));
		}
		return sm;
	}

}
