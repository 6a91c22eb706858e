/*
 * Runs the final step of a password reset. The mobile number, account and SMS code come from the
 * previous screen, and the user types the new password twice before it is posted to the server.
 * onCreate loads the layout, then getValues fills the three strings and init binds the views. A
 * click on tv_register runs validate and, only if that passes, goResetPsw, which signs the fields
 * and hands the parameters to requestStep2. When the reply carries no error status, the account is
 * stored, this screen closes and the login screen opens.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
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

public class A3_ResetActivity3 extends BaseActivity implements View.OnClickListener{
	TextView top_title,tv_register;
	ImageView iv_back,iv_search,iv_location;
	EditText ev_psw,ev_psw1;
	/**
	 * These are filled from the Intent extras by getValues, which turns null or empty extras into
	 * "" so the signing in goResetPsw always receives non-null values.
	 */
	String phone,account,smscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.a3_reset_activity3, getClass());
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
	void getValues(){
		phone = getIntent().getStringExtra("mobile");
		account = getIntent().getStringExtra("account");
		smscode = getIntent().getStringExtra("smscode");
		if(TextUtils.isEmpty(phone))phone="";
		if(TextUtils.isEmpty(account))account="";
		if(TextUtils.isEmpty(smscode))smscode = "";
	}
	
	void init(){
		top_title = (TextView)findViewById(R.id.top_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_search= (ImageView)findViewById(R.id.iv_search);
		iv_location = (ImageView)findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		
		top_title.setText(getString(R.string.a3_topbar_title_text));

		iv_search.setVisibility(View.INVISIBLE);
		iv_location.setVisibility(View.INVISIBLE);
		
		tv_register = (TextView)findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		
		
		
		ev_psw = (EditText)findViewById(R.id.ev_psw);
		ev_psw1= (EditText)findViewById(R.id.ev_psw1);
	}
	/**
	 * Returns true only when both fields match and the length is between 6 and 30 inclusive. The
	 * mismatch check comes first, so "12345" against "123456" shows the mismatch toast rather than
	 * the length toast. "12345" typed twice fails on length, and "123456" typed twice passes.
	 */
	public boolean validate() {
		boolean boo = false;
		String psw = ev_psw.getText().toString();
		String psw1 = ev_psw1.getText().toString();
		if(!psw.equals(psw1)){
			Tools.toastStr(this, "两次密码输入不一致");
		}else{
			if(psw.length()>=6 && psw.length()<=30){
				boo = true;
			}else{
				Tools.toastStr(this, "密码为6-30位");
			}
		}
		return boo;
	}
	void goResetPsw(){
		// The sign covers the account, mobile, step "2", the MD5 of the new password, the SMS code
		// and the session. The request itself carries only the sign, the action name and the
		// session, so the other field values reach the server only through signStr.
		String signStr = ParameterTools.getSign(new String[]{"kahao","mobile","step","newpassword","smscode","session"}, 
				new String[]{account,phone,"2",Tools.MD5(ev_psw.getText().toString()),smscode,Tools.getSession(this)});
		RequestParams rp = ParameterTools.getRequestParams(new String[]{"sign","act","session"}, 
														new String[]{signStr,"user_find_login_psw",Tools.getSession(this)});
		requestStep2 ("http://api.example","/app_user.php", rp);
	}
	// 重置密码---步骤2
		public void requestStep2(String urlHead, String urlBody,RequestParams rp) {
			 // The dialog is dismissed in both onSuccess's finally block and onFailure, so it
			 // closes on either outcome.
			 final MyProgressDialog dialog = new MyProgressDialog(this);
			 dialog.show();
			String url = urlHead + urlBody;
			mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {			
					String jsonStr = new String(responseBody);
					Tools.log("-----responseBody "+jsonStr);
					JSONObject jObj;
					try {
						jObj = new JSONObject(jsonStr);
						StatusModel sm =null;
						// When the reply has no "status" key, sm stays null and that null is what
						// ifError receives.
						if(jObj.has("status")){
							sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), A3_ResetActivity3.this);
						}
						if(!ExceptionToastTools.ifError(sm, A3_ResetActivity3.this)){
							// The result is unused, but a missing or non-object "data" throws
							// JSONException. That skips the save, toast and navigation below, and
							// the finally block still dismisses the dialog.
							jObj.getJSONObject("data");
							Tools.setValue(A3_ResetActivity3.this, "account", account);
							Tools.toastStr(A3_ResetActivity3.this, "修改成功！");
							// Finishing before starting the login screen means Back from login
							// does not return to this screen.
							finish();
							Template.goToActivity(A3_ResetActivity3.this, A1_LoginActivity.class);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						dialog.dismiss();
					}
				}
		
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dialog.dismiss();
					Tools.toastStr(A3_ResetActivity3.this, "网络连接失败！");
				}
			});
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			if(validate()){
				goResetPsw();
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
