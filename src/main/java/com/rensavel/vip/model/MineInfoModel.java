/*
 * Carries the user profile as fifteen strings and moves it between three forms.
 * getMineInfoFromJson reads a JSON reply; getMineInfoCache and saveJson use a JSON copy stored
 * through Tools under "mineInfo_key"; CREATOR and writeToParcel use a Parcel for passing the model
 * between Android components. Parsing a reply also writes it into that cache, so the latest
 * profile is there for later getMineInfoCache calls. saveJson writes the same fifteen keys the
 * parser reads, which lets a model edited in memory round-trip through the cache. The Parcel
 * reader and writer depend on one shared field order.
 */
package com.rensavel.vip.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rensavel.vip.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class MineInfoModel implements Parcelable{

	/**
	 * The cache methods below use the literal "mineInfo_key", not this constant, so changing this
	 * value does not move where the profile is cached.
	 */
	public final static String modelKey = "Jackson_MineInfo";
	
	

	/**
	 * All fields are Strings that start null. The same fifteen fields are read from JSON, cached
	 * and parcelled.
	 */
	private String kahao;
	private String realname;
	private String nickname;
	private String avatar;
	private String sex;
	private String paycode;
	private String dengji;
	private String usertype;
	private String mymoney;
	private String mobile;
	private String jingyanzhi;
	private String nextjingyanzhi;
	private String yidou;
	private String ispaypsw;
	private String myaddress;
	
	
	
	public String getKahao() {
		return kahao;
	}

	public void setKahao(String kahao) {
		this.kahao = kahao;
	}

	public String getMyaddress() {
		return myaddress;
	}

	public void setMyaddress(String myaddress) {
		this.myaddress = myaddress;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getJingyanzhi() {
		return jingyanzhi;
	}

	public void setJingyanzhi(String jingyanzhi) {
		this.jingyanzhi = jingyanzhi;
	}

	public String getNextjingyanzhi() {
		return nextjingyanzhi;
	}

	public void setNextjingyanzhi(String nextjingyanzhi) {
		this.nextjingyanzhi = nextjingyanzhi;
	}

	public String getYidou() {
		return yidou;
	}

	public void setYidou(String yidou) {
		this.yidou = yidou;
	}

	public String getIspaypsw() {
		return ispaypsw;
	}

	public void setIspaypsw(String ispaypsw) {
		this.ispaypsw = ispaypsw;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPaycode() {
		return paycode;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public String getDengji() {
		return dengji;
	}

	public void setDengji(String dengji) {
		this.dengji = dengji;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getMymoney() {
		return mymoney;
	}

	public void setMymoney(String mymoney) {
		this.mymoney = mymoney;
	}

	/**
	 * Null input returns null and caches nothing. Otherwise each key is copied with optString, so
	 * absent keys become empty strings. The whole source object, including any extra keys, is then
	 * handed to Tools.setValue, so the cache holds the reply as received rather than a copy
	 * rebuilt from the model.
	 */
	public static MineInfoModel getMineInfoFromJson(JSONObject jsonObj, Context context) throws JSONException {
		MineInfoModel sm = null;
		if(jsonObj != null) {
			sm = new MineInfoModel();
			sm.setKahao(jsonObj.optString("kahao"));
			sm.setRealname(jsonObj.optString("realname"));
			sm.setNickname(jsonObj.optString("nickname"));
			sm.setAvatar(jsonObj.optString("avatar"));
			sm.setSex(jsonObj.optString("sex"));
			sm.setPaycode(jsonObj.optString("paycode"));
			sm.setDengji(jsonObj.optString("dengji"));
			sm.setUsertype(jsonObj.optString("usertype"));
			sm.setMymoney(jsonObj.optString("mymoney"));
			sm.setMobile(jsonObj.optString("mobile"));
			sm.setJingyanzhi(jsonObj.optString("jingyanzhi"));
			sm.setNextjingyanzhi(jsonObj.optString("nextjingyanzhi"));
			sm.setYidou(jsonObj.optString("yidou"));
			sm.setIspaypsw(jsonObj.optString("ispaypsw"));
			sm.setMyaddress(jsonObj.optString("myaddress"));
			
			Tools.setValue(context, "mineInfo_key", jsonObj);
		}
		return sm;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, from kahao to myaddress.
	 * Adding, removing or reordering a field on one side without the other shifts every later
	 * value into the wrong field.
	 */
	public static final Parcelable.Creator<MineInfoModel> CREATOR = new Creator<MineInfoModel>() {
        public MineInfoModel createFromParcel(Parcel source) {
        	MineInfoModel u = new MineInfoModel();
        	u.kahao = source.readString();
        	u.realname = source.readString();
        	u.nickname = source.readString();
        	u.avatar = source.readString();
        	u.sex = source.readString();
        	u.paycode = source.readString();
        	u.dengji = source.readString();
        	u.usertype = source.readString();
        	u.mymoney = source.readString();
        	u.mobile = source.readString();
        	u.jingyanzhi = source.readString();
        	u.nextjingyanzhi = source.readString();
        	u.yidou = source.readString();
        	u.ispaypsw = source.readString();
        	u.myaddress = source.readString();
        	return u;
	    }
	
	    // Required by Parcelable for unparcelling arrays; returns an array of the given size whose
	    // slots are all null.
	    public MineInfoModel[] newArray(int size) {
	        return new MineInfoModel[size];
	    }
	};
	
	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeString accepts null, so a model with unset fields still parcels, and those fields read
	 * back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(kahao);
		dest.writeString(realname);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(sex);
		dest.writeString(paycode);
		dest.writeString(dengji);
		dest.writeString(usertype);
		dest.writeString(mymoney);
		dest.writeString(mobile);
		dest.writeString(jingyanzhi);
		dest.writeString(nextjingyanzhi);
		dest.writeString(yidou);
		dest.writeString(ispaypsw);
		dest.writeString(myaddress);
		
	}
	
	
	
	
	
	
	/**
	 * Returns a model, never null. With no cached object it returns an empty instance whose fields
	 * are all null, and on a JSONException that empty instance is kept. A cached object goes
	 * through getMineInfoFromJson, which writes the same JSON back to the cache as a side effect.
	 */
	public static MineInfoModel getMineInfoCache(Context context) {
		MineInfoModel mim = new MineInfoModel();
		JSONObject jsonObj = Tools.getJsonObj(context, "mineInfo_key");
		if(jsonObj != null) {
			try {
				mim = getMineInfoFromJson(jsonObj, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mim;
	}

	/**
	 * Builds a fresh object from the model's getters under the same keys the parser reads, then
	 * stores it under "mineInfo_key", replacing whatever reply was cached; mim must be non-null. A
	 * JSONException is only printed, and because the store comes after every put, the previous
	 * cache stays untouched.
	 */
	public static void saveJson(Context context, MineInfoModel mim) {
		JSONObject allData = new JSONObject();
		try {
			allData.put("kahao", mim.getKahao());
			allData.put("realname", mim.getRealname());
			allData.put("nickname", mim.getNickname());
			allData.put("avatar", mim.getAvatar());
			allData.put("sex", mim.getSex());
			allData.put("paycode", mim.getPaycode());
			allData.put("dengji", mim.getDengji());
			allData.put("usertype", mim.getUsertype());
			allData.put("mymoney", mim.getMymoney());
			
			allData.put("mobile", mim.getMobile());
			allData.put("jingyanzhi", mim.getJingyanzhi());
			allData.put("nextjingyanzhi", mim.getNextjingyanzhi());
			allData.put("yidou", mim.getYidou());
			allData.put("ispaypsw", mim.getIspaypsw());
			allData.put("myaddress", mim.getMyaddress());
			
			Tools.setValue(context, "mineInfo_key", allData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
}
