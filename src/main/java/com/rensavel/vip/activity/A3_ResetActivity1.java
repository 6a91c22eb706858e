/*
 * First step of a password reset: the user types an account and the characters drawn by CheckView.
 * If the typed code matches and the account is non-blank, the account goes to A3_ResetActivity2
 * and this screen closes. Tapping the image draws a new code and replaces the expected characters.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.CheckView;

public class A3_ResetActivity1 extends BaseActivity implements  View.OnClickListener{
	TextView top_title;
	ImageView iv_back,iv_search,iv_location;
	TextView tv_register;
	EditText ev_account,ev_checkcode;
	CheckView checkView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.a3_reset_activity1, getClass());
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
	void init(){
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		
		top_title.setText(getString(R.string.a3_topbar_title_text));
		
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		
		checkView = (CheckView) findViewById(R.id.checkView);
		checkView.setContext(this);
		checkCodeChars=checkView.getValidataAndSetImage(); 
		checkView.setOnClickListener(this);
		
		ev_account = (EditText) findViewById(R.id.ev_account);
		ev_checkcode = (EditText) findViewById(R.id.ev_checkcode);
	}
	
	/**
	 * Holds the pieces of the code currently drawn in checkView; init and every tap on the image
	 * replace the whole array.
	 */
	private String[] checkCodeChars = new String[4];

	/**
	 * Joins the pieces in order and compares them to the typed text exactly, with case and spaces
	 * counting. Example: pieces "a", "B", "3", "x" require the input "aB3x".
	 */
	public boolean checkCheckCode() {
		boolean b = false;
		String checkcodeStr = ev_checkcode.getText().toString();
		String sysCode = "";
		for (int i = 0; i < checkCodeChars.length; i++) {
			sysCode += checkCodeChars[i];
		}
		if (checkcodeStr.equals(sysCode)) {
			b = true;
		}
		return b;
	}

	public boolean checkPhone() {
		boolean b = false;
		String accountStr = ev_account.getText().toString();
		if (accountStr != null ) {
			if(accountStr.length() == 11)
				b=true;
		} else {
			b = true;
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.checkView:
			// A redraw changes the expected code, so any text already typed against the old image
			// no longer matches.
			checkCodeChars=checkView.getValidataAndSetImage(); 
			break;
		case R.id.tv_register:
			// The image code is checked before the account, so a wrong code is reported even when
			// the account is empty.
			if(!checkCheckCode()){
				Tools.toastStr(this, "验证码不正确！");
			}else if(TextUtils.isEmpty(ev_account.getText().toString().trim())){
				Tools.toastStr(this, "请输入账号！");
			}else{
				Intent i = new Intent();
				i.setClass(this, A3_ResetActivity2.class);
				// The emptiness test trims the text, but the account is passed untrimmed.
				i.putExtra("account", ev_account.getText().toString());
				startActivity(i);
				finish();
			}
		break;
		case R.id.iv_back:
			finish();
		break;
		}
	}
}
