/*
 * Home screen: eight tiles open other screens, three of them only after login, and a toggle in the
 * top bar opens city choice. On every resume it posts the account and the cached city-list and
 * category-list versions to the server. The reply updates cached payment flags and unread-message
 * flags. It can then raise an update dialog that closes every activity, or else rewrite the city
 * and category tables in a background task before it saves the new version numbers. Tile icons are
 * sized once, from the first measured tile size.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.ActivityManager;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.CharacterParser;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;
import com.rensavel.vip.wxapi.WXPayEntryActivity;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, ISimpleDialogListener,
		IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	/**
	 * Passed to city-list parsing inside the background task of saveCityInfo.
	 */
	private CharacterParser characterParser;
	/**
	 * onPreDraw runs before every frame, so this flag keeps icon sizing to the first pass.
	 */
	boolean hasMeasured = false;
	ToggleButton tb;
	RelativeLayout ll_mine, ll_store_shop, ll_sale_shop, ll_scan, ll_recharge,
			ll_hot, ll_shequ, ll_more;
	ImageView iv_store_shop, iv_sale_shop, iv_scan, iv_recharge, iv_mine,
			iv_hot, iv_sq, iv_more;
	/**
	 * Download link taken from the Version block of the last reply and opened when the user
	 * accepts the update dialog. It is empty until such a reply arrives.
	 */
	String ver_url = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the label on every resume, so a city picked in the city-choice screen shows on
		// return. An empty stored name shows a prompt instead, and a real name gets a trailing
		// space.
		if (tb != null) {
			String name = Tools.getValue(MainActivity.this, "currentCityName");
			if (TextUtils.isEmpty(name))
				tb.setText("选择城市");
			else
				tb.setText(name + " ");
		}
		// Runs on every resume, not only at start, so the check repeats each time the user comes
		// back to this screen.
		getVersionAndNew();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.characterParser = CharacterParser.getInstance();
		// init and calculateWidthAndHeight look up views from R.layout.main, so they run after
		// this call.
		Template.initMe(this, R.layout.main, getClass());
		init();
		// Needs ll_store_shop, ll_mine and the icon fields that init sets, so it must follow init.
		calculateWidthAndHeight();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event is reported as consumed, so the default back handling never runs. Only
		// the first ACTION_DOWN, with repeat count 0, reaches Template.onKeyDown. The UP event and
		// key repeats are swallowed. All other keys go to the superclass.
		boolean isClose = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				Template.onKeyDown(MainActivity.this, event.getKeyCode(), event);
			}
			break;
		default:
			isClose = super.dispatchKeyEvent(event);
			break;
		}
		return isClose;
	}

	/**
	 * Binds the eight tiles, routes their clicks and touches to this activity, and adds the city
	 * toggle to the top bar.
	 */
	void init() {
		ll_store_shop = (RelativeLayout) findViewById(R.id.ll_store_shop);
		ll_sale_shop = (RelativeLayout) findViewById(R.id.ll_sale_shop);
		ll_scan = (RelativeLayout) findViewById(R.id.ll_scan);
		ll_recharge = (RelativeLayout) findViewById(R.id.ll_recharge);
		ll_more = (RelativeLayout) findViewById(R.id.ll_more);
		ll_mine = (RelativeLayout) findViewById(R.id.ll_mine);
		ll_hot = (RelativeLayout) findViewById(R.id.ll_hot);
		ll_shequ = (RelativeLayout) findViewById(R.id.ll_shequ);

		iv_store_shop = (ImageView) findViewById(R.id.iv_store_shop);
		iv_sale_shop = (ImageView) findViewById(R.id.iv_sale_shop);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_recharge = (ImageView) findViewById(R.id.iv_recharge);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		iv_hot = (ImageView) findViewById(R.id.iv_hot);
		iv_sq = (ImageView) findViewById(R.id.iv_sq);

		ll_store_shop.setOnClickListener(this);
		ll_sale_shop.setOnClickListener(this);
		ll_scan.setOnClickListener(this);
		ll_recharge.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_mine.setOnClickListener(this);
		ll_hot.setOnClickListener(this);
		ll_shequ.setOnClickListener(this);

		ll_store_shop.setOnTouchListener(this);
		ll_sale_shop.setOnTouchListener(this);
		ll_scan.setOnTouchListener(this);
		ll_recharge.setOnTouchListener(this);
		ll_more.setOnTouchListener(this);
		ll_mine.setOnTouchListener(this);
		ll_hot.setOnTouchListener(this);
		ll_shequ.setOnTouchListener(this);
		RelativeLayout top_bar = (RelativeLayout) findViewById(R.id.top_bar);
		// The toggle is inflated from its own layout and added to top_bar by code. It sits at the
		// right edge, vertically centred, with a 5 dp right margin.
		tb = (ToggleButton) ToggleButton.inflate(this,
				R.layout.toggle_button, null);
		tb.setTextSize(18);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.rightMargin = Tools.dip2px(this, 5);

		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		tb.setLayoutParams(lp);
		top_bar.addView(tb);
		// This shows the raw stored name. onResume runs right after and replaces it with the
		// prompt or the name plus a space.
		tb.setText(Tools.getValue(this, "currentCityName"));
		tb.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle is unchecked right after the launch, so it is not left in the checked
				// state on return.
				Template.goToActivity(MainActivity.this,
						A0_CityChooseActivity.class);
				((ToggleButton) v).setChecked(false);
			}
		});
	}

	void getVersionAndNew() {
		String[] params = new String[] { "kahao", "cityver", "catever",
				"session" };
		String[] values = new String[] { Tools.getValue(this, "account"),
				Tools.getValue(this, "cityver"),
				Tools.getValue(this, "catever"), Tools.getSession(this) };
		// The sign covers the account, both cached versions and the session. Only sign,
		// act=user_newdata and session go into the request body.
		String signStr = ParameterTools.getSign(params, values);

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] {
				signStr, "user_newdata", Tools.getSession(this) });
		requestNewData("http://api.example", "/app_user.php", rp);
	}

	public void requestNewData(String urlHead, String urlBody, RequestParams rp) {
		// Posts asynchronously. A success with a clean status stores the flags and then either
		// asks to update or hands off to saveCityInfo.
		final String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// Decodes the bytes with the platform default charset.
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					// If status is missing, sm stays null and is passed to ifError as is.
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"), MainActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, MainActivity.this)) {
						// getJSONObject throws if data or user_newdata is absent; the catch below
						// then drops the reply.
						JSONObject jsonObj_Newdata = jObj.getJSONObject("data")
								.getJSONObject("user_newdata");
						// optJSONObject yields null when there is no Version block; saveCityInfo
						// checks for that before caching it.
						JSONObject jsonObj_Version = jsonObj_Newdata
								.optJSONObject("Version");

						// Each of the four flags is copied only if present; an absent key keeps
						// its old cached value.
						if (jsonObj_Newdata.has("CommonVar")) {
							JSONObject v = jsonObj_Newdata
									.getJSONObject("CommonVar");
							if (v.has("var_chuzhilimit")) {
								Tools.setValue(MainActivity.this,
										"var_chuzhilimit",
										v.optString("var_chuzhilimit"));
							}
							if (v.has("var_isalipay")) {
								Tools.setValue(MainActivity.this,
										"var_isalipay",
										v.optString("var_isalipay"));
							}
							if (v.has("var_isweixinpay")) {
								Tools.setValue(MainActivity.this,
										"var_isweixinpay",
										v.optString("var_isweixinpay"));
							}

							if (v.has("var_isicbcpay")) {
								Tools.setValue(MainActivity.this,
										"var_isicbcpay",
										v.optString("var_isicbcpay"));
							}
						}
						if (jsonObj_Newdata.has("msginfo")) {
							JSONObject v = jsonObj_Newdata
									.getJSONObject("msginfo");
							String messageId = "";
							if (v.has("sysmessageid")) {
								messageId = v.optString("sysmessageid");
								// The flag becomes "1" only when the id is non-empty, not "0", and
								// differs from the stored systemmessage_ver. Otherwise it becomes
								// "0". Example: stored "12" and server "13" gives "1"; server "12"
								// or "0" gives "0".
								if (!TextUtils.isEmpty(messageId) && !messageId.equals(Tools.getValue(MainActivity.this,"systemmessage_ver"))) {
									if ("0".equals(messageId)) {
										Tools.setValue(MainActivity.this,
												"hasNewSysMessage", "0");
									} else {
										Tools.setValue(MainActivity.this,
												"hasNewSysMessage", "1");
									}
								} else {
									Tools.setValue(MainActivity.this,
											"hasNewSysMessage", "0");
								}
							}
							if (v.has("bbsmessageid")) {
								messageId = v.optString("bbsmessageid");
								// Same rule as the system message, compared against
								// shequmessage_ver.
								if (!TextUtils.isEmpty(messageId) && !messageId.equals(Tools.getValue(MainActivity.this,"shequmessage_ver"))) {
									if ("0".equals(messageId)) {
										Tools.setValue(MainActivity.this,
												"hasNewShequMessage", "0");
									} else {
										Tools.log("-----------------cacheKey_shequMessageVersion:1  "
												+ Tools.getValue(
														MainActivity.this,
														"shequmessage_ver"));
										Tools.setValue(MainActivity.this,
												"hasNewShequMessage", "1");
									}
								} else {
									Tools.setValue(MainActivity.this,
											"hasNewShequMessage", "0");
								}

							}
						}
						if (jsonObj_Newdata.has("Version")) {
							JSONObject v = jsonObj_Newdata
									.getJSONObject("Version");
							Tools.log("------1:" + v.toString());
							if (v.has("Version")) {
								String serverVersion = v.optString("Version");
								Tools.log("------1:" + serverVersion);
								ver_url = v.optString("Url");
								// Any difference from R.string.version shows the dialog, not only
								// a higher number. The return skips saveCityInfo, so tables and
								// versions are not refreshed while an update is pending.
								if (!serverVersion.equals(getString(R.string.version))) {
									updateVersion();
									return;
								}
							}
						}
						saveCityInfo(jsonObj_Newdata, jsonObj_Version);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});

	}

	/**
	 * A cancelable progress dialog is shown on the main thread while doInBackground clears and
	 * refills the tables. Version numbers are saved in onPostExecute, after the tables are
	 * written.
	 */
	void saveCityInfo(final JSONObject jsonObj_Newdata,
			final JSONObject jsonObj_Version) {
		final MyProgressDialog dialog = new MyProgressDialog(
				MainActivity.this);
		dialog.setCancelable(true);
		dialog.show();
		AsyncTask as = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Each list is replaced only when the reply contains it. deleteAll runs first
					// so old rows do not mix with new ones.
					if (jsonObj_Newdata.has("city_list")) {
						DBService.getInstance(MainActivity.this)
								.getmDaoSession().getCityInfoDao().deleteAll();
						Template.getCitylistInfoFromJason(jsonObj_Newdata
								.getJSONArray("city_list"), MainActivity.this,
								MainActivity.this.characterParser);
					}
					if (jsonObj_Newdata.has("cate_list")) {
						DBService.getInstance(MainActivity.this)
								.getmDaoSession().getCateInfoDao().deleteAll();
						Template.getCatelistInfoFromJason(
								jsonObj_Newdata.getJSONArray("cate_list"),
								MainActivity.this);
					}
				} catch (JSONException e) {
					// The dialog is dismissed here on error; onPostExecute still runs afterwards.
					dialog.dismiss();
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Stored only after the lists are written. The next getVersionAndNew reads them
				// back as cityver and catever.
				if (jsonObj_Newdata.has("city_ver")) {
					Tools.setValue(MainActivity.this, "cityver",
							jsonObj_Newdata.optString("city_ver"));
				}
				if (jsonObj_Newdata.has("cate_ver")) {
					Tools.setValue(MainActivity.this, "catever",
							jsonObj_Newdata.optString("cate_ver"));
				}
				if (jsonObj_Version != null)
					Tools.setValue(MainActivity.this, "version", jsonObj_Version);
				dialog.dismiss();
				super.onPostExecute(result);
			}
		};
		// The argument is unused by doInBackground.
		as.execute("");
	}

	public void calculateWidthAndHeight() {
		// able to get the width and height of a view before the view is drawn
		ViewTreeObserver vto = ll_store_shop
				.getViewTreeObserver();
		// The listener stays registered and returns true every time, so drawing always proceeds;
		// hasMeasured limits the work to one pass.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int h = ll_mine.getMeasuredHeight();
					int w = ll_mine.getMeasuredWidth();
					hasMeasured = true;
					// The side is half the smaller dimension of ll_mine. Example: h=300 and w=240
					// give 120.
					double len = (h > w ? w : h) / 2.0;
					Tools.log("----------h:" + h + "   w:" + w + "    len:"
							+ len);
					setParameterToIV((int) Math.round(len));
				}
				return true;
			}
		});
	}

	/**
	 * Seven icons become w by w squares. The hot icon is w*1.3 high, and its width scales that by
	 * 240/140. Example: w=120 gives a width of round(120/140*240*1.3)=267 and a height of 156.
	 */
	void setParameterToIV(int w) {

		ViewGroup.LayoutParams lp_store_shop = iv_store_shop.getLayoutParams();
		ViewGroup.LayoutParams lp_more = iv_more.getLayoutParams();
		ViewGroup.LayoutParams lp_sale_shop = iv_sale_shop.getLayoutParams();
		ViewGroup.LayoutParams lp_scan = iv_scan.getLayoutParams();
		ViewGroup.LayoutParams lp_recharge = iv_recharge.getLayoutParams();
		ViewGroup.LayoutParams lp_mine = iv_mine.getLayoutParams();
		ViewGroup.LayoutParams lp_sq = iv_sq.getLayoutParams();
		ViewGroup.LayoutParams lp_hot = iv_hot.getLayoutParams();

		lp_hot.width = (Math.round(w / 140F * 240F * 1.3F));
		lp_hot.height = (Math.round(w * 1.3F));

		lp_more.width = w;
		lp_more.height = w;
		lp_store_shop.width = w;
		lp_store_shop.height = w;
		lp_sale_shop.width = w;
		lp_sale_shop.height = w;
		lp_scan.width = w;
		lp_scan.height = w;
		lp_recharge.width = w;
		lp_recharge.height = w;
		lp_mine.width = w;
		lp_mine.height = w;
		lp_sq.width = w;
		lp_sq.height = w;
		iv_store_shop.setLayoutParams(lp_store_shop);
		iv_more.setLayoutParams(lp_more);
		iv_sale_shop.setLayoutParams(lp_sale_shop);
		iv_scan.setLayoutParams(lp_scan);
		iv_recharge.setLayoutParams(lp_recharge);
		iv_mine.setLayoutParams(lp_mine);
		iv_sq.setLayoutParams(lp_sq);

		iv_hot.setLayoutParams(lp_hot);

	}

	@Override
	public void onClick(View v) {

		// Recharge, scan and mine open the login screen when not logged in; the other tiles open
		// directly.
		switch (v.getId()) {
		case R.id.ll_store_shop:// 商家
			Template.goToActivity(this, B1_StoreShopListActivity.class);
			break;
		case R.id.ll_sale_shop:// 团购
			Template.goToActivity(this, B1_SaleShopListActivity.class);
			break;
		case R.id.ll_recharge:// 充值

			if (Tools.ifLogin(this)) {
				Template.goToActivity(this, WXPayEntryActivity.class);
			} else {
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		case R.id.ll_shequ:// 微社区
			Template.goToActivity(this, M1_CommunityMain.class);
			break;
		case R.id.ll_scan:// 扫码
			if (Tools.ifLogin(this)) {
				Template.goToActivity(this, I1_ScanActivity.class);
			} else {
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		case R.id.ll_mine:// 我的
			if (Tools.ifLogin(this)) {
				Template.goToActivity(this, E1_MineActivity.class);
			} else {
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		case R.id.ll_hot:// 最新爆料

			Template.goToActivity(this, L1_WebViewActivity.class);

			break;
		case R.id.ll_more:// 更多

			Template.goToActivity(this, K1_MoreActivity.class);

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// b is true only for the eight tiles, so other views get no animation.
		boolean b = false;
		switch (v.getId()) {
		case R.id.ll_store_shop:// 商家
			b = true;
			break;
		case R.id.ll_sale_shop:// 团购
			b = true;
			break;
		case R.id.ll_recharge:// 充值
			b = true;
			break;
		case R.id.ll_shequ:// 微社区
			b = true;
			break;
		case R.id.ll_scan:// 扫码
			b = true;
			break;
		case R.id.ll_mine:// 我的
			b = true;
			break;
		case R.id.ll_hot:// 最新爆料
			b = true;
			break;
		case R.id.ll_more:// 更多
			b = true;
			break;

		default:
			break;
		}

		Animation scaleAnimation = AnimationUtils
				.loadAnimation(this, R.anim.scale);
		Animation unscaleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.unscale);
		// fillAfter keeps the scaled state after the animation ends, so a pressed tile stays
		// scaled until ACTION_UP plays unscale.
		scaleAnimation.setFillAfter(true);
		unscaleAnimation.setFillAfter(true);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (b)
				v.startAnimation(unscaleAnimation);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (b)
				v.startAnimation(scaleAnimation);
		}
		// Returns false so the touch also reaches onClick.
		return false;
	}

	void updateVersion() {
		// Request code 50 routes both buttons to the update branches below. The dialog is not
		// cancelable, so the user must pick one.
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setTitle("提示").setMessage("检测到新版本,是否更新")
				.setPositiveButtonText(R.string.button_ok)
				.setNegativeButtonText(R.string.button_logout)
				.setRequestCode(50).setTag("custom-tag").setCancelable(false)
				.show();

	}

	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode != 42) {
			switch (requestCode) {
			case 50:// update version
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Opens the stored link with ACTION_VIEW, then pops all activities.
				Uri content_url = Uri.parse(ver_url);
				intent.setData(content_url);
				startActivity(intent);
				ActivityManager.getScreenManager().popAllActivity();
				break;
			}

		}
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode != 42) {
			switch (requestCode) {
			case 50:// update version
				// Declining also pops all activities, so the app does not continue with a version
				// that differs from the server's.
				ActivityManager.getScreenManager().popAllActivity();
				break;
			}

		}
		super.onNegativeButtonClicked(requestCode);
	}

	@Override
	public void onListItemSelected(String value, int number) {
		super.onListItemSelected(value, number);
	}

}
