package com.rensavel.vip;

import com.rensavel.vip.dao.CateInfo;
import com.rensavel.vip.dao.CityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Values shared by every screen for the life of the process.
 */
public class StaticValues {
	/** The activity class that last called Template.initMe */
	public static Class<?> nowClass;

	/** Display size in pixels, set by MyApplication.onCreate */
	public static int screenW;
	public static int screenH;

	/** Every city/area node by cid, and every category by cid (loaded from the database at start) */
	public static Map<String, CityInfo> cityMap = new HashMap<String, CityInfo>();
	public static Map<String, CateInfo> cateMap = new HashMap<String, CateInfo>();

	/** Filter data of the shop lists: cGroups.get(i) holds the children of fGroups.get(i), likewise for the categories */
	public static ArrayList<CityInfo> fGroups = new ArrayList<CityInfo>();
	public static ArrayList<LinkedList<CityInfo>> cGroups = new ArrayList<LinkedList<CityInfo>>();
	public static ArrayList<CateInfo> fCateGroups = new ArrayList<CateInfo>();
	public static ArrayList<LinkedList<CateInfo>> cCateGroups = new ArrayList<LinkedList<CateInfo>>();

	/** Stored keys of the logged-in user that Template.logout removes; every other key survives a logout */
	public static final String[] LOGINOUT_CACHE = { "session", "account", "mineInfo_key",
			"hasNewSysMessage", "systemmessage_ver", "hasNewShequMessage", "shequmessage_ver",
			"icbccard", "icbcphone" };

	/** True right after registering: the login screen then logs in at once with passwsd (the MD5 password) */
	public static boolean ifregiest_auto = false;
	public static String passwsd = "";

	/** Amount of a recharge being paid (Alipay/WeChat), added to the cached balance on success */
	public static double addMoney;
	/** Amount of an ICBC recharge */
	public static double chongzhiMoney;

	/** Set after a payment or a pay-password change started from the web page, which then reloads */
	public static boolean webview_succeed_flag = false;
}
