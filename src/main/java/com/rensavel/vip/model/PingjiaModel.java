/*
 * Carries one shop review as strings and builds itself from a JSON object. grade, usertype and
 * level stay text for the screen to read.
 */
package com.rensavel.vip.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家评价. grade is the star rating (0-5), usertype and level pick the level icon.
 */
public class PingjiaModel {

	private String nickname;
	private String avatar;
	private String usertype;
	private String level;
	/**
	 * Kept as text; a reader that turns it into a star count must parse it.
	 */
	private String grade;
	private String content;
	/**
	 * datetime is stored as received, with no format applied.
	 */
	private String datetime;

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

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	/**
	 * Returns null when jsonObj is null. Each missing key becomes an empty string.
	 */
	public static PingjiaModel getPingjiaInfoFromJson(JSONObject jsonObj, Context context) throws JSONException {
		// Stays null unless jsonObj exists, so a caller must check the result.
		PingjiaModel sm = null;
		if(jsonObj != null) {
			sm = new PingjiaModel();
			sm.setNickname(jsonObj.optString("nickname"));
			sm.setAvatar(jsonObj.optString("avatar"));
			sm.setUsertype(jsonObj.optString("usertype"));
			sm.setLevel(jsonObj.optString("level"));
			// optString turns a non-string value into its text: a numeric grade 4 becomes "4".
			sm.setGrade(jsonObj.optString("grade"));
			sm.setContent(jsonObj.optString("content"));
			sm.setDatetime(jsonObj.optString("datetime"));
		}
		return sm;
	}

}
