/*
 * First-time setup of the pay password: real name, ID number, and the password typed twice. After
 * validate, goSetPayPsw signs the card number, the URL-encoded name, the ID number, the MD5
 * password and the session, and posts them under the act user_set_pay_psw. After a reply with no
 * error, it sets the cached ispaypsw to "1", which moves the security screen to its change and
 * recover rows, and closes.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码（首次）：真实姓名、身份证号、6位支付密码
 */
public class E6_SetPayPswActivity1 extends BaseActivity implements View.OnClickListener {
	TextView top_title;
	ImageView iv_back, iv_search, iv_location;
	EditText ev_name, ev_id, ev_new_psw, ev_new_psw1;
	TextView tv_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.e6_pay_psw_activity2, getClass());
		init();
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		top_title.setText(getString(R.string.e6_setpaypsw_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		ev_name = (EditText) findViewById(R.id.ev_name);
		ev_id = (EditText) findViewById(R.id.ev_id);
		ev_new_psw = (EditText) findViewById(R.id.ev_new_psw);
		ev_new_psw1 = (EditText) findViewById(R.id.ev_new_psw1);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
	}

	/**
	 * Only the password pair is checked: first that they match, then that the length is exactly 6
	 * characters. The name and ID number are sent trimmed, as entered.
	 */
	public boolean validate() {
		String psw = ev_new_psw.getText().toString();
		if (!psw.equals(ev_new_psw1.getText().toString())) {
			Tools.toastStr(this, "两次密码输入不一致");
			return false;
		}
		if (psw.length() != 6) {
			Tools.toastStr(this, "支付密码必须为6位数字");
			return false;
		}
		return true;
	}

	void goSetPayPsw() {
		// The name is URL-encoded before signing, so non-ASCII characters such as Chinese become
		// %XX escapes and spaces become "+". The one-argument encode uses the platform's default
		// charset.
		String signStr = ParameterTools.getSign(new String[] { "kahao", "realname", "idcard", "newpassword", "session" },
				new String[] { Tools.getValue(this, "account"), URLEncoder.encode(ev_name.getText().toString().trim()),
						ev_id.getText().toString().trim(), Tools.MD5(ev_new_psw.getText().toString()), Tools.getSession(this) });
		// The session appears both inside the signed values and as a plain parameter.
		RequestParams rp = ParameterTools.getRequestParams(new String[] { "sign", "act", "session" },
				new String[] { signStr, "user_set_pay_psw", Tools.getSession(this) });
		requestSetPayPsw("http://api.example", "/app_user.php", rp);
	}

	public void requestSetPayPsw(String urlHead, String urlBody, RequestParams rp) {
		// Each request gets its own dialog, and both handlers dismiss it.
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.show();
		mHttpc.post(urlHead + urlBody, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), E6_SetPayPswActivity1.this);
					}
					if (!ExceptionToastTools.ifError(sm, E6_SetPayPswActivity1.this)) {
						// 本地缓存标记已设支付密码
						MineInfoModel mim = MineInfoModel.getMineInfoCache(E6_SetPayPswActivity1.this);
						mim.setIspaypsw("1");
						MineInfoModel.saveJson(E6_SetPayPswActivity1.this, mim);
						Tools.toastStr(E6_SetPayPswActivity1.this, "设置成功！");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block dismisses the dialog even when parsing fails. In that case
					// the screen stays open with its entries.
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a connection failure the screen stays open with the entries kept, ready for
				// another try.
				dialog.dismiss();
				Tools.toastStr(E6_SetPayPswActivity1.this, "网络连接失败！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			if (validate()) {
				goSetPayPsw();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
