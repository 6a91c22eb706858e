/*
 * Holds one message entry as nine strings, filled from a JSON object by getMessageInfoFromJson,
 * which copies each key into the field of the same name. The accessors store and return values
 * unchanged, with no validation.
 */
package com.rensavel.vip.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MessageModel {

	/**
	 * No field is initialised, so each stays null until it is set; only models built by the JSON
	 * factory are sure to have non-null values.
	 */
	private String id;
    
	private String msgcontent;
	private String msgtype;
	/**
	 * isreply is kept as text, not a boolean, so callers must compare against the exact string
	 * read from JSON.
	 */
	private String isreply;
	private String recontent;
	private String datetime;
	
	private String comname;
	private String companyname;
	private String logourl;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}
	
	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getIsreply() {
		return isreply;
	}

	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}

	public String getRecontent() {
		return recontent;
	}

	public void setRecontent(String recontent) {
		this.recontent = recontent;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getComname() {
		return comname;
	}

	public void setComname(String comname) {
		this.comname = comname;
	}
	
	public String getCompanyname() {
		return companyname;
	}


	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}


	public String getLogourl() {
		return logourl;
	}


	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}
	
	
	
	/**
	 * Null input gives null. Otherwise each key is read with optString, so a missing key becomes
	 * an empty string rather than null or an exception, and none of these calls raises the
	 * declared JSONException.
	 */
	public static MessageModel getMessageInfoFromJson(JSONObject jsonObj, Context context) throws JSONException {
		MessageModel sm = null;
		if(jsonObj != null) {
			sm = new MessageModel();
			
			sm.setId(jsonObj.optString("id"));
			sm.setMsgcontent(jsonObj.optString("msgcontent"));
			sm.setDatetime(jsonObj.optString("datetime"));
			sm.setMsgtype(jsonObj.optString("msgtype"));
			sm.setIsreply(jsonObj.optString("isreply"));
			sm.setRecontent(jsonObj.optString("recontent"));
			sm.setComname(jsonObj.optString("comname"));
			sm.setCompanyname(jsonObj.optString("companyname"));
			sm.setLogourl(jsonObj.optString("logourl"));
			
		}
		return sm;
	}
	
	
}
