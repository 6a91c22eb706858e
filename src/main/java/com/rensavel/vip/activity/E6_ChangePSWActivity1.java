/*
 * Handles the first step of changing the login password, where the user enters the old password
 * and the new one twice. Tapping the submit view runs validate, which checks that the two new
 * entries match and are 6 to 30 characters long. It then calls goCheckOldPsw, which signs a step
 * "1" request with the MD5 of the old password. If the returned status reports no error, the MD5
 * hashes of the old and new passwords are passed to E6_ChangePSWActivity2 and this screen closes.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class E6_ChangePSWActivity1 extends BaseActivity implements
		View.OnClickListener {

	
	TextView top_title;

	ImageView iv_back;
	ImageView iv_search;

	ImageView iv_location;
	
	
	EditText ev_psw;
	EditText ev_new_psw;
	EditText ev_new_psw1;


	TextView tv_register;

	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.e6_change_psw_activity1,
				getClass());
		getValues();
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

	void getValues() {
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) this.findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		
		top_title.setText(getString(R.string.e61_topbar_title_text));

		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		tv_register = (TextView) this.findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);

		ev_psw = (EditText) findViewById(R.id.ev_psw);
		ev_new_psw = (EditText) findViewById(R.id.ev_new_psw);
		ev_new_psw1 = (EditText) findViewById(R.id.ev_new_psw1);
	}
	
	/**
	 * The match is checked before the length, so at most one toast appears; for example,
	 * "abc"/"abc" fails on length and "abcdef"/"abcdeg" fails on the match. The old password field
	 * is not checked here.
	 */
	public boolean validate(){
		boolean result=false;
		String psw=ev_new_psw.getText().toString();
		String psw1=ev_new_psw1.getText().toString();
		if (!psw.equals(psw1)) {
			Tools.toastStr(E6_ChangePSWActivity1.this,
					"两次密码输入不一致");
		} else if (psw.length()<6||psw.length()>30){
			Tools.toastStr(E6_ChangePSWActivity1.this,
					"密码为6-30位");
		}else{
			result=true;
		}
		return result;
	}

	void goCheckOldPsw() {

		// Step "1" signs the account, the hash of the old password and the session; the new
		// password is not part of this request.
		String signStr = ParameterTools.getSign(new String[]{"kahao", "step", "password", "session"},
				new String[]{Tools.getValue(E6_ChangePSWActivity1.this, "account"), "1", Tools.MD5(ev_psw.getText().toString()), Tools.getSession(this)});

		RequestParams rp = ParameterTools.getRequestParams(new String[]{"sign", "act", "session"},
				new String[]{signStr, "user_modi_login_psw", Tools.getSession(this)});



		requestStep2("http://shop-api.example", "/app_user.php",
				rp);
	}

	public void requestStep2(String urlHead, String urlBody,
			RequestParams rp) {

		// Each call creates its own dialog, which is dismissed in finally on success and in
		// onFailure, so it closes whatever the outcome.
		final MyProgressDialog dialog = new MyProgressDialog(this);

		dialog.show();

		final String url = urlHead + urlBody;

		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final byte[] responseBytes) {
				String responseBody = new String(responseBytes);
				Tools.log("-----responseBody " + responseBody);
				StatusModel sm = null;
				try {
					JSONObject jObj = new JSONObject(responseBody);
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								E6_ChangePSWActivity1.this);
					}
					if (!ExceptionToastTools.ifError(sm,
							E6_ChangePSWActivity1.this)) {
						Intent intent = new Intent();
						intent.setClass(
								E6_ChangePSWActivity1.this,
								E6_ChangePSWActivity2.class);
						// The hashes are recomputed from the fields when the response arrives, so
						// the values passed on are what the fields hold at that moment.
						intent.putExtra("psw", Tools.MD5(ev_psw.getText().toString()));
						intent.putExtra("newpsw", Tools.MD5(ev_new_psw.getText().toString()));
						startActivity(intent);
						// Finishing removes this step from the back stack, so pressing back on
						// step 2 does not return here.
						finish();
					}
				} catch (JSONException e) {
					// A malformed body is only logged; the user stays on this screen and sees no
					// message.
					e.printStackTrace();
				}finally{
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dialog.dismiss();
				Tools.toastStr(E6_ChangePSWActivity1.this, "网络连接失败！");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			// The request is sent only when both new entries pass validate.
			if (validate()) {
				goCheckOldPsw();
			}

			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

}
