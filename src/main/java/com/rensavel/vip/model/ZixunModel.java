/*
 * Holds one consultation entry as eight strings with getters and setters; getZixunInfoFromJson
 * builds it from a JSON object by copying each key through its setter. Nothing is parsed or
 * checked here: numbers, types and the voice content are stored exactly as text and are read by
 * whoever uses the model.
 */
package com.rensavel.vip.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家咨询. msgtype "1" is a voice message whose msgcontent is "<fileurl>:<seconds>".
 */
public class ZixunModel {

	private String nickname;
	private String avatar;
	/**
	 * Stored as received text; a caller decides what each value means, for example by comparing it
	 * with a string such as "1".
	 */
	private String usertype;
	/**
	 * Not converted to a number here, so a non-numeric level passes through unchanged.
	 */
	private String level;
	private String datetime;
	private String msgtype;
	/**
	 * For a voice message this stays the whole "<fileurl>:<seconds>" string; splitting it at the
	 * colon is left to the reader.
	 */
	private String msgcontent;
	private String recontent;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public String getRecontent() {
		return recontent;
	}

	public void setRecontent(String recontent) {
		this.recontent = recontent;
	}

	/**
	 * Returns null when jsonObj is null. Each missing key becomes an empty string.
	 */
	public static ZixunModel getZixunInfoFromJson(JSONObject jsonObj, Context context) throws JSONException {
		ZixunModel sm = null;
		if(jsonObj != null) {
			sm = new ZixunModel();
			sm.setNickname(jsonObj.optString("nickname"));
			sm.setAvatar(jsonObj.optString("avatar"));
			sm.setUsertype(jsonObj.optString("usertype"));
			sm.setLevel(jsonObj.optString("level"));
			sm.setDatetime(jsonObj.optString("datetime"));
			// Text rather than a number, so it must be compared with equals against "1" and not
			// with ==.
			sm.setMsgtype(jsonObj.optString("msgtype"));
			sm.setMsgcontent(jsonObj.optString("msgcontent"));
			sm.setRecontent(jsonObj.optString("recontent"));
		}
		return sm;
	}

}
