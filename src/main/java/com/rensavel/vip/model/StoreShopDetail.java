/*
 * Holds one merchant's detail data as strings and lists, filled from a server JSON object by the
 * static factory. The factory copies each scalar field with optString, so a missing key becomes an
 * empty string rather than null. It gathers the "pic" value of every piclist entry into a list of
 * strings. It groups youhuiinfo_list entries into YouhuiBlockModel blocks: an entry with subtype
 * "9" opens a new titled block, and the entries after it become that block's rows.
 */
package com.rensavel.vip.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商家详情
public class StoreShopDetail {
	private String issc;
	private String paycode;
	private String x;//经度
	private String y;//纬度
	private String allXiaoFei;//总消费
	private String money;//本月消费金额	
	private String companyname;//商家名称
	private List<String> piclist;//图片地址
	private String addr;//地址
	private String phone;//电话
	private String zixun_num;//咨询数
	private String pingjia_num;//订单评价数
	private String pingjiaxingjistar;//评价星级
	private String fendian_num;//分店数
	private List<YouhuiBlockModel> youhui_list;
	
	public String getPaycode() {
		return paycode;
	}
	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}
	public String getAllXiaoFei() {
		return allXiaoFei;
	}
	public void setAllXiaoFei(String allXiaoFei) {
		this.allXiaoFei = allXiaoFei;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public List<String> getPiclist() {
		return piclist;
	}
	public void setPiclist(List<String> piclist) {
		this.piclist = piclist;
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
	public String getZixun_num() {
		return zixun_num;
	}
	public void setZixun_num(String zixun_num) {
		this.zixun_num = zixun_num;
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
	
	public List<YouhuiBlockModel> getYouhui_list() {
		return youhui_list;
	}
	public void setYouhui_list(List<YouhuiBlockModel> youhui_list) {
		this.youhui_list = youhui_list;
	}
	public String getIssc() {
		return issc;
	}
	
	public void setIssc(String issc) {
		this.issc = issc;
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
	 * Returns null when jsonObj is null; otherwise both lists are always set, empty when their
	 * keys are absent. Example trace for youhuiinfo_list [row A, "9" T1, row B, row C, "9" T2]: A
	 * finds ytmList null and opens an untitled block; T1 flushes it as [A]; B and C join T1; T2
	 * flushes T1 as [B, C]; the final flush adds T2 with an empty row list. The result is three
	 * blocks.
	 */
	public static StoreShopDetail getStoreShopDetailInfoFromJson(JSONObject jsonObj, Context context) throws   JSONException{
		StoreShopDetail sm = null;
		// One variable is reused for both arrays, which are read one after the other.
		JSONArray jArr= null;
		if(jsonObj!=null){
			sm =  new StoreShopDetail();	
			sm.setAllXiaoFei(jsonObj.optString("AllXiaoFei"));
			sm.setMoney(jsonObj.optString("money"));
			sm.setCompanyname(jsonObj.optString("companyname"));
			sm.setAddr(jsonObj.optString("addr"));
			sm.setPhone(jsonObj.optString("phone"));
			sm.setZixun_num(jsonObj.optString("zixun_num"));
			sm.setPingjia_num(jsonObj.optString("pingjia_num"));
			sm.setPingjiaxingjistar(jsonObj.optString("pingjiaxingjistar"));
			sm.setFendian_num(jsonObj.optString("fendian_num"));
			sm.setX(jsonObj.optString("x"));
			sm.setY(jsonObj.optString("y"));			
			sm.setIssc(jsonObj.optString("issc"));
			sm.setPaycode(jsonObj.optString("paycode"));
			List<String> picList = new ArrayList<String>();
			// getJSONArray throws JSONException when the value is not an array, and the method
			// passes that exception to its caller.
			if (jsonObj.has("piclist")) {
				jArr = jsonObj.getJSONArray("piclist");
				if (jArr!=null) {
					int len=jArr.length();
					for (int i = 0; i <len; i++) {
						String str= jArr.optJSONObject(i).optString("pic");
						picList.add(str);
					}
				}						
			}
			
			sm.setPiclist(picList);			
			List<YouhuiBlockModel> youhuiList = new ArrayList<YouhuiBlockModel>();
			if (jsonObj.has("youhuiinfo_list")) {
				jArr = jsonObj.getJSONArray("youhuiinfo_list");
				YouhuiBlockModel ybmTmp = null;
				List<YouhuiTableModel> ytmList = null;
				if (jArr!=null) {
					int len = jArr.length();
					for (int i = 0; i <len; i++) {
						JSONObject o = jArr.optJSONObject(i);						
						// subtype 9 starts a new block with its content as title
						if("9".equals(o.optString("subtype"))){
							// Closes the block still open before starting the next one; the null
							// checks skip this on the first heading.
							if(ybmTmp!=null&&ytmList!=null){
								ybmTmp.setYtmList(ytmList);
								youhuiList.add(ybmTmp);
							}		
							ybmTmp=new YouhuiBlockModel();
							ybmTmp.setTitle(o.optString("content"));
							ytmList = new ArrayList<YouhuiTableModel>();
							// The heading entry supplies only the title and is never added as a
							// row.
							continue;
						}
						// Rows before the first "9" form a block without a title.
						if(ytmList==null){
							ybmTmp=new YouhuiBlockModel();
							ytmList = new ArrayList<YouhuiTableModel>();
						}
						ytmList.add(YouhuiTableModel.getYouhuiTableModelFromJson(o, context));
					}	
					// The last open block has no later heading to close it, so it is flushed here,
					// even when its row list is empty.
					if(ybmTmp!=null&&ytmList!=null){
						ybmTmp.setYtmList(ytmList);
						youhuiList.add(ybmTmp);
					}
				}			
			}
			sm.setYouhui_list(youhuiList);
		}
		return sm;
	}

}
