package com.rensavel.vip.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * 优惠信息的一行. subtype 1 is a text line, 2 a content/specification/price row, 3 a
 * bullet line.
 */
public class YouhuiTableModel {

	private String content;
	private String price;
	private String specification;
	private String subtype;

	public YouhuiTableModel(String content, String price, String specification, String subtype) {
		this.content = content;
		this.price = price;
		this.specification = specification;
		this.subtype = subtype;
	}

	public String getContent() {
		return content;
	}

	public String getPrice() {
		return price;
	}

	public String getSpecification() {
		return specification;
	}

	public String getSubtype() {
		return subtype;
	}

	/**
	 * Returns null when jsonObj is null. Missing keys become empty strings through optString.
	 */
	public static YouhuiTableModel getYouhuiTableModelFromJson(JSONObject jsonObj, Context context) {
		YouhuiTableModel sm = null;
		if (jsonObj != null) {
			sm = new YouhuiTableModel(jsonObj.optString("content"), jsonObj.optString("price"),
					jsonObj.optString("specification"), jsonObj.optString("subtype"));
		}
		return sm;
	}

}
