/*
 * Last registration step: shows the card number stored under "account" and, on the button, sends
 * the user to the login screen so they can log in without retyping. The button copies that number
 * into "loginAccount" and raises StaticValues.ifregiest_auto before the switch, so the login
 * screen finds both when it starts.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

/**
 * 用户注册页面，第三步，显示新卡号并用它登录
 */
public class A2_RegisterActivity3 extends BaseActivity implements View.OnClickListener {
	TextView top_title;
	ImageView iv_back, iv_search, iv_location;
	TextView tv_accouont;
	TextView tv_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.a2_register_activity3, getClass());
		init();
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		top_title.setText(getString(R.string.a2_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		tv_accouont = (TextView) findViewById(R.id.tv_accouont);
		// An empty or missing stored account leaves the label blank.
		tv_accouont.setText(Tools.getValue(this, "account"));
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			// 登录页用新卡号和注册时的密码自动登录
			Tools.setValue(this, "loginAccount", Tools.getValue(this, "account"));
			StaticValues.ifregiest_auto = true;
			// finish() only marks this screen to close, so the login screen still starts on the
			// next line, and pressing back there does not return to this step.
			finish();
			Template.goToActivity(this, A1_LoginActivity.class);
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
