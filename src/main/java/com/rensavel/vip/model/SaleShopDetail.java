/*
 * Parses one shop's detail reply into a model. Plain fields are copied with optString, and the
 * "piclist" array is reduced to a list of picture strings. The flat "youhuiinfo_list" array is
 * regrouped into titled blocks of YouhuiTableModel rows. When parsing succeeds on non-null input,
 * both list fields are set to non-null lists, which are empty if their key is missing.
 */
package com.rensavel.vip.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个商家信息
 */
public class SaleShopDetail {

	private String companyname;
	private String logourl;
	private String addr;
	private String phone;
	private String pingjia_num;
	private String pingjiaxingjistar;
	private String fendian_num;
	/**
	 * x and y are kept exactly as the strings read from JSON; nothing here converts them to
	 * numbers.
	 */
	private String x;
	private String y;
	private List<YouhuiBlockModel> tehuiinfo;
	private List<String> piclist;
	
	public List<String> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<String> piclist) {
		this.piclist = piclist;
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

	public List<YouhuiBlockModel> getTehuiinfo() {
		return tehuiinfo;
	}

	public void setTehuiinfo(List<YouhuiBlockModel> tehuiinfo) {
		this.tehuiinfo = tehuiinfo;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPingjia_num() {
		return pingjia_num;
	}

	public void setPingjia_num(String pingjia_num) {
		this.pingjia_num = pingjia_num;
	}

	public String getPingjiaxingjistar() {
		return pingjiaxingjistar;
	}

	public void setPingjiaxingjistar(String pingjiaxingjistar) {
		this.pingjiaxingjistar = pingjiaxingjistar;
	}

	public String getFendian_num() {
		return fendian_num;
	}

	public void setFendian_num(String fendian_num) {
		this.fendian_num = fendian_num;
	}
	
	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	/**
	 * Returns null for null input. getJSONArray throws a JSONException if "piclist" or
	 * "youhuiinfo_list" is present but is not an array, and that exception propagates to the
	 * caller.
	 */
	public static SaleShopDetail getSaleShopDetailInfoFromJson(JSONObject jsonObj, Context context) throws JSONException {
		SaleShopDetail sm = null;
		if(jsonObj != null) {
			sm = new SaleShopDetail();
			sm.setCompanyname(jsonObj.optString("companyname"));
			sm.setLogourl(jsonObj.optString("logourl"));
			sm.setAddr(jsonObj.optString("addr"));
			sm.setPhone(jsonObj.optString("phone"));
			sm.setPingjia_num(jsonObj.optString("pingjia_num"));
			sm.setPingjiaxingjistar(jsonObj.optString("pingjiaxingjistar"));
			sm.setFendian_num(jsonObj.optString("fendian_num"));
			
			sm.setX(jsonObj.optString("x"));
			sm.setY(jsonObj.optString("y"));
			
			
			List<String> picList = new ArrayList<String>(); 
			if(jsonObj.has("piclist")) {
				JSONArray jArr = jsonObj.getJSONArray("piclist");
				if(jArr != null) {
					int len = jArr.length();
					for (int i = 0; i < len; i++){
						// Each array element is read as an object and only its "pic" value is
						// kept. A missing "pic" adds an empty string, so list positions still
						// match the array.
						String str = jArr.optJSONObject(i).optString("pic");
						picList.add(str);
					}
				}
			}
			sm.setPiclist(picList);
			// subtype 9 starts a new block; the following entries belong to it
			List<YouhuiBlockModel> youhuiList = new ArrayList<YouhuiBlockModel>();
			if(jsonObj.has("youhuiinfo_list")) {
				JSONArray jArr = jsonObj.getJSONArray("youhuiinfo_list");
				if(jArr != null) {
					// Example walk with subtypes [1, 9 "A", 2, 3, 9 "B"]: entry 1 opens an
					// untitled block, and the first header closes it and opens "A". Entries 2 and
					// 3 join "A", then the second header closes "A" and opens "B". The check after
					// the loop adds "B" with an empty row list. The result is three blocks, and a
					// header with no rows still yields a block.
					YouhuiBlockModel ybmTmp = null;
					List<YouhuiTableModel> ytmList = null;
					int len = jArr.length();
					for (int i = 0; i < len; i++){
						JSONObject o = jArr.optJSONObject(i);
						if("9".equals(o.optString("subtype"))) {
							// The block and its row list are always created together, so this
							// check skips only the first header, when no block is open yet.
							if(ybmTmp != null && ytmList != null) {
								ybmTmp.setYtmList(ytmList);
								youhuiList.add(ybmTmp);
							}
							ybmTmp = new YouhuiBlockModel();
							ybmTmp.setTitle(o.optString("content"));
							
							ytmList = new ArrayList<YouhuiTableModel>();
						} else {
							// Entries before the first header form a block without a title.
							if(ytmList == null) {
								ybmTmp = new YouhuiBlockModel();
								ytmList = new ArrayList<YouhuiTableModel>();
							}
							ytmList.add(YouhuiTableModel.getYouhuiTableModelFromJson(o, context));
						}
					}
					// Flushes the block still open after the last entry; without this step the
					// final group would be dropped.
					if(ybmTmp != null && ytmList != null) {
						ybmTmp.setYtmList(ytmList);
						youhuiList.add(ybmTmp);
					}
				}
			}
			sm.setTehuiinfo(youhuiList);
			
			
		}
		return sm;
	}
	
}
