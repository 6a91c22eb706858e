/*
 * First step of registration. It checks a typed image code against the characters drawn by
 * CheckView, then the phone number, then the agreement checkbox, in that order. When all three
 * pass, it starts A2_RegisterActivity2 with the trimmed phone number and finishes. Tapping the
 * image draws a new code and replaces the stored characters.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.CheckView;

/**
 * 用户注册页面，第一步，用户在此页面需同意注册协议
 * 
 */
@SuppressWarnings("ucd")
public class A2_RegisterActivity1 extends BaseActivity implements
		View.OnClickListener {

	CheckView checkView;
	EditText ev_checkcode;
	EditText ev_phone;
	TextView tv_register;
	CheckBox ck_checkbox;
	// 组成验证码的各位字符
	private String[] checkCodeChars = new String[4];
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
		Template.initMe(this, R.layout.a2_register_activity1, getClass());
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

	/**
	 * 初始化方法
	 */
	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.a2_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		ck_checkbox = (CheckBox) findViewById(R.id.ck_checkbox);
		// The agreement checkbox starts checked.
		ck_checkbox.setChecked(true);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		checkView = (CheckView) findViewById(R.id.checkView);
		checkView.setContext(this);
		// Keeps the characters CheckView drew, so checkCheckCode can compare against them.
		checkCodeChars = checkView.getValidataAndSetImage();
		checkView.setOnClickListener(this);
		ev_phone = (EditText) findViewById(R.id.ev_phone);
		ev_checkcode = (EditText) findViewById(R.id.ev_checkcode);

	}

	/**
	 * 验证验证码
	 * 
	 * @return
	 */
	public boolean checkCheckCode() {
		boolean b = false;
		String checkcodeStr = ev_checkcode.getText().toString();
		String sysCode = "";

		// Joins the parts in order; for example, {"a","B","3","x"} gives "aB3x". The comparison is
		// exact and case-sensitive, so "ab3x" fails.
		for (int i = 0; i < checkCodeChars.length; i++) {
			sysCode += checkCodeChars[i];
		}

		if (checkcodeStr.equals(sysCode)) {
			b = true;

		}
		return b;
	}

	/**
	 * 验证手机号是否有效
	 * 
	 * @return
	 */
	public boolean checkPhone() {
		boolean b = false;
		String phoneStr = ev_phone.getText().toString();
		// Tools.isMobile tests the raw text, so leading or trailing spaces are not removed here.
		if (Tools.isMobile(phoneStr)) {
			b = true;

		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 验证码区域
		case R.id.checkView:
			// Draws a new image and replaces the expected characters, so any code typed earlier no
			// longer matches.
			checkCodeChars = checkView.getValidataAndSetImage();
			break;
		// 下一步
		case R.id.tv_register:
			// Checks the image code first, then the phone, then the agreement. The first failure
			// shows a toast and stops.
			if (!checkCheckCode()) {
				Tools.toastStr(A2_RegisterActivity1.this, "验证码不正确！");

				break;
			}
			if (!checkPhone()) {
				Tools.toastStr(A2_RegisterActivity1.this, "请填写正确的电话号码！");

				break;
			}
			if (ck_checkbox.isChecked()) {
				Intent i = new Intent();
				i.setClass(this, A2_RegisterActivity2.class);
				// The phone is trimmed only when it is passed on.
				i.putExtra("phone", ev_phone.getText().toString().trim());
				startActivity(i);
				finish();
			} else {
				Tools.toastStr(A2_RegisterActivity1.this, "同意协议后才能注册");
			}

			break;
		// 注册条款区域
		case R.id.tv_agree:
			ck_checkbox.setChecked(!ck_checkbox.isChecked());
			break;
		case R.id.tv_license:
			Intent intent = new Intent();
			intent.setClass(A2_RegisterActivity1.this, WebViewActivity.class);
			// Opens the agreement in WebViewActivity with index "2" and the title shown.
			intent.putExtra("index", "2");
			intent.putExtra("title", "注册协议");
			startActivity(intent);

			break;
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
