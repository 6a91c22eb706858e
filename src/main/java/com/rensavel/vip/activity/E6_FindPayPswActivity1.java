/*
 * Runs the first screen of finding the payment password. The user enters a phone number and
 * requests an SMS code (step 1 of user_find_pay_psw). The typed code is then checked on the device
 * against the sms_rnd_char value the server returned. When the check passes, the phone number and
 * sms_rnd_char go to E6_FindPayPswActivity2 and this screen closes. A bound SMS listener service
 * extracts a standalone 6-digit code from incoming messages, and a main-thread handler fills it
 * into the code field, while a countdown runnable keeps the request control disabled for about a
 * minute.
 */
package com.rensavel.vip.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.service.SMSListenerService;
import com.rensavel.vip.sms.SmsHandler;
import com.rensavel.vip.sms.SmsInfo;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class E6_FindPayPswActivity1 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Launch mode from the intent; getValues maps a missing value to "", so type.equals("find") in
	 * onClick never runs on null.
	 */
	String type;
	ImageView iv_back;
	ImageView iv_search;
	TextView top_title;
	ImageView iv_location;
	SMSListenerService smsListenerService;
	TextView tv_getcheckcode;
	TextView tv_register;
	EditText ev_checkcode;
	EditText ev_phone;
	/**
	 * Set only by a successful code request; it is null until then, and an empty or absent server
	 * value is stored as "".
	 */
	String sms_rnd_char;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.a3_reset_activity2, getClass());
		getValues();
		init();
	}

	@Override
	protected void onDestroy() {
		// Unbinds only if onServiceConnected has assigned the service.
		if (smsListenerService != null) {
			unbindService(conn);
		}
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

	Intent intent = null;

	void getValues(){
		type=getIntent().getStringExtra("type");
		if(TextUtils.isEmpty(type)){
			type="";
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

		top_title.setText(getString(R.string.e6_findpaypsw_topbar_title_text));

		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		ev_phone = (EditText) findViewById(R.id.ev_phone);
		ev_checkcode = (EditText) findViewById(R.id.ev_checkcode);
		tv_getcheckcode = (TextView) findViewById(R.id.tv_getcheckcode);
		intent = new Intent("com.rensavel.vip.RECEIVE_SMS").setPackage(getPackageName());
		bindService(intent, conn, BIND_AUTO_CREATE);
		

		// Bound to the main thread's looper, so the SMS callback updates the EditText on the UI
		// thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ev_checkcode.setText(smsCode);
			}

		};
	}

	/**
	 * The phone number only has to be 11 characters long, with no digit check. The typed code is
	 * hashed with Tools.MD5 and compared with sms_rnd_char; before any successful request
	 * sms_rnd_char is null, so equals returns false and the code is reported wrong.
	 */
	public boolean validate() {
		boolean valid = true;
		String phone = ev_phone.getText().toString();
		if (phone.length() != 11) {
			Tools.toastStr(E6_FindPayPswActivity1.this, "请输入正确的手机号码");
			valid = false;
		} else if (!Tools.MD5(ev_checkcode.getText().toString()).equals(
				sms_rnd_char)) {
			Tools.toastStr(E6_FindPayPswActivity1.this, "验证码不正确");
			valid = false;
		}
		return valid;
	}

	/**
	 * Step 1 signs the typed mobile number with kahao, step "1" and session; the number's length
	 * is checked only later, in validate.
	 */
	void goGetCheckCode() {
		tv_getcheckcode.setClickable(false);
		countdownHandler.postDelayed(countdownRunnable, 1000);
		String signStr = ParameterTools.getSign(new String[] { "mobile",
				"kahao","step", "session" }, new String[] {
				ev_phone.getText().toString(),
				Tools.getValue(this, "account"), "1", Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" },
				new String[]

				{
						signStr,
						"user_find_pay_psw",
						Tools.getSession(this)

				});
		requestCheckCode("http://api.example", "/app_user.php", rp);
	}

	public void requestCheckCode(String urlHead, String urlBody, RequestParams rp) {

		final MyProgressDialog dialog = new MyProgressDialog(
				E6_FindPayPswActivity1.this);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				JSONObject jObj;
				try {
					jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								E6_FindPayPswActivity1.this);
					}
					if (!ExceptionToastTools.ifError(sm,
							E6_FindPayPswActivity1.this)) {
						// getJSONObject throws when data is missing, leaving sms_rnd_char
						// unchanged; optString returns "" when the sms_rnd_char key is absent.
						JSONObject jsonObj_Data = jObj
								.getJSONObject("data");
						sms_rnd_char = jsonObj_Data
								.optString("sms_rnd_char");
						if (TextUtils.isEmpty(sms_rnd_char)) {
							sms_rnd_char = "";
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
				// Only the dialog closes; sms_rnd_char keeps its earlier value and the countdown
				// keeps running.
				dialog.dismiss();
			}
		});
	}

	private String smsCode;

	private Handler handler;

	/**
	 * Matches exactly six digits with no digit on either side, so "1234567" gives no match.
	 */
	private String codeRegex = "(?<!\\d)\\d{6}(?!\\d)";

	// Returns the first standalone 6-digit code in the text, or null
	private String patternCode(String patternContent) {
		String result = null;

		if (!TextUtils.isEmpty(patternContent)) {
			Pattern pattern = Pattern.compile(codeRegex);
			Matcher matcher = pattern.matcher(patternContent);
			if (matcher.find()) {
				result = matcher.group();
			}
		}

		return result;
	}

	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			smsListenerService = ((SMSListenerService.MsgBinder) service).getService();
			smsListenerService.getSmsHandler().setOnSmsReceiverListener(
					new SmsHandler.OnSmsReceiverListener() {
						@Override
						public void getMsg(SmsInfo smsInfo) {
							Tools.log("-----msg: addr" + smsInfo.smsAddress);
							// Only messages containing the given text with a non-empty address are
							// parsed; smsCode is set before the handler message so handleMessage
							// shows the new code.
							if (smsInfo != null
									&& smsInfo.smsBody.contains("商联易购")
									&& !TextUtils.isEmpty(smsInfo.smsAddress)) {
								String code = patternCode(smsInfo.smsBody);
								if (!TextUtils.isEmpty(code)) {
									smsCode = code;
									handler.sendEmptyMessage(1);
								}
							}
						}
					});
		}
	};
	/**
	 * Counts 59 down to 0 on screen, then resets to 60 and re-enables the control, about 61
	 * seconds in all.
	 */
	int timeNum = 60;
	Handler countdownHandler = new Handler();
	// Counts down the resend button once per second
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			timeNum--;
			if (timeNum < 0) {
				tv_getcheckcode.setText("获取验证码");
				tv_getcheckcode.setClickable(true);
				timeNum = 60;
			} else {
				tv_getcheckcode.setText(timeNum + "秒后重发");
				// Re-posts on handler, which also runs on the main thread, so each tick stays on
				// the UI thread.
				handler.postDelayed(this, 1000);
			}

		}
	};

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.tv_register:
			if (validate()) {
				i = new Intent();
				i.setClass(this, E6_FindPayPswActivity2.class);
				// The "index" extra is added only for the "find" mode; any other type sends just
				// mobile and smscode.
				if (type.equals("find")) {
					i.putExtra("index", "find");
				}
				i.putExtra("mobile", ev_phone.getText().toString());
				// Passes the server's sms_rnd_char value as smscode, not the code the user typed.
				i.putExtra("smscode", sms_rnd_char);
				startActivity(i);
				finish();
			}
			break;
		case R.id.tv_getcheckcode:
			goGetCheckCode();
			break;
		case R.id.iv_back:
			finish();
		}
	}

}
