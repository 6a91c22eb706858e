package com.rensavel.vip.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息 (the "Version" object of user_newdata, stored under the key "version").
 */
public class VersionModel {

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Never returns null: for a null jsonObj (nothing stored yet) the model has no version set.
	 */
	public static VersionModel getVersionFromJson(JSONObject jsonObj, Context context) throws JSONException {
		VersionModel sm = new VersionModel();
		if(jsonObj != null) {
			sm.setVersion(jsonObj.optString("Version"));
		}
		return sm;
	}

}
