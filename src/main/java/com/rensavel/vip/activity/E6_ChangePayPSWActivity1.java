/*
 * First step of changing the pay password: the user types the old password and the new one twice.
 * The new pair is checked locally, then the old password is sent as step 1 of user_modi_pay_psw.
 * The old password goes through Tools.MD5 before signing. When the returned status passes, the
 * screen opens E6_ChangePayPSWActivity2 with the Tools.MD5 values of the old and new passwords as
 * psw and newpsw, then finishes itself.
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

public class E6_ChangePayPSWActivity1 extends BaseActivity implements View.OnClickListener{

	TextView top_title;
	ImageView iv_back, iv_search, iv_location;
	EditText ev_psw;
	EditText ev_new_psw;
	EditText ev_new_psw1;
	
	TextView tv_register;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.e6_change_paypsw_activity1, this.getClass());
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
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(getString(R.string.e6_changepaypsw_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		
		tv_register = (TextView)findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		ev_psw=(EditText)findViewById(R.id.ev_psw);
		ev_new_psw=(EditText)findViewById(R.id.ev_new_psw);
		ev_new_psw1=(EditText)findViewById(R.id.ev_new_psw1);
	}
	
	public boolean validate(){
		// The mismatch check comes before the length check: "123456"/"123457" stops at the
		// mismatch toast, while "12345"/"12345" stops at the length toast. The old password field
		// is not checked here.
		boolean result=false;
		String psw=ev_new_psw.getText().toString();
		String psw1=ev_new_psw1.getText().toString();
		if (!psw.equals(psw1)) {
			Tools.toastStr(this, "两次密码输入不一致");
			return result;
		}
		if (psw.length()!=6) {
			Tools.toastStr(this, "新密码必须为6位数字");
			return result;
		}
		
		return true;
	}
	
	
	void goCheckOldPayPsw(){
		
		// Step 1 signs the account, step "1", the Tools.MD5 of the old password and the session;
		// act and session are also sent outside the sign.
		String signStr = ParameterTools.getSign(new String[]{"kahao", "step", "password", "session"}, 
				new String[]{Tools.getValue(this, "account"), "1", Tools.MD5(ev_psw.getText().toString()), Tools.getSession(this)});
		RequestParams rp = ParameterTools.getRequestParams(
				new String[] { "sign", "act", "session" }, new String[] {
						signStr, "user_modi_pay_psw", Tools.getSession(this) });
		requestStep2("https://card.example", "/app_user.php", rp);
	}
	
	public void requestStep2(String urlHead,String urlBody, RequestParams rp){
		// Shown before the post and dismissed either in finally or in onFailure.
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.show();
		String url=urlHead+urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if(jObj.has("status")){
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), E6_ChangePayPSWActivity1.this);
					}
					if (!ExceptionToastTools.ifError(sm, E6_ChangePayPSWActivity1.this)) {
						// The password fields are read again when the response arrives, not when
						// the request was built, so any text changed in between is what gets
						// passed on. finish removes this screen, so pressing back on the next
						// screen does not return here.
						Intent i=new Intent();
						i.setClass(E6_ChangePayPSWActivity1.this, E6_ChangePayPSWActivity2.class);
						i.putExtra("psw", Tools.MD5(ev_psw.getText().toString()));
						i.putExtra("newpsw", Tools.MD5(ev_new_psw.getText().toString()));
						startActivity(i);
						finish();
					}
				} catch (JSONException e) {
					// Unparseable JSON is only printed: no toast appears and the screen stays
					// open.
					e.printStackTrace();
				}finally{
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Tools.toastStr(E6_ChangePayPSWActivity1.this, "网络连接失败！");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			// Only a valid new-password pair triggers the step 1 request.
			if (validate()) {
				goCheckOldPayPsw();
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
