/*
 * Reads the status block of a reply (error code, description and session) and keeps the cached
 * "session" value in ACache in step with it. ifSucceed then decides success from the error code
 * alone.
 */
package com.rensavel.vip.model;

import android.content.Context;

import com.rensavel.vip.util.Tools;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusModel {

	private String error_code;
	private String error_desc;
	private String session;
	
	/**
	 * Fields start empty, not null, and optString never returns null, so getSession().length()
	 * below cannot fail on a model built here.
	 */
	public StatusModel() {
		error_code = "";
		error_desc = "";
		session = "";
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getError_desc() {
		return error_desc;
	}

	public void setError_desc(String error_desc) {
		this.error_desc = error_desc;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
	
	public static StatusModel getStatusFromJson(JSONObject jsonObj, Context context) throws JSONException {
		StatusModel sm = null;
		if(jsonObj != null) {
			sm = new StatusModel();
			sm.setError_code(jsonObj.optString("error_code"));
			sm.setError_desc(jsonObj.optString("error_desc"));
			sm.setSession(jsonObj.optString("session"));
			
			Tools.log("ec:" + sm.getError_code() + " ed:" + sm.getError_desc());
			
			// Only a session of exactly 32 characters is cached. A session of any other length
			// with code 1001 or 1002 overwrites the cached value with an empty string, and any
			// other case leaves the cache as it was.
			if(sm.getSession().length() == 32) {
				ACache mCache = ACache.get(context);
				mCache.put("session", sm.getSession());
			} else if("1001".equals(sm.getError_code()) || "1002".equals(sm.getError_code())) {
				//登陆错误时将session清空
				ACache mCache = ACache.get(context);
				mCache.put("session", "");
			}
		}
		return sm;
	}
	
	/**
	 * 查看消息是否正确，最普适的方法
	 */
	public static boolean ifSucceed(StatusModel sm) {
		// A null model, or any code other than exactly "0" (including the empty default), counts
		// as failure.
		boolean b = false;
		if(sm != null && "0".equals(sm.getError_code())) {
			b = true;
		}
		return b;
	}
	
}
