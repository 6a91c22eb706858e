/*
 * Logs a user in with an account and password: the input is validated, the password hashed, a
 * "user_login" request posted, and on success the session and account are stored before
 * MainActivity opens. StaticValues.ifregiest_auto and StaticValues.passwsd link this screen to
 * registration. When the flag is set, onResume logs in automatically with the already-hashed
 * password from passwsd, and both values are reset after success or in onDestroy. The "tag" extra
 * decides whether a successful login opens the main page or only closes this one.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页面
 */
public class A1_LoginActivity extends BaseActivity implements View.OnClickListener {
	// 用户账号
	private EditText edite_account;
	// 用户密码
	private EditText edite_password;
	// 注册
	private LinearLayout ll_register;
	// 登录
	private LinearLayout ll_login;
	// 忘记密码
	private TextView tv_findpsw;
	/**
	 * Intent extra. When it equals "webview", a successful login just finishes without opening
	 * MainActivity.
	 */
	String tag;
	// 标题
	TextView top_title;
	// 返回按钮
	ImageView iv_back;
	// 搜索按钮
	ImageView iv_search;
	ImageView iv_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.a1_login, getClass());
		getValues();
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注册传过来的账号密码恢复
		StaticValues.ifregiest_auto = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pre-fills the account saved by the last successful login and puts the cursor after it.
		String account = Tools.getValue(this, "loginAccount");
		if (!TextUtils.isEmpty(account)) {
			edite_account.setText(account);
			setTextLine();

		}

		// Filling the password field lets loginValidate accept the input. goToLogin then sends
		// StaticValues.passwsd instead of hashing this text.
		if (StaticValues.ifregiest_auto) {
			edite_password.setText("000000");
			goToLogin();
		}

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
		tag = getIntent().getStringExtra("tag");
	}

	/**
	 * 初始化方法
	 */
	public void init() {
		edite_account = (EditText) findViewById(R.id.edite_account);
		edite_password = (EditText) findViewById(R.id.edite_password);

		ll_register = (LinearLayout) findViewById(R.id.ll_register);
		tv_findpsw = (TextView) findViewById(R.id.tv_findpsw);
		tv_findpsw.setVisibility(View.VISIBLE);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);

		ll_login.setOnClickListener(this);
		ll_register.setOnClickListener(this);
		tv_findpsw.setOnClickListener(this);

		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.a1_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

	}

	/**
	 * 设置光标
	 */
	void setTextLine() {
		// Only a Spannable can carry a selection, so other text types are left as they are.
		CharSequence text = edite_account.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * 用http获取数据
	 * 
	 * @param urlHead
	 * @param urlBody
	 * @param rp
	 */
	public void requestLogin(String urlHead, String urlBody, RequestParams rp) {
		// A new dialog is made for each request; onSuccess dismisses it before parsing.
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.show();

		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dialog.dismiss();
				String jsonStr = new String(responseBody);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"), A1_LoginActivity.this);
					}
					// 有错误
					if (ExceptionToastTools.ifError(sm, A1_LoginActivity.this)) {

					} else {
						// Stays null when the reply has no "data", so no card number is stored.
						MineInfoModel um = null;
						if (jObj.has("data")) {
							JSONObject o = jObj.getJSONObject("data");
							um = MineInfoModel.getMineInfoFromJson(o,
									A1_LoginActivity.this);
						}
						// 保存用户的session以及账号
						if (null != sm && "0".equals(sm.getError_code())) {

							// The session, the card number and the typed account are stored only
							// when the error code is "0" and the session is exactly 32 characters
							// long. Otherwise the flow below still clears the hand-off, may open
							// the main page and finishes, without saving anything.
							if (sm.getSession().length() == 32) {

								Tools.setValue(A1_LoginActivity.this,
										"session", sm.getSession());
								if (null != um) {
									Tools.setValue(A1_LoginActivity.this,
											"account",
											um.getKahao());

								}

								Tools.setValue(A1_LoginActivity.this,
										"loginAccount",
										edite_account.getText().toString());
							}
						}
						// Clears the registration hand-off so later resumes don't log in again.
						StaticValues.ifregiest_auto = false;
						StaticValues.passwsd = "";
						// A null, empty or non-"webview" tag leads to the main page. With
						// "webview", finishing alone returns to the caller.
						if (TextUtils.isEmpty(tag) || !"webview".equals(tag)) {

							// 跳转至主页
							Template.goToActivity(A1_LoginActivity.this,
									MainActivity.class);
						}
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(A1_LoginActivity.this,
						getString(R.string.exception_connect_faile));
				dialog.dismiss();

			}
		});
	}

	/**
	 * 判断输入的用户名密码是否有效
	 */
	void goToLogin() {

		// 验证登录账户信息是否有效
		boolean b = ExceptionToastTools.loginValidate(edite_account.getText()
				.toString(), edite_password.getText().toString(), this);
		// 组字符串，注册跳转过来密码已经MD5
		String psd = "";
		// Registration stores an already hashed password in passwsd. Otherwise the typed password
		// is hashed with Tools.MD5.
		if (StaticValues.ifregiest_auto) {

			psd = StaticValues.passwsd;
		} else {

			psd = Tools.MD5(edite_password.getText().toString());
		}
		// When validation fails, no request is sent.
		if (b) {

			String signStr = ParameterTools
					.getSign(new String[] { "kahao", "password", "baiduuserid",
							"baiduchannelid" }, new String[] {
							edite_account.getText().toString(),
							psd,
							Tools.getValue(this, "baidu_userid"),
							Tools.getValue(this, "baidu_channelid") });

			// Only sign and act are sent. The account, the hashed password and the two stored
			// baidu ids are used only as input to getSign.
			RequestParams rp = ParameterTools.getRequestParams(new String[] {
					"sign", "act" }, new String[] { signStr,
					"user_login" });

			// http请求
			requestLogin("https://members.example", "/app_user.php", rp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_register:

			Template.goToActivity(this, A2_RegisterActivity1.class);
			break;
		case R.id.ll_login:
			goToLogin();
			break;
		// 后退按钮
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_findpsw:
			Template.goToActivity(this, A3_ResetActivity1.class);
			break;
		}
	}

}
