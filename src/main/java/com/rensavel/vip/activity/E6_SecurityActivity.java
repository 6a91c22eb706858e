/*
 * Menu of password tasks. Which pay-password rows are shown depends on the cached ispaypsw flag,
 * read again in every onResume, so setting a pay password on another screen swaps the rows when
 * the user returns. When the flag is "1", the change and recover rows are shown; for any other
 * value, only the set row is shown.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.template.Template;

/**
 * 安全设置：修改登录密码，修改/找回/设置支付密码
 */
public class E6_SecurityActivity extends BaseActivity implements View.OnClickListener {
	TextView top_title;
	ImageView iv_back, iv_search, iv_location;
	LinearLayout ll_xiugaidenglu, ll_xiugaizhifu, ll_zhaohuizhifu, ll_shezhizhifu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.e6_security_activity, getClass());
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已设支付密码：可修改、找回；未设：只能设置
		boolean hasPayPsw = "1".equals(MineInfoModel.getMineInfoCache(this).getIspaypsw());
		// The set row and the other two rows are never shown together.
		ll_xiugaizhifu.setVisibility(hasPayPsw ? View.VISIBLE : View.GONE);
		ll_zhaohuizhifu.setVisibility(hasPayPsw ? View.VISIBLE : View.GONE);
		ll_shezhizhifu.setVisibility(hasPayPsw ? View.GONE : View.VISIBLE);
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		top_title.setText(getString(R.string.e6_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		ll_xiugaidenglu = (LinearLayout) findViewById(R.id.ll_xiugaidenglu);
		ll_xiugaizhifu = (LinearLayout) findViewById(R.id.ll_xiugaizhifu);
		ll_zhaohuizhifu = (LinearLayout) findViewById(R.id.ll_zhaohuizhifu);
		ll_shezhizhifu = (LinearLayout) findViewById(R.id.ll_shezhizhifu);
		ll_xiugaidenglu.setOnClickListener(this);
		ll_xiugaizhifu.setOnClickListener(this);
		ll_zhaohuizhifu.setOnClickListener(this);
		ll_shezhizhifu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_xiugaidenglu:
			Template.goToActivity(this, E6_ChangePSWActivity1.class);
			break;
		case R.id.ll_xiugaizhifu:
			Template.goToActivity(this, E6_ChangePayPSWActivity1.class);
			break;
		// The recover row is the only one that passes an extra, type "find". The other rows open
		// their screens through Template.goToActivity with no extras.
		case R.id.ll_zhaohuizhifu:
			Intent i = new Intent();
			i.setClass(this, E6_FindPayPswActivity1.class);
			i.putExtra("type", "find");
			startActivity(i);
			break;
		case R.id.ll_shezhizhifu:
			Template.goToActivity(this, E6_SetPayPswActivity1.class);
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
