/*
 * Runs the payment screen: it takes an amount, lets the user pick at most one yidou level to take
 * off that amount, collects a six-digit password on a popup keypad and posts a signed request.
 * onCreate reads the intent extras, parses the yidou ladder, binds views, builds one row per level
 * and then sets which levels can be picked. Typing in the amount field re-runs that check, and the
 * checked level's checkbox is what getUseYidou and getRealMoney read. Submit validates the amount
 * against the saved balance and opens the popup. The sixth digit sends the request, by the
 * "webview" path or the normal one, and a success saves the returned balance and opens the result
 * screen.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.YidouLevelModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;
import com.rensavel.vip.wxapi.WXPayEntryActivity;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also gets the dialog button callbacks from its base class, which is why onPositiveButtonClicked
 * is overridden below.
 */
public class F1_ConsumeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Every one of these intent extras is set to "" by getValues when it is missing or empty, so
	 * later code never sees null here.
	 */
	String name, SecurityCode, paycode, balance, type, yidou, paymoney, proid, yidou_diqian, yidou_bili, yidou_Ladder;
	TextView tv_name, tv_balance, top_title, tv_now_yidou;
	/**
	 * Password digits in the order they were typed, never more than six; entry i is shown masked
	 * in pswViewList entry i.
	 */
	List<Integer> pswList = new ArrayList<Integer>();
	List<TextView> pswViewList = new ArrayList<TextView>();
	/**
	 * Entries of the comma-separated yidou_Ladder extra; each non-empty entry must be integer text
	 * because initYidouLevelModelArr parses it with parseInt.
	 */
	List<String> ladderList = new ArrayList<String>();
	ImageView iv_back, iv_search, iv_location;
	EditText ev_num;
	RelativeLayout rl_yidou_parent;
	LinearLayout ll_yidoulevels_parent;


	MineInfoModel mim;

	/**
	 * Share of the typed amount that may be covered by yidou, multiplied by the amount in
	 * changeClickAble.
	 */
	double yidou_diqian_percent = 0;
	/**
	 * Yidou per unit of money; a level's money is its yidou divided by this.
	 */
	double yidou_bili_double = 0;

	/**
	 * One model per non-empty ladder entry, each holding its own checkbox, text view and row once
	 * initYidouUI has run.
	 */
	List<YidouLevelModel> yidouLevelsArr = new ArrayList<YidouLevelModel>();
	List<LinearLayout> yidouLevelsViewArr = new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Template.initMe(this, R.layout.f1_consume_activity, getClass());

		// The order matters: the parsing needs the extras, the rows need the views bound by init,
		// and changeClickAble must run after initYidouUI because setting each row's click listener
		// makes the row clickable again.
		getValues();

		initYidou();

		init();

		initYidouLevelModelArr(ladderList);

		initYidouUI();

		// With an amount of 0 the deductible cap is 0, so only levels whose money rounds down to 0
		// and whose yidou the user holds stay pickable. yidou must be numeric whenever at least
		// one level exists.
		changeClickAble("0");

	}

	@Override
	public void onBackPressed() {
		// Back closes an open password popup and drops the typed digits instead of leaving the
		// screen.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			resetPopWindow();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the saved user model so the balance shown matches any change saved while away,
		// for example after recharging.
		mim = Template.getUserModel(this);
		setValues();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	void getValues() {
		mim = Template.getUserModel(this);
		name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name))
			name = "";
		SecurityCode = getIntent().getStringExtra("SecurityCode");
		if (TextUtils.isEmpty(SecurityCode))
			SecurityCode = "";
		paycode = getIntent().getStringExtra("paycode");
		if (TextUtils.isEmpty(paycode))
			paycode = "";
		balance = getIntent().getStringExtra("money");
		if (TextUtils.isEmpty(balance))
			balance = "";
		else {
			// A non-empty "money" extra replaces the stored balance and is saved at once, so
			// validate compares against it.
			mim.setMymoney(balance);
			MineInfoModel.saveJson(this, mim);
		}
		type = getIntent().getStringExtra("type");
		if (TextUtils.isEmpty(type))
			type = "";

		proid = getIntent().getStringExtra("proid");
		if (TextUtils.isEmpty(proid))
			proid = "";
		paymoney = getIntent().getStringExtra("paymoney");
		if (TextUtils.isEmpty(paymoney))
			paymoney = "";
		yidou = getIntent().getStringExtra("yidou");
		if (TextUtils.isEmpty(yidou))
			yidou = "";
		yidou_diqian = getIntent().getStringExtra("yidou_diqian");
		if (TextUtils.isEmpty(yidou_diqian))
			yidou_diqian = "";
		yidou_bili = getIntent().getStringExtra("yidou_bili");
		if (TextUtils.isEmpty(yidou_bili))
			yidou_bili = "";
		yidou_Ladder = getIntent().getStringExtra("yidou_Ladder");
		if (TextUtils.isEmpty(yidou_Ladder))
			yidou_Ladder = "";
	}

	void initYidou() {
		// "100,250" becomes ["100","250"]; an empty ladder becomes [""], which
		// initYidouLevelModelArr skips, so no rows are built.
		String[] ladderArr = yidou_Ladder.split(",");
		ladderList = Arrays.asList(ladderArr);
		// An empty extra counts as 0; a non-numeric one throws here during onCreate.
		yidou_diqian_percent = TextUtils.isEmpty(yidou_diqian) ? 0 : Double.parseDouble(yidou_diqian);
		yidou_bili_double = TextUtils.isEmpty(yidou_bili) ? 0 : Double.parseDouble(yidou_bili);
	}

	void initYidouLevelModelArr(List<String> ladders) {
		yidouLevelsArr.clear();
		for (int i = 0; i < ladders.size(); i++) {
			if (TextUtils.isEmpty(ladders.get(i)))
				continue;
			YidouLevelModel ylm = new YidouLevelModel();
			ylm.setIsCheck(false);
			ylm.setYidou(ladders.get(i));
			// Integer division result is truncated: ladder "250" with yidou_bili 100 gives 2.5,
			// stored as "2". A yidou_bili of 0 gives an infinite quotient, which the int cast
			// turns into Integer.MAX_VALUE.
			ylm.setMoney(((int) (Integer.parseInt(ladders.get(i)) / yidou_bili_double)) + "");
			ylm.setDescription(ladders.get(i) + "抵" + ylm.getMoney() + "元");
			yidouLevelsArr.add(ylm);
		}
	}

	void initYidouUI() {
		tv_now_yidou.setText("现有易豆" + yidou);
		
		// Clearing first keeps rows and views from being doubled if this runs again.
		ll_yidoulevels_parent.removeAllViews();
		yidouLevelsViewArr.clear();
		for (int i = 0; i < yidouLevelsArr.size(); i++) {
			final LinearLayout l = (LinearLayout) LinearLayout.inflate(this, R.layout.levels_yidou, null);
			ll_yidoulevels_parent.addView(l);
			final TextView tv = (TextView) l.findViewById(R.id.tv_des);
			final CheckBox cb = (CheckBox) l.findViewById(R.id.cb_checkbox);
			tv.setText(yidouLevelsArr.get(i).getDescription());
			yidouLevelsArr.get(i).setCheckBox(cb);
			yidouLevelsArr.get(i).setDescriptionTextView(tv);
			yidouLevelsArr.get(i).setLlParent(l);
			yidouLevelsViewArr.add(l);
			// Only the row reacts to taps, so changeClickAble can block a level by making just its
			// row unclickable.
			cb.setClickable(false);
			l.setClickable(true);
			l.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Clearing every box before checking this one keeps at most one level checked;
					// tapping the checked level unchecks it and leaves none.
					if(!cb.isChecked()){ // is not checked ,click to check
						resetAllCheckBox();
					}
					cb.setChecked(!cb.isChecked());
				}
			});
		}
	}

	void resetAllCheckBox() {
		for (int i = 0; i < yidouLevelsArr.size(); i++) {
			yidouLevelsArr.get(i).getCheckBox().setChecked(false);
		}
	}

	/**
	 * A level is enabled when amount × yidou_diqian_percent reaches its money and the user holds
	 * at least its yidou. Example: amount 50, share 0.1, cap 5; a level worth 2 needing 250 yidou
	 * is enabled for a user with 300, but at amount 10 the cap is 1 and it is disabled.
	 */
	void changeClickAble(String inputMoney) {
		
		double d = Double.parseDouble(inputMoney);
		double dm = d * yidou_diqian_percent;
		for (int i = 0; i < yidouLevelsArr.size(); i++) {
			// 这笔金额 可以用多少易豆
			// 如果这笔金额可以使用的易豆，比当前代号所需的易豆多，则可以点击
			if (dm >= Double.parseDouble(yidouLevelsArr.get(i).getMoney()) && Double.parseDouble(yidou) >= Double.parseDouble(yidouLevelsArr.get(i).getYidou())) {
				yidouLevelsArr.get(i).getLlParent().setClickable(true);
				yidouLevelsArr.get(i).getDescriptionTextView().setTextColor(Color.parseColor(getResources().getString(R.color.text_dark)));
			} else {
				yidouLevelsArr.get(i).getLlParent().setClickable(false);
				yidouLevelsArr.get(i).getDescriptionTextView().setTextColor(Color.parseColor(getResources().getString(R.color.login_dividelinecolor)));
				// Unchecking a disabled level keeps it out of getUseYidou and getRealMoney, so an
				// earlier choice cannot survive a smaller amount.
				yidouLevelsArr.get(i).getCheckBox().setChecked(false);
			}
		}
	}

	/**
	 * Returns the yidou of the checked level, or "" when none is checked; that value is signed as
	 * the "yidou" field.
	 */
	String getUseYidou() {
		String s = "";
		for (int i = 0; i < yidouLevelsArr.size(); i++) {
			if (yidouLevelsArr.get(i).getCheckBox().isChecked()) {
				s = yidouLevelsArr.get(i).getYidou();
			}
		}
		if(TextUtils.isEmpty(s)) s = "";
		return s;
	}

	/**
	 * Takes the checked level's money off the typed amount, or returns the amount unchanged when
	 * no level is checked or the amount is empty.
	 */
	String getRealMoney(String moneyStr) {
		String nowUseYidouMoney = "";
		for (int i = 0; i < yidouLevelsArr.size(); i++) {
			if (yidouLevelsArr.get(i).getCheckBox().isChecked()) {
				nowUseYidouMoney = yidouLevelsArr.get(i).getMoney();
			}
		}
		if(TextUtils.isEmpty(nowUseYidouMoney) || TextUtils.isEmpty(moneyStr)) {
			return moneyStr;
		} else {
			
			// BigDecimal keeps decimal text exact: "50.5" minus "2" gives "48.5".
			return new BigDecimal(moneyStr).subtract(new BigDecimal(nowUseYidouMoney)).toPlainString();
		}
	}

	/**
	 * Shows the saved balance, or "0元" when none is saved, and the merchant name.
	 */
	void setValues() {
		if (!TextUtils.isEmpty(mim.getMymoney()))
			tv_balance.setText(mim.getMymoney() + "元");
		else
			tv_balance.setText("0元");

		tv_name.setText(name);
		if ("webview".equals(type)) {
			// In the "webview" case the amount comes from the extra and cannot be edited, and the
			// yidou section is hidden. setText also fires the text watcher, which re-runs
			// changeClickAble.
			ev_num.setText(paymoney);
			ev_num.setEnabled(false);
			rl_yidou_parent.setVisibility(View.GONE);
		}
		
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		// The title is a string resource with all of its spaces removed.
		top_title.setText(getString(R.string.f1_concern_button_text).replaceAll(" ", ""));
		
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		ev_num = (EditText) findViewById(R.id.ev_num);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_now_yidou = (TextView) findViewById(R.id.tv_now_yidou);
		
		ev_num.addTextChangedListener(new TextWatcher() {

	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	        }

	        // Editing s inside this callback fires it again with the new text, so each pass trims
	        // at most one character.
	        public void afterTextChanged(Editable s) {   

	            // A two-character value starting with "0" and not ending in "." loses its second
	            // character, so "05" becomes "0".
	            if (s.length() == 2 && s.toString().startsWith("0")
	                    && !s.toString().endsWith(".")) {
	                s.delete(1, 2);
	            } else if ("00".equals(s.toString())) {
	                s.delete(1, 2);
	            } else if ("0.00".equals(s.toString())) {
	                // "0.00" becomes "0.0"; the branch after it cuts any third decimal digit, so
	                // "1.234" becomes "1.23".
	                s.delete(2, 3);
	            } else if (s.toString().contains(".")
	                    && s.toString().length()
	                            - s.toString().indexOf(".") > 3) {
	                s.toString().substring(0,
	                        s.toString().length() - 1);
	                s.delete(s.toString().length() - 1,
	                        s.toString().length());
	            } else {
	                s.toString();
	            }
	            
	            
	            if (!TextUtils.isEmpty(s.toString()) && !".".equals(s.toString())) {
	            	changeClickAble(s.toString());
	            } else {
	            	changeClickAble("0.1");
	            }
	        }
	    });
		
		ll_yidoulevels_parent = (LinearLayout) findViewById(R.id.ll_yidoulevels_parent);
		rl_yidou_parent = (RelativeLayout) findViewById(R.id.rl_yidou_parent);
	}

	/**
	 * Returns true only when an amount is entered and it does not exceed the saved balance, or no
	 * balance is saved. A larger amount opens the recharge dialog, and an empty field or "." shows
	 * a toast. The full typed amount is compared, not the amount left after the yidou deduction.
	 */
	public boolean validate() {
		boolean b = false;
		if (ev_num.getText().toString().trim().equals("") || ev_num.getText().toString().trim().equals(".")) {
			Tools.toastStr(this, "请输入金额！");
		} else {
			if (!TextUtils.isEmpty(mim.getMymoney())
					&& Double.parseDouble(ev_num.getText().toString().trim()) > Double
							.parseDouble(mim.getMymoney())) {
				b = false;
				goCharge();
			} else
				b = true;

		}
		return b;
	}

	void goToPay() {
		// Digits [1,2,3,4,5,6] join to "123456", and only the MD5 of that string is signed.
		String pswStr = "";
		for (Integer p : pswList) {
			pswStr += p;
		}

		// "money" is the amount after the yidou deduction and "totalmoney" is the raw typed
		// amount. The signed fields travel only inside the sign value, next to the act name and
		// session.
		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "paycode", "money","yidou","totalmoney",
						"SecurityCode", "paypassword", "session" },
				new String[] { Tools.getValue(this, "account"), paycode, getRealMoney(ev_num.getText().toString()), getUseYidou(), ev_num.getText().toString(),
						SecurityCode, Tools.MD5(pswStr),
						Tools.getSession(this) });

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" },
				new String[] { signStr, "user_consumer",
						Tools.getSession(this) });
		requestStep2("https://czk.payhost.example", "/app_user.php", rp);

		// The post is asynchronous, so the popup closes and the digits are cleared right away,
		// while the reply is handled in requestStep2.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			resetPopWindow();
		}
	}

	/**
	 * A progress dialog stays up until the reply arrives. The finally block dismisses it on every
	 * success path, including the early return and a JSON parse failure. A reply without
	 * "user_consumer" in data does nothing further.
	 */
	public void requestStep2(String urlHead, String urlBody, RequestParams rp) {

		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);// ROOT
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								F1_ConsumeActivity.this);
					}

					// When the status carries an error, the helper reports it and this returns
					// with the user still on this screen.
					if (ExceptionToastTools.ifError(sm, F1_ConsumeActivity.this))
						return;
					JSONObject jsonObj_Newdata = jObj.getJSONObject("data");
					if (jsonObj_Newdata.has("user_consumer")) {
						JSONObject o = jsonObj_Newdata
								.getJSONObject("user_consumer");
						String money = o.optString("money");
						String time = o.optString("time");
						String channelmsgid = o.optString("channelmsgid");
						// The server's returned balance replaces the saved one before the result
						// screen opens, so later screens read the new value.
						mim.setMymoney(money);
						MineInfoModel
								.saveJson(F1_ConsumeActivity.this, mim);
						Intent intent = new Intent();
						intent.setClass(F1_ConsumeActivity.this,
								F2_PayDoneActivity.class);
						intent.putExtra("isSuccess", "1");
						// The result screen gets the raw typed amount, not the amount after the
						// deduction.
						intent.putExtra("money", ev_num.getText().toString());
						intent.putExtra("time", time);
						intent.putExtra("name", name);
						intent.putExtra("channelmsgid", channelmsgid);
						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure shows a toast and opens the failure result screen.
				dialog.dismiss();
				Tools.toastStr(F1_ConsumeActivity.this, "网络连接失败！");
				failedTo();

			}
		});
	}

	/**
	 * Opens the result screen with isSuccess "0" without finishing, so going back returns here.
	 */
	void failedTo() {
		Intent intent = new Intent();
		intent.setClass(this, F2_PayDoneActivity.class);
		intent.putExtra("isSuccess", "0");
		startActivity(intent);
	}

	// For WebView
	void goToPay2() {
		String pswStr = "";
		for (Integer p : pswList) {
			pswStr += p;
		}

		// For the "webview" path the signature covers proid and the raw amount with no yidou
		// field, under the act name "user_buypro".
		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "proid", "money", "paypassword",
						"session" },
				new String[] { Tools.getValue(this, "account"), proid,
						ev_num.getText().toString(), Tools.MD5(pswStr),
						Tools.getSession(this) });

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" },
				new String[] { signStr, "user_buypro",
						Tools.getSession(this) });
		requestStep3("https://czk.payhost.example", "/app_user.php", rp);

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			resetPopWindow();
		}
	}

	/**
	 * Like requestStep2, but a status error also opens the failure screen. A success sets
	 * StaticValues.webview_succeed_flag and sends an empty channelmsgid.
	 */
	public void requestStep3(String urlHead, String urlBody, RequestParams rp) {

		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);// ROOT
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								F1_ConsumeActivity.this);
					}

					if (ExceptionToastTools.ifError(sm, F1_ConsumeActivity.this)) {
						failedTo();
						return;
					}
					JSONObject jsonObj_Newdata = jObj.getJSONObject("data");
					if (jsonObj_Newdata.has("user_buypro")) {
						Tools.log("-----succeed");
						JSONObject o = jsonObj_Newdata

						.getJSONObject("user_buypro");
						String money = o.optString("money");
						String time = o.optString("time");
						String proid = o.optString("proid");
						mim.setMymoney(money);
						MineInfoModel.saveJson(F1_ConsumeActivity.this,
								mim);
						Intent intent = new Intent();
						StaticValues.webview_succeed_flag = true;
						intent.setClass(F1_ConsumeActivity.this,
								F2_PayDoneActivity.class);
						intent.putExtra("isSuccess", "1");
						intent.putExtra("money", ev_num.getText().toString());
						intent.putExtra("time", time);
						intent.putExtra("name", name);
						intent.putExtra("channelmsgid", "");
						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Tools.toastStr(F1_ConsumeActivity.this, "网络连接失败！");
				failedTo();
			}
		});
	}

	// 弹窗遮罩设置
	RelativeLayout popupLayout;
	/**
	 * Built on the first showPayPopup call and reused afterwards; popupLayout is null until then,
	 * which setPopUpValues checks.
	 */
	private PopupWindow popupWindow;

	/**
	 * Refreshed on every show, because the amount or the chosen level may have changed since the
	 * last one.
	 */
	void setPopUpValues() {
		if (popupLayout != null) {
			((TextView) popupLayout.findViewById(R.id.tv_name)).setText(name);
			((TextView) popupLayout.findViewById(R.id.tv_money)).setText("￥"
					+ getRealMoney(ev_num.getText().toString()));
		}
	}

	// 若打开新窗口
	private void showPayPopup() {

		if (popupWindow == null) { // 动画
			int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			int displayHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
			popupLayout = (RelativeLayout) RelativeLayout.inflate(this,
					R.layout.f1_consume_view, null);
			// The popup is sized to the whole display.
			popupWindow = new PopupWindow(popupLayout, displayWidth,
					displayHeight);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimationTranslate);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			
			// The six password boxes are added in order, so the box at index n shows digit n+1.
			pswViewList.clear();
			pswViewList.add((TextView)popupLayout.findViewById(R.id.tv_psw1));
			pswViewList.add((TextView)popupLayout.findViewById(R.id.tv_psw2));
			pswViewList.add((TextView)popupLayout.findViewById(R.id.tv_psw3));
			pswViewList.add((TextView)popupLayout.findViewById(R.id.tv_psw4));
			pswViewList.add((TextView)popupLayout.findViewById(R.id.tv_psw5));
			pswViewList.add((TextView)popupLayout.findViewById(R.id.tv_psw6));

			
			
		}
		setPopUpValues();
		showPopup();

	}

	private void showPopup() {

		// The top bar is used only as the anchor; CENTER with zero offsets puts the popup in the
		// middle of the screen.
		popupWindow.showAtLocation((View)findViewById(R.id.ll_top_bar), Gravity.CENTER, 0, 0);
	}

	/**
	 * Removes the last digit and blanks its box, and does nothing when no digit is typed.
	 */
	void delPsw() {
		if(pswList.size() > 0) {
			TextView tv = pswViewList.get(pswList.size()-1);
			pswList.remove(pswList.size()-1);
			tv.setText("");
		}
	}
	
	/**
	 * Taps after six digits are ignored. The sixth digit fills the last box and sends the payment
	 * at once, by goToPay2 for "webview" and goToPay otherwise.
	 */
	void addPsw(int num) {
		if(pswList.size() == 6)
			return;
		pswList.add(num);
		pswViewList.get(pswList.size()-1).setText("*");
		if(pswList.size() == 6) {
			if ("webview".equals(type)) {
				goToPay2();
			} else {
				goToPay();
			}
		}
	}

	/**
	 * Clears the digits and every box so the next opening starts empty.
	 */
	void resetPopWindow() {
		pswList.clear();
		for (TextView view : pswViewList) {
			view.setText("");
		}
	}

	/**
	 * Request code 50 sends a positive answer to the recharge screen in onPositiveButtonClicked.
	 */
	void goCharge() {
		SimpleDialogFragment
				.createBuilder(this,
						getSupportFragmentManager())
				.setMessage("账户余额不足，请先充值!")
				.setPositiveButtonText("现在就去")
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(50).setTag("custom-tag").show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// The popup opens only after validate passes, with the soft keyboard closed first.
		case R.id.tv_submit:
			if (validate()) {
				Tools.colseKeyBoard(this);
				showPayPopup();
			}
			break;
		case R.id.iv_close: // 关闭
			if (popupWindow != null) {
				popupWindow.dismiss();
				resetPopWindow();
			}
			break;
		case R.id.tv_1: // 1
			addPsw(1);
			break;
		case R.id.tv_2: // 2
			addPsw(2);

			break;
		case R.id.tv_3: // 3
			addPsw(3);

			break;
		case R.id.tv_4: // 4
			addPsw(4);
			break;
		case R.id.tv_5: // 5
			addPsw(5);

			break;
		case R.id.tv_6: // 6
			addPsw(6);

			break;
		case R.id.tv_7: // 7
			addPsw(7);

			break;
		case R.id.tv_8: // 8
			addPsw(8);

			break;
		case R.id.tv_9: // 9
			addPsw(9);

			break;
		case R.id.tv_0: // 0
			addPsw(0);
			break;
		case R.id.ll_back_arrow: // 点击退格
			delPsw();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

		switch (requestCode) {
		case 42:

			break;
		// Code 50 is the insufficient-balance dialog from goCharge.
		case 50:
			Template.goToActivity(this, WXPayEntryActivity.class);

			break;
		}
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

}
