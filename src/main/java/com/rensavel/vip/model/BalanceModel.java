/*
 * Holds one account-balance reply as eight strings, built from a JSON object by
 * getBalanceInfoFromJson, which copies each key into the field of the same name. The getters and
 * setters store and return values unchanged, so numeric values stay text until a caller parses
 * them.
 */
package com.rensavel.vip.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额
 */
public class BalanceModel {

	/**
	 * Every field is a raw String with no initial value, so it stays null until a setter or the
	 * JSON factory fills it.
	 */
	private String yidou;
	private String yidou_diqian;
	private String yidou_bili;
	private String yidou_Ladder;
	private String money;
	private String allChuZhi;
	private String allXiaoFei;
	private String alljiesheng;
	
	public String getYidou() {
		return yidou;
	}
	public void setYidou(String yidou) {
		this.yidou = yidou;
	}
	public String getYidou_diqian() {
		return yidou_diqian;
	}
	public void setYidou_diqian(String yidou_diqian) {
		this.yidou_diqian = yidou_diqian;
	}
	public String getYidou_bili() {
		return yidou_bili;
	}
	public void setYidou_bili(String yidou_bili) {
		this.yidou_bili = yidou_bili;
	}
	public String getYidou_Ladder() {
		return yidou_Ladder;
	}
	public void setYidou_Ladder(String yidou_Ladder) {
		this.yidou_Ladder = yidou_Ladder;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getAllChuZhi() {
		return allChuZhi;
	}
	public void setAllChuZhi(String allChuZhi) {
		this.allChuZhi = allChuZhi;
	}
	public String getAllXiaoFei() {
		return allXiaoFei;
	}
	public void setAllXiaoFei(String allXiaoFei) {
		this.allXiaoFei = allXiaoFei;
	}
	public String getAlljiesheng() {
		return alljiesheng;
	}
	public void setAlljiesheng(String alljiesheng) {
		this.alljiesheng = alljiesheng;
	}
	
	/**
	 * Returns null for a null object and otherwise a filled model. optString yields an empty
	 * string for any absent key, so a parsed model never holds null fields. Keys are matched
	 * case-sensitively, so "AllChuZhi", "AllXiaoFei" and "Alljiesheng" must keep their capitals to
	 * be found in the reply.
	 */
	public static BalanceModel getBalanceInfoFromJson(JSONObject jsonObj, Context context) throws JSONException {
		BalanceModel sm = null;
		if(jsonObj != null) {
			sm = new BalanceModel();
			sm.setMoney(jsonObj.optString("money"));
			sm.setAllChuZhi(jsonObj.optString("AllChuZhi"));
			sm.setAllXiaoFei(jsonObj.optString("AllXiaoFei"));
			sm.setAlljiesheng(jsonObj.optString("Alljiesheng"));
			sm.setYidou(jsonObj.optString("yidou"));
			sm.setYidou_diqian(jsonObj.optString("yidou_diqian"));
			sm.setYidou_bili(jsonObj.optString("yidou_bili"));
			sm.setYidou_Ladder(jsonObj.optString("yidou_Ladder"));
		}
		return sm;
	}
}
