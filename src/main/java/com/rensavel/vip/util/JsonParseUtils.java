/*
 * Converts single JSONObject records from server responses into DAO entities and view models. Each
 * parser creates a fresh object, copies fields with optString, which yields an empty string for a
 * missing key, and returns the object even when jObj is null, with its fields left at their
 * defaults. Entities kept in the database also get the current time through setDate, and the city
 * and category parsers take level and pid from the caller.
 */
package com.rensavel.vip.util;

import android.content.Context;

import com.rensavel.vip.dao.BillInfo;
import com.rensavel.vip.dao.CateInfo;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.dao.QuanInfo;
import com.rensavel.vip.dao.VipInfo;
import com.rensavel.vip.model.CommunityMainData;
import com.rensavel.vip.model.ShequMessage;
import com.rensavel.vip.model.SimpleFloorModel;
import com.rensavel.vip.model.StoreShopModel;
import com.rensavel.vip.model.SystemMessageModel;
import com.rensavel.vip.model.TieziDetailItemModel;
import com.rensavel.vip.model.TieziModel;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json到Model
 */
public class JsonParseUtils {
	public static QuanInfo parseQuanInfo(JSONObject jObj, Context context) {
		QuanInfo obj = new QuanInfo();
		if (jObj != null) {
			obj.setQuanid(jObj.optString("quanid"));
			obj.setTitle(jObj.optString("title"));
			obj.setExpiretime(jObj.optString("expiretime"));
			// Keys are case-sensitive; this one is read as "Timestamp", unlike the lower-case keys
			// around it.
			obj.setTimestamp(jObj.optString("Timestamp"));
			obj.setIsconsume(jObj.optString("isconsume"));
			// The visibility flag is always "0" here, whatever the JSON holds.
			obj.setIsdatevisible("0");
			obj.setDate(new Date());
		}
		return obj;
	}

	public static BillInfo parseBillInfo(JSONObject jObj, Context context) {
		BillInfo obj = new BillInfo();
		if (jObj != null) {
			// The server's "id" is stored as billid.
			obj.setBillid(jObj.optString("id"));
			obj.setCompanyname(jObj.optString("companyname"));
			obj.setLogourl(jObj.optString("logourl"));
			obj.setTradetype(jObj.optString("tradetype"));
			obj.setBilltype(jObj.optString("billtype"));
			obj.setMoney(jObj.optString("money"));
			obj.setPdate(jObj.optString("Pdate"));
			obj.setTdate(jObj.optString("Tdate"));
			obj.setDate(new Date());
		}
		return obj;
	}

	public static CityInfo parseCityCell(JSONObject jObj, Context context,
			String level, String pid) {
		CityInfo obj = new CityInfo();
		if (jObj != null) {
			obj.setCid(jObj.optString("cid"));
			obj.setName(jObj.optString("name"));
			obj.setPaixu(jObj.optString("paixu"));
			// level and pid come from the caller, not the JSON, so the caller must supply the
			// record's place in the tree.
			obj.setLevel(level);
			obj.setPid(pid);
			obj.setDate(new Date());
		}
		return obj;
	}

	public static CateInfo parseCateCell(JSONObject jObj, Context context,
			String level, String pid) {
		CateInfo obj = new CateInfo();
		if (jObj != null) {
			obj.setCid(jObj.optString("cid"));
			obj.setName(jObj.optString("name"));
			obj.setPaixu(jObj.optString("paixu"));
			// As for cities, level and pid are taken from the arguments.
			obj.setLevel(level);
			obj.setPid(pid);
			obj.setDate(new Date());
		}
		return obj;
	}

	public static StoreShopModel parseStoreShopListInfo(JSONObject jObj,
			Context context) {
		StoreShopModel ssInfo = new StoreShopModel();
		if (jObj != null) {
			ssInfo.setId(jObj.optString("id"));
			ssInfo.setCompanyname(jObj.optString("companyname"));
			ssInfo.setLogo(jObj.optString("logo"));
			ssInfo.setCate(jObj.optString("cate"));
			ssInfo.setQuanid(jObj.optString("quanid"));
			ssInfo.setDistance(jObj.optString("distance"));
			ssInfo.setPingjiaxing(jObj.optString("pingjiaxing"));
			ssInfo.setPingjianum(jObj.optString("pingjianum"));
			ssInfo.setPaycode(jObj.optString("paycode"));
			ssInfo.setZhekou(jObj.optString("zhekou"));
			// Missing coordinates become "0" instead of the empty string optString would return.
			if (jObj.has("x"))
				ssInfo.setX(jObj.optString("x"));
			else
				ssInfo.setX("0");
			if (jObj.has("y"))
				ssInfo.setY(jObj.optString("y"));
			else
				ssInfo.setY("0");
		}
		return ssInfo;
	}

	public static CommunityMainData parseCommunityMainDataListInfo(
			JSONObject jObj, Context context, String type) {
		CommunityMainData ssInfo = new CommunityMainData();
		if (jObj != null) {
			// description:type=MAIN_NOTE→communityname
			// type=MAIN_COMMUNITY→description
			if (type.equals("MAIN_NOTE")) {
				ssInfo.setType(type);
				ssInfo.setId(jObj.optString("id"));
				ssInfo.setTitle(jObj.optString("title"));// 标题
				// For notes, description holds the community name, not a description.
				ssInfo.setDescription(jObj.optString("communityname"));// 圈子名称
				ssInfo.setTime(jObj.optString("time"));
				ssInfo.setReplynum(jObj.optString("replynum"));
			} else if (type.equals("MAIN_COMMUNITY")) {
				ssInfo.setType(type);
				ssInfo.setId(jObj.optString("id"));
				ssInfo.setTitle(jObj.optString("title"));// 标题
				ssInfo.setDescription(jObj.optString("description"));// 圈子描述
				ssInfo.setAvatar(jObj.optString("avatar"));// 圈子头像
				ssInfo.setNewnotenum(jObj.optString("newnotenum"));
			}
		}
		return ssInfo;
	}

