/*
 * Collects a bank card number, phone number and SMS code, then runs a two-step recharge against
 * the pay server for the amount in StaticValues.chongzhiMoney. A saved card and phone are shown
 * masked, while the unmasked values are kept in s_true_card and s_true_phone, which feed both
 * signed requests. Tapping the code button posts a signed request whose response supplies
 * s_uniqueid and starts a resend countdown. The pay button validates input and opens a
 * confirmation dialog with request code 43, whose positive button posts the recharge request
 * carrying s_uniqueid and the typed code; a returned order id saves the card and phone and opens
 * the success screen.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IcbcPayActivity extends BaseActivity implements View.OnClickListener,
		ISimpleDialogCancelListener, ISimpleDialogListener {

	ImageView iv_back, iv_search, iv_location;
	TextView top_title;

	EditText ev_card, ev_phone, ev_yzm;
	TextView tv_yzm, tv_pay;

	/**
	 * True while a field shows a masked saved value; the first edit of that field clears it.
	 */
	boolean b_card = false, b_phone = false;
	/**
	 * Unmasked card and phone used for validation and signing, since the fields may show masked
	 * text instead.
	 */
	String s_true_card = "", s_true_phone = "";

	/**
	 * Set from the verification-code response and sent back in the recharge request; it stays
	 * empty until a code has been requested.
	 */
	String s_uniqueid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.activity_icbcpay, this.getClass());
		init();
	}

	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(getString(R.string.icbc_topbar_title_text));

		iv_search.setVisibility(View.INVISIBLE);
		iv_location.setVisibility(View.INVISIBLE);

		ev_card = (EditText) findViewById(R.id.ev_card);
		ev_phone = (EditText) findViewById(R.id.ev_phone);
		ev_yzm = (EditText) findViewById(R.id.ev_yzm);
		tv_yzm = (TextView) findViewById(R.id.tv_getcheckcode);
		tv_pay = (TextView) findViewById(R.id.tv_payp);

		tv_yzm.setOnClickListener(this);
		tv_pay.setOnClickListener(this);

		// These keys are written only after a successful recharge, so a first visit starts from
		// whatever Tools.getValue returns for an unsaved key.
		ev_card.setText(Tools.getValue(this, "icbccard"));
		ev_phone.setText(Tools.getValue(this, "icbcphone"));
		s_true_card = Tools.getValue(this, "icbccard");
		s_true_phone = Tools.getValue(this, "icbcphone");

		// Only a 19-character saved card is masked, keeping its last four digits, so a card ending
		// in 1234 shows as "**** **** **** *** 1234".
		if (!ev_card.getText().toString().equals("") && ev_card.getText().toString().length() == 19) {
			b_card = true;
			String tempstr = ev_card.getText().toString().substring(ev_card.getText().toString().length()-4);
			if (ev_card.getText().toString().length() == 19) {
				ev_card.setText("**** **** **** *** " + tempstr);
			}
		}
		// An 11-character phone keeps its first three and last four digits, e.g. 12345678901 shows
		// as 123****8901, which is still 11 characters long.
		if (!ev_phone.getText().toString().equals("") && ev_phone.getText().toString().length() == 11) {
			b_phone = true;
			String tempstr = ev_phone.getText().toString().substring(0, 3);
			String tempstr2 = ev_phone.getText().toString().substring(ev_phone.getText().toString().length()-4);
			ev_phone.setText(tempstr + "****" + tempstr2);
		}

		// The watchers are attached after the masking above, so those setText calls do not trigger
		// them.
		ev_card.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing a masked card wipes the field so the whole number is retyped; the nested
				// setText re-enters this method with b_card already false.
				if (b_card) {
					b_card = false;
					s_true_card = "";
					ev_card.setText("");
				}
				s_true_card = s.toString();
			}
		});

		ev_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the card field: the first edit of a masked phone clears it.
				if (b_phone) {
					b_phone = false;
					s_true_phone = "";
					ev_phone.setText("");
				}
				s_true_phone = s.toString();
			}
		});
	}

	@Override
	public void onCancelled(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 43 is the request code of the pay confirmation dialog; the sign covers the six
		// code-request fields plus s_uniqueid and the typed SMS code under icbcpsw, while only
		// sign, act and session are posted.
		if (requestCode == 43) {
			String signStr = ParameterTools
					.getSign(new String[] { "money", "kahao", "paytype",
							"session", "mobile", "Bankcardnumber", "uniqueid", "icbcpsw" },
							new String[] { StaticValues.chongzhiMoney + "",
									Tools.getValue(this, "account"), "3",
									Tools.getSession(IcbcPayActivity.this),
									s_true_phone, s_true_card, s_uniqueid, ev_yzm.getText().toString() });
			RequestParams rp = ParameterTools.getRequestParams(new String[] {
					"sign", "act", "session" }, new String[] { signStr,
					"user_chongzhi", Tools.getSession(this) });
			requestRecharge("https://pay.example", "/app_user.php",
					rp);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_getcheckcode: {
			// Card length is checked on the unmasked value, but phone length is checked on the
			// field text, which a masked phone also passes at 11 characters.
			if (s_true_card.length() != 19) {
				Tools.toastStr(this, "银行卡号格式不正确");
				break;
			}
			if (ev_phone.getText().toString().length() != 11) {
				Tools.toastStr(this, "手机号码格式不正确");
				break;
			}
			// Signed without uniqueid or code, this request asks the server to send the SMS code.
			String signStr = ParameterTools
					.getSign(new String[] { "money", "kahao", "paytype",
							"session", "mobile", "Bankcardnumber" },
							new String[] { StaticValues.chongzhiMoney + "",
									Tools.getValue(this, "account"), "3",
									Tools.getSession(IcbcPayActivity.this),
									s_true_phone, s_true_card });
			RequestParams rp = ParameterTools.getRequestParams(new String[] {
					"sign", "act", "session" }, new String[] { signStr,
					"user_chongzhi", Tools.getSession(this) });
			requestYzm("https://pay.example", "/app_user.php",
					rp);
		}
			break;
		case R.id.tv_payp: {
			if (s_true_card.length() != 19) {
				Tools.toastStr(this, "银行卡号格式不正确");
				break;
			}
			if (ev_phone.getText().toString().length() != 11) {
				Tools.toastStr(this, "手机号码格式不正确");
				break;
			}
			// The SMS code must be exactly 6 characters before the confirmation dialog appears.
			if (ev_yzm.getText().toString().length() != 6) {
				Tools.toastStr(this, "短信验证码格式不正确");
				break;
			}
			// Nothing is sent here; confirming reaches onPositiveButtonClicked with request code
			// 43.
			SimpleDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setMessage("确定要充值" + StaticValues.chongzhiMoney + "元？")
					.setPositiveButtonText(R.string.button_ok)
					.setNegativeButtonText(R.string.button_cancel)
					.setRequestCode(43).setTag("custom-tag")
					.show();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 发起网络请求
	 * 
	 * @param urlHead
	 * @param urlBody
	 * @param rp
	 */
	public void requestYzm(String urlHead, String urlBody,
			RequestParams rp) {
		// The progress dialog is dismissed in the finally block, which also runs on the early
		// return after an error status, and in onFailure.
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
					// Without a status object sm stays null and is passed to ifError as is; a true
					// result stops handling.
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								IcbcPayActivity.this);
					}
					if (ExceptionToastTools.ifError(sm, IcbcPayActivity.this)) {
						return;
					}
					JSONObject jsonObj = jObj.getJSONObject("data")
							.getJSONObject("user_chongzhi");
					if (jsonObj != null) {

						// The button stays unclickable until countdownRunnable counts past zero.
						tv_yzm.setClickable(false);
						handler.postDelayed(countdownRunnable, 1000);

						// optString yields an empty string when uniqueid is absent.
						s_uniqueid = jsonObj.optString("uniqueid");
						Tools.toastStr(IcbcPayActivity.this, "短信验证码已发出，请注意查收");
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

			}

		});
	}

	public void requestRecharge(String urlHead, String urlBody,
			RequestParams rp) {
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
								IcbcPayActivity.this);
					}
					if (ExceptionToastTools.ifError(sm, IcbcPayActivity.this)) {
						return;
					}
					JSONObject jsonObj = jObj.getJSONObject("data")
							.getJSONObject("user_chongzhi");
					if (jsonObj != null) {
						// Only a non-empty order id counts as success; the unmasked card and phone
						// are then saved under the keys init reads back.
						String s_orderid = jsonObj.optString("orderid");
						if (!TextUtils.isEmpty(s_orderid)) {
							Tools.setValue(IcbcPayActivity.this, "icbccard", s_true_card);
							Tools.setValue(IcbcPayActivity.this, "icbcphone", s_true_phone);
							finish();
							Template.goToActivity(IcbcPayActivity.this, IcbcPaySuccessActivity.class);
						} else {
							// An empty order id leaves the form open with its current values.
							Tools.toastStr(IcbcPayActivity.this, "充值失败！");
						}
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

			}

		});
	}

	/**
	 * Seconds left before a new code may be requested; restored to 60 when the countdown ends.
	 */
	int timeNum = 60;

	Handler handler = new Handler();
	// Counts down once per second until the verification code can be requested again
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			// Trace: the first tick, one second after the code is sent, shows 59; the tick after 0
			// drops to -1, restores the label, re-enables the button and resets to 60, so the
			// button is locked for about 61 seconds.
			timeNum--;
			if (timeNum < 0) {
				tv_yzm.setText("获取验证码");
				tv_yzm.setClickable(true);
				timeNum = 60;
				handler.removeCallbacks(this);
			} else {
				tv_yzm.setText(timeNum + "秒后重发");
				handler.postDelayed(countdownRunnable, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops a pending countdown tick so it cannot update views after the activity is
		// destroyed.
		handler.removeCallbacks(countdownRunnable);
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
}
