/*
 * Runs the account top-up screen: the user types or picks an amount, and tapping the ICBC, WeChat
 * or Alipay row first runs validate(). The ICBC row stores the amount in a static field and opens
 * IcbcPayActivity. The Alipay and WeChat rows post a signed user_chongzhi request that differs
 * only in paytype, then pass the reply to MyAlipay or to the WeChat SDK as a PayReq. WeChat
 * returns its result by intent, which init() or onNewIntent() hands to handleIntent so that
 * onResp() runs. Each step reads the amount again from ev_money, so the field must still hold it
 * when a result arrives.
 */
package com.rensavel.vip.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.activity.BaseActivity;
import com.rensavel.vip.activity.IcbcPayActivity;
import com.rensavel.vip.alipay.MyAlipay;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.WXPayModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements
		View.OnClickListener, IWXAPIEventHandler, ISimpleDialogListener,
		IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	ImageView iv_back;
	ImageView iv_search;
	ImageView iv_location;
	RelativeLayout ll_zfb_parent;
	RelativeLayout rl_icbc_parent;
	RelativeLayout rl_wx_parent;
	private IWXAPI api;
	TextView top_title;
	EditText ev_money;
	/**
	 * init() overwrites these defaults with stored settings; for the visibility flags, "1" shows a
	 * payment row and anything else hides it.
	 */
	String limitMoney = "50";
	String isZfbVisible = "0";
	String isWxVisible = "0";
	String isIcbcVisible = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// init() looks up views with findViewById, so this layout must be in place before init()
		// runs.
		Template.initMe(this, R.layout.g1_charge_activity, this.getClass());
		init();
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

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.g1_topbar_title_text));
		iv_search.setVisibility(View.INVISIBLE);
		iv_location.setVisibility(View.INVISIBLE);

		rl_icbc_parent = (RelativeLayout) findViewById(R.id.rl_icbc_parent);
		rl_wx_parent = (RelativeLayout) findViewById(R.id.rl_wx_parent);
		ll_zfb_parent = (RelativeLayout) findViewById(R.id.ll_zfb_parent);
		
		// An empty stored flag falls back to "0" below, which hides that payment row.
		limitMoney = Tools.getValue(this, "var_chuzhilimit");
		isZfbVisible = Tools.getValue(this, "var_isalipay");
		isWxVisible = Tools.getValue(this, "var_isweixinpay");
		isIcbcVisible = Tools.getValue(this, "var_isicbcpay");
		if(TextUtils.isEmpty(isZfbVisible))
		{
			isZfbVisible="0";
		}
		if(TextUtils.isEmpty(isWxVisible))
		{
			isWxVisible="0";
		}
		if(TextUtils.isEmpty(isIcbcVisible))
		{
			isIcbcVisible="0";
		}
		// ICBC payment is always shown, regardless of the stored setting
		isIcbcVisible = "1";
		if("1".equals(isIcbcVisible))
		{
			rl_icbc_parent.setVisibility(View.VISIBLE);
		}else
		{
			rl_icbc_parent.setVisibility(View.GONE);
		}
		if("1".equals(isZfbVisible))
		{
			ll_zfb_parent.setVisibility(View.VISIBLE);
		}else
		{
			ll_zfb_parent.setVisibility(View.GONE);
		}
		if("1".equals(isWxVisible))
		{
			rl_wx_parent.setVisibility(View.VISIBLE);
		}else
		{
			rl_wx_parent.setVisibility(View.GONE);
		}
		
		ev_money = (EditText) findViewById(R.id.ev_money);
		ev_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sertext, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable text) {

				// A field holding only "0" is cleared, so an amount can never start with zero.
				// Clearing it fires this watcher again, but with empty text, so it does not loop.
				if (text.toString().length() == 1
						&& text.toString().equals("0")) {
					
					ev_money.setText("");

				}

			}
		});
		
		// validate() parses limitMoney with parseDouble, which would throw on an empty string, so
		// an unset limit falls back to 50.
		if(TextUtils.isEmpty(limitMoney)) {
			limitMoney = "50";
		}
	
		ev_money.setHint("最低金额"+limitMoney+"元");
		
		
		// WeChat starts this activity to deliver a payment result, so the launching intent is
		// passed to handleIntent right away; a result in it reaches onResp().
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Returns true only for an acceptable amount and shows a toast on each rejection. For a
	 * digits-only entry the amount must be above zero, a multiple of 10 and at least limitMoney.
	 * With a limit of 50, "120" passes, "45" fails the multiple-of-10 check and "40" fails the
	 * minimum.
	 */
	public boolean validate() {

		String psw = ev_money.getText().toString();
		boolean resultFlag = false;
		if (TextUtils.isEmpty(psw)) {
			Tools.toastStr(this, "请输入金额");
			resultFlag = false;
		} else {
			if (TextUtils.isDigitsOnly(psw)) {
				// isDigitsOnly has already passed, so parseDouble cannot throw on this text.
				if (Double.parseDouble(psw) <= 0) {
					Tools.toastStr(this, "请输入大于零的金额");
					resultFlag = false;
					return resultFlag;
				} else {
					if (Double.parseDouble(psw) % 10 != 0) {
						Tools.toastStr(this, "输入金额必须为10的整数倍！");
						resultFlag = false;
						return resultFlag;
					}
					if(Double.parseDouble(psw) < Double.parseDouble(limitMoney))
					{
						Tools.toastStr(this, "充值金额最低为"+limitMoney+"元");
						resultFlag = false;
						return resultFlag;
					}
				}

				resultFlag = true;
			} else {
				resultFlag = true;
			}
		}
		return resultFlag;
	}

	void goRegister() {
		Tools.log("-----goRegister ");
		// The card number, amount, paytype "2" (goAlipay uses "1") and session are covered by the
		// signature, while the posted fields are only sign, act and session.
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"money", "paytype", "session" }, new String[] {
				Tools.getValue(this, "account"),
				ev_money.getText().toString(), "2", Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_chongzhi", Tools.getSession(this) });

		requestStep2("https://pay.example", "/app_user.php", rp);

	}

	public void requestStep2(String urlHead, String urlBody, RequestParams rp) {
		// The dialog is dismissed in the finally block or in onFailure, so it closes after a
		// success, a JSON error or a network failure.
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
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;

					// sm stays null when the reply has no "status" key, and that null is what
					// ifError receives.
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								WXPayEntryActivity.this);
					}

					if (!ExceptionToastTools.ifError(sm,
							WXPayEntryActivity.this)) {

						// A missing "data" or "user_chongzhi" object throws JSONException, which
						// is caught below without sending any pay request.
						JSONObject jsonObj_Newdata = jObj.getJSONObject("data")
								.getJSONObject("user_chongzhi");

						WXPayModel wp = WXPayModel.getPayModel(jsonObj_Newdata);
						sendPayReq(wp);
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
				Tools.toastStr(WXPayEntryActivity.this, "网络连接失败！");

			}
		});

	}

	void goAlipay() {
		Tools.log("-----goRegister ");
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"money", "paytype", "session" }, new String[] {
				Tools.getValue(this, "account"),
				ev_money.getText().toString(), "1", Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_chongzhi", Tools.getSession(this) });

		requestStep("https://pay.example", "/app_user.php", rp);

	}

	public void requestStep(String urlHead, String urlBody, RequestParams rp) {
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
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;

					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								WXPayEntryActivity.this);
					}

					if (!ExceptionToastTools.ifError(sm,
							WXPayEntryActivity.this)) {
						// The amount is read again from the field when the reply arrives and is
						// kept in StaticValues.addMoney.
						StaticValues.addMoney = Double
								.parseDouble(ev_money.getText().toString());
						// optString returns an empty string instead of throwing when
						// "user_chongzhi" is absent, and that string becomes MyAlipay.result.
						String jsonObj_Newdata = jObj.getJSONObject("data")
								.optString("user_chongzhi");

						// The order matters: MyAlipay is initialised with this activity, given the
						// server's order string and only then started.
						MyAlipay.initMe(WXPayEntryActivity.this);
						MyAlipay.result = jsonObj_Newdata.toString();
						MyAlipay.getInstance().doLogin();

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
				Tools.toastStr(WXPayEntryActivity.this, "网络连接失败！");

			}
		});

	}

	/**
	 * Builds a PayReq from the server's prepay reply, using the same app id the API was registered
	 * with, and hands it to WeChat; the outcome comes back later through onResp().
	 */
	private void sendPayReq(WXPayModel wp) {

		PayReq req = new PayReq();
		req.appId = "WX_APP_ID_PLACEHOLDER";
		req.partnerId = wp.getPartnerid();
		req.prepayId = wp.getPrepayid();
		req.nonceStr = wp.getNoncestr();
		req.timeStamp = wp.getTimestamp();
		req.packageValue = wp.getPackageValue();
		req.sign = wp.getSign();
		api.sendReq(req);
		Tools.log("------in");
	}

	/**
	 * Moves the cursor to the end of the amount after a preset value is filled in, so further
	 * typing appends to it.
	 */
	void setTextLine() {
		CharSequence text = ev_money.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_10:
			ev_money.setText("10");
			setTextLine();
			break;
		case R.id.tv_50:
			ev_money.setText("50");
			setTextLine();
			break;
		case R.id.tv_100:
			ev_money.setText("100");
			setTextLine();
			break;
		case R.id.tv_200:
			ev_money.setText("200");
			setTextLine();
			break;
		case R.id.ll_icbc:
			if(validate())
			{
				String psw = ev_money.getText().toString();
				// The amount is stored in StaticValues.chongzhiMoney before IcbcPayActivity opens;
				// validate() has passed, so for digit input the value is a checked amount.
				StaticValues.chongzhiMoney = Double
						.parseDouble(psw);
				Template.goToActivity(WXPayEntryActivity.this,IcbcPayActivity.class);
			}
			break;
		case R.id.ll_wx:
			if(validate())
			{
				// minimum WeChat SDK API level that supports payment
				boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
				if (!isPaySupported) {
					Tools.toastStr(WXPayEntryActivity.this, "微信版本不支持支付！请升级微信客户端");
				} else {

					goRegister();
				}
			}
		
			break;
		case R.id.ll_zfb:
			if(validate())
			{
				goAlipay();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onListItemSelected(String value, int number) {
		super.onListItemSelected(value, number);
	}

	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		super.onPositiveButtonClicked(requestCode);

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent, and handleIntent routes a
		// WeChat result from it to onResp().
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Tools.log("onPayFinish, errCode = " + resp.errCode + " "
				+ resp.errStr);
		String errMessage = null;

		// 5: WeChat pay command
		if (resp.getType() == 5) {
			// An errCode of 0 means success. The cached balance from getMymoney() is parsed, the
			// amount currently in ev_money is added and the sum is saved back; for example "100.0"
			// plus 50 is stored as "150.0". A failed payment reports its error code instead.
			if (resp.errCode == 0) {
				errMessage = "支付成功";
				MineInfoModel mineInfo = Template.getUserModel(this);
				StaticValues.addMoney = Double
						.parseDouble(ev_money.getText().toString());

				double num = Double.parseDouble(mineInfo.getMymoney())
						+ StaticValues.addMoney;
				String numStr = num + "";
				mineInfo.setMymoney(numStr);
				MineInfoModel.saveJson(this, mineInfo);
			} else {
				errMessage = "支付失败,错误码" + resp.errCode;
			}
			// One result dialog is shown for both success and failure, with the message chosen
			// above.
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
					.setTitle("支付结果").setMessage(errMessage)
					.setPositiveButtonText(R.string.button_ok)
					.setTag("custom-tag").show();

		}

	}

}
