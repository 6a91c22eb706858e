/*
 * Static helpers shared by the activities: window setup and slide transitions, logout by clearing
 * cached keys, and image loading gated by a no-image setting. They also import city and category
 * trees from JSON into the database and in-memory maps, read the cached user model, start
 * activities and handle a double back-press exit. The static exit flag is the state shared between
 * exitApp calls. The first press sets it, and a background task clears it three seconds later.
 */
package com.rensavel.vip.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.dao.CateInfo;
import com.rensavel.vip.dao.CateInfoDao;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.dao.CityInfoDao;
import com.rensavel.vip.frontia.BaiDuLocalSDK;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.util.CharacterParser;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity管理
 * 
 */
public class Template {
	/** 退出表示 */
	public static boolean exit = false;

	/**
	 * The context must be an Activity. requestFeature has to run before setContentView, or Android
	 * throws AndroidRuntimeException.
	 */
	public static void initMe(Context context, int layoutID, Class mClass) {
		((Activity) context).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		((Activity) context).setContentView(layoutID);
		StaticValues.nowClass = mClass;
	}

	/**
	 * overridePendingTransition affects the transition just requested, so call this right after
	 * startActivity or finish.
	 */
	public static void setActivityAnimIn(Context context) {
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public static void setActivityAnimOut(Context context) {
		((Activity) context).overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Removes every stored value whose key is listed in LOGINOUT_CACHE.
	 */
	public static void logout(Context context) {
		for (String key : StaticValues.LOGINOUT_CACHE) {
			Tools.removeValue(context, key);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageLoader
	 * @param options
	 * @param animateFirstListener
	 * @param imageUrl
	 * @param imageView
	 * @param context
	 */
	public static void loadImage(ImageLoader imageLoader,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener, String imageUrl,
			ImageView imageView, Context context) {
		// Loading is silently skipped when the loader, options or listener is null, or when
		// no-image mode is on. imageUrl is a path appended to a fixed base address.
		if (imageLoader != null && options != null && animateFirstListener != null) {
			if (!isNoImage(context)) {
				imageLoader.displayImage("http://storage.example" + imageUrl, imageView,
						options, animateFirstListener);
			}
		}
		
	}

	/**
	 * Only the exact stored value "1" turns no-image mode on; any other value, including a missing
	 * one, lets images load.
	 */
	public static boolean isNoImage(Context context) {
		boolean b = false;
		String s = Tools.getValue(context, "noImage");
		if ("1".equals(s)) {
			b = true;
		}
		return b;
	}

	/**
	 * 获取城市列表
	 * 
	 * @param jsonArr
	 * @param context
	 * @param characterParser
	 */
	public static void getCitylistInfoFromJason(JSONArray jsonArr, Context context, CharacterParser characterParser) {
		// Walks up to three levels. Top nodes get "-1","-1", their children "0" with the parent
		// cid, and grandchildren "1" with the child's cid. Every node is inserted into the city
		// table and put in cityMap by cid, where a repeated cid keeps the last entry. Example: two
		// top nodes, the first with three children that each have two children, gives num = 2 + 3
		// + 6 = 11.
		if (jsonArr != null) {
			long startTime = System.nanoTime();
			long consumingTime = System.nanoTime() - startTime;
			Tools.log("------usetime0:" + consumingTime * 1.0E-9);
			// Only the in-memory map is cleared first; no rows are deleted from the database here.
			StaticValues.cityMap.clear();
			CityInfoDao cityInfoDao = DBService.getInstance(context).getmDaoSession().getCityInfoDao();
			int length = jsonArr.length();
			int num = 0;
			Tools.log("------length0:" + length);
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				CityInfo ci = JsonParseUtils.parseCityCell(json, context, "-1", "-1");
				getSortLetter(ci, characterParser);
				cityInfoDao.insert(ci);
				num++;
				StaticValues.cityMap.put(ci.getCid(), ci);
				if (json.has("childNodes")) {
					// A JSONException abandons the rest of this top node's subtree, and the outer
					// loop goes on with the next top node.
					try {
						JSONArray jArr = json.getJSONArray("childNodes");
						int len = jArr.length();
						Tools.log("------length1:" + len);
						// 2级
						for (int j = 0; j < len; j++) {
							JSONObject jTmp = (JSONObject) jArr.opt(j);
							CityInfo ci2 = JsonParseUtils.parseCityCell(jTmp, context, "0",
									ci.getCid());
							getSortLetter(ci2, characterParser);
							cityInfoDao.insert(ci2);
							num++;
							StaticValues.cityMap.put(ci2.getCid(), ci2);
							if (jTmp.has("childNodes")) {
								JSONArray jArr2 = jTmp.getJSONArray("childNodes");
								int len2 = jArr2.length();
								Tools.log("------length2:" + len2);
								for (int k = 0; k < len2; k++) {
									JSONObject jTmp1 = (JSONObject) jArr2.opt(k);
									CityInfo cci = JsonParseUtils.parseCityCell(jTmp1, context, "1",
											ci2.getCid());
									getSortLetter(cci, characterParser);
									StaticValues.cityMap.put(cci.getCid(), cci);
									cityInfoDao.insert(cci);
									num++;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			Tools.log("------lengthnum:" + num);
		}
	}

	/**
	 * Uses the uppercased first pinyin letter when it is A to Z, and "#" otherwise, such as for a
	 * digit.
	 */
	private static void getSortLetter(CityInfo cityInfo, CharacterParser characterParser) {
		String pinyin = characterParser.getSelling(cityInfo.getName());
		String sortString = pinyin.substring(0, 1).toUpperCase();

		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			cityInfo.setSortLetters(sortString.toUpperCase());
		} else {
			cityInfo.setSortLetters("#");
		}
	}

	/**
	 * 获取大接口的品类列表
	 * 
	 * @param jsonArr
	 * @param context
	 */
	public static void getCatelistInfoFromJason(JSONArray jsonArr, Context context) {
		// Handles two levels: top nodes get "0","-1" and children get "1" with the parent cid.
		// insertOrReplace overwrites a row with the same key, so a repeated import does not
		// duplicate categories. cateMap is cleared first and rebuilt from this payload.
		if (jsonArr != null) {
			StaticValues.cateMap.clear();
			CateInfoDao cateInfoDao = DBService.getInstance(context).getmDaoSession().getCateInfoDao();
			int length = jsonArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				CateInfo ci = JsonParseUtils.parseCateCell(json, context, "0", "-1");
				cateInfoDao.insertOrReplace(ci);
				StaticValues.cateMap.put(ci.getCid(), ci);
				if (json.has("childNodes")) {
					try {
						JSONArray jArr = json.getJSONArray("childNodes");
						for (int j = 0; j < jArr.length(); j++) {
							JSONObject jTmp = (JSONObject) jArr.opt(j);
							CateInfo cci = JsonParseUtils.parseCateCell(jTmp, context, "1",
									ci.getCid());
							cateInfoDao.insertOrReplace(cci);
							StaticValues.cateMap.put(cci.getCid(), cci);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Parses the cached JSON stored under "mineInfo_key". It returns null and shows a toast when
	 * parsing throws or yields null, so callers must check for null.
	 */
	public static MineInfoModel getUserModel(Context context) {
		MineInfoModel um = null;
		try {
			um = MineInfoModel.getMineInfoFromJson(
					Tools.getJsonObj(context, "mineInfo_key"), context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (um == null) {
			Tools.toastStr(context, "用户信息丢失！");
		}
		return um;
	}

	/**
	 * 跳转activity
	 * 
	 * @param context
	 * @param clz
	 */
	public static void goToActivity(Context context, Class<?> clz) {
		// Builds an explicit intent with no extras or flags.
		Intent intent = new Intent();
		intent.setClass(context, clz);
		context.startActivity(intent);
	}

	/**
	 * 监听返回
	 * 
	 * @param keyCode
	 * @param event
	 */
	public static void onKeyDown(Context context, int keyCode, KeyEvent event) {
		// Only the back key acts; other keys do nothing, and the caller still decides whether the
		// event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp(context);

		}
	}

	/**
	 * 双击程序退出
	 */
	public static void exitApp(Context context) {
		// A first press shows the toast, sets exit and starts a task that sleeps 3000 ms before
		// clearing the flag on the UI thread. Example: presses at 0 s and 2 s close the app, while
		// presses at 0 s and 4 s just show the toast twice.
		if (!exit) {
			Toast.makeText(context, "再按一次退出软件", Toast.LENGTH_SHORT).show();
			exit = true;
			AsyncTask as = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// The flag is cleared after the delay, so a later press starts a new
					// three-second window.
					exit = false;
					super.onPostExecute(result);
					BaiDuLocalSDK.stop();
				}
			};
			as.execute("");
		} else {
			
			// A press while exit is still true calls popAllActivity on the screen manager.
			ActivityManager.getScreenManager().popAllActivity();
		}
	}
}