	public static SystemMessageModel parseSystemDataListInfo(JSONObject jObj,
			Context context, String type) {
		SystemMessageModel ssInfo = new SystemMessageModel();
		if (jObj != null) {
			ssInfo.setId(jObj.optString("id"));// 消息ID
			ssInfo.setContent(jObj.optString("content"));// 消息内容
			ssInfo.setUrl(jObj.optString("url"));
			ssInfo.setUtype(jObj.optString("utype"));
			ssInfo.setTimestamp(jObj.optString("Timestamp"));
		}
		return ssInfo;
	}

	public static ShequMessage parseShequMessageListInfo(JSONObject jObj,
			Context context, String type) {
		ShequMessage ssInfo = new ShequMessage();
		if (jObj != null) {
			ssInfo.setId(jObj.optString("id"));// 消息ID
			ssInfo.setTime(jObj.optString("Timestamp"));

			// content is a nested object; if it is present but not an object, getJSONObject
			// throws, the stack trace is printed, and the user fields stay unset while id and time
			// are kept.
			if (jObj.has("content")) {
				try {
					JSONObject jo = jObj.getJSONObject("content");
					ssInfo.setUsername(jo.optString("username"));
					ssInfo.setAvatar(jo.optString("avatar"));
					// The nested recontent is stored as content and the nested title as mycontent.
					ssInfo.setContent(jo.optString("recontent"));
					ssInfo.setMycontenttype(jo.optString("titletype"));// 处理标题类型
					ssInfo.setMycontent(jo.optString("title"));// 标题
					ssInfo.setTiezi_id(jo.optString("postsid"));
					ssInfo.setFloor(jo.optString("floorid"));
					ssInfo.setLz_kahao(jo.optString("louzhukahao"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ssInfo;
	}

	public static TieziModel parseTieziListInfo(JSONObject jObj,
			Context context, String type) {
		TieziModel ssInfo = new TieziModel();
		if (jObj != null) {
			ssInfo.setId(jObj.optString("id"));
			ssInfo.setTitle(jObj.optString("title"));// 帖子标题
			ssInfo.setUsername(jObj.optString("username"));
			ssInfo.setTime(jObj.optString("time"));// 贴子更新时间
			ssInfo.setReplynum(jObj.optString("replynum"));// 评论数量
			ssInfo.setIcon(jObj.optString("icon"));// 图片贴的缩略图地址
		}
		return ssInfo;
	}

	public static SimpleFloorModel parseSimpleFloorListInfo(JSONObject jObj,
			Context context, String type) {
		SimpleFloorModel ssInfo = new SimpleFloorModel();
		if (jObj != null) {
			ssInfo.setId(jObj.optString("id"));
			ssInfo.setKahao_from(jObj.optString("kahao_from"));
			ssInfo.setKahao_to(jObj.optString("kahao_to"));
			ssInfo.setMessage(jObj.optString("message"));
			ssInfo.setName_from(jObj.optString("name_from"));
			ssInfo.setName_to(jObj.optString("name_to"));
			ssInfo.setTime(jObj.optString("time"));
		}
		return ssInfo;
	}

	public static TieziDetailItemModel parseTieziDetailListInfo(JSONObject jObj,
			Context context, String type) {
		TieziDetailItemModel ssInfo = new TieziDetailItemModel();
		if (jObj != null) {
			ssInfo.setId(jObj.optString("id"));// 消息ID
			ssInfo.setMessage(jObj.optString("message"));// 消息内容
			ssInfo.setKahao(jObj.optString("kahao"));
			ssInfo.setUsername(jObj.optString("username"));
			ssInfo.setAvatar(jObj.optString("avatar"));
			ssInfo.setTime(jObj.optString("time"));
			ssInfo.setPosition(jObj.optString("position"));
			ssInfo.setReplynum(jObj.optString("replynum"));
			try {
				// getJSONObject throws when picarray is missing or is not an object, so such
				// records print a stack trace and keep their text fields with the picture fields
				// unset.
				JSONObject picO = jObj.getJSONObject("picarray");
				ssInfo.setPicUrl(picO.optString("url"));
				ssInfo.setPicW(picO.optString("w"));
				ssInfo.setPicH(picO.optString("h"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ssInfo;
	}

	/**
	 * 解析单个会员
	 */
	public static VipInfo parseVipInfo(JSONObject jObj, Context context) {
		VipInfo vipInfo = new VipInfo();
		if (jObj != null) {
			// Several server keys differ from the setters: realname goes to name, money to
			// balance, and id to vipid.
			vipInfo.setKahao(jObj.optString("kahao"));
			vipInfo.setName(jObj.optString("realname"));
			vipInfo.setSex(jObj.optString("sex"));
			vipInfo.setAvatar(jObj.optString("avatar"));
			vipInfo.setBalance(jObj.optString("money"));
			vipInfo.setAddtime(jObj.optString("addtime"));
			vipInfo.setAllChuZhi(jObj.optString("AllChuZhi"));
			vipInfo.setAllXiaoFei(jObj.optString("AllXiaoFei"));
			vipInfo.setVipid(jObj.optString("id"));
			vipInfo.setDate(new Date());
		}
		return vipInfo;
	}
}
