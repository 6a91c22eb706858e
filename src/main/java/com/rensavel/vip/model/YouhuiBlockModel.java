/*
 * Represents a titled block of YouhuiTableModel rows. The static factory builds a block from a
 * JSON array, making one row for each element from its content, price, specification and subtype
 * strings.
 */
package com.rensavel.vip.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouhuiBlockModel {
	private String title;
	private List<YouhuiTableModel> ytmList;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<YouhuiTableModel> getYtmList() {
		return ytmList;
	}
	public void setYtmList(List<YouhuiTableModel> ytmList) {
		this.ytmList = ytmList;
	}
	/**
	 * Returns null for a null array, and an empty array gives a block with the title and an empty
	 * row list. Each element is cast to JSONObject, so a non-object element throws
	 * ClassCastException.
	 */
	public static YouhuiBlockModel getYouhuiBlockModelFromJson(JSONArray jsonArr, Context context, String title) throws JSONException{
		YouhuiBlockModel sm = null;
		if (jsonArr != null) {
			sm=new YouhuiBlockModel();
			sm.setTitle(title);
			List<YouhuiTableModel> l =new ArrayList<YouhuiTableModel>();
			int length=jsonArr.length();
			for (int i = 0; i < length; i++) {	
				JSONObject obj= (JSONObject) jsonArr.opt(i);				
				YouhuiTableModel ytm =new YouhuiTableModel(obj.optString("content"), obj.optString("price"), obj.optString("specification"), obj.optString("subtype"));
				l.add(ytm);
			}
			sm.setYtmList(l);
		}	
		
		return sm;
	}

}
