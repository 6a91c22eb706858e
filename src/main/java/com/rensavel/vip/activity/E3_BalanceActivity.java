/*
 * Shows the balance and beans from the cached member summary. The cache is read again in every
 * onResume, so changes written to it while another screen was on top appear when the user comes
 * back.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.template.Template;

/**
 * 余额与易豆: the balance and beans of the cached member summary (mineInfo_key).
 */
public class E3_BalanceActivity extends BaseActivity implements View.OnClickListener {

	TextView top_title, tv_canuse, tv_dou_value;
	ImageView iv_back, iv_search, iv_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.e3_balance_activity, getClass());
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		setValues(MineInfoModel.getMineInfoCache(this));
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		top_title.setText(getString(R.string.e3_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		tv_canuse = (TextView) findViewById(R.id.tv_canuse);
		tv_dou_value = (TextView) findViewById(R.id.tv_dou_value);
	}

	void setValues(MineInfoModel mim) {
		// A null or empty value shows as "0" rather than a blank field.
		tv_canuse.setText(TextUtils.isEmpty(mim.getMymoney()) ? "0" : mim.getMymoney());
		tv_dou_value.setText(TextUtils.isEmpty(mim.getYidou()) ? "0" : mim.getYidou());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
