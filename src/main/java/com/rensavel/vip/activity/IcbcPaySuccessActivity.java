/*
 * Result screen for a bank card recharge. It shows the amount in StaticValues.chongzhiMoney, which
 * has to be set before this screen starts. The back arrow and the done button both just close it.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.template.Template;

/**
 * 充值结果: shown after the bank accepted an ICBC recharge of StaticValues.chongzhiMoney.
 */
public class IcbcPaySuccessActivity extends BaseActivity implements View.OnClickListener {

	ImageView iv_back, iv_search, iv_location;
	TextView top_title, ttv_paysuccess, tv_money, tv_done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.activity_icbcpaysuccess, getClass());
		init();
		ttv_paysuccess.setText("充值成功");
		// The double is concatenated as it is, so 50 shows as "￥50.0", and an amount that was
		// never set shows as "￥0.0".
		tv_money.setText("￥" + StaticValues.chongzhiMoney);
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		top_title.setText(getString(R.string.icbc_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		ttv_paysuccess = (TextView) findViewById(R.id.ttv_paysuccess);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		// Falls through from iv_back, so both buttons close the screen the same way.
		case R.id.tv_done:
			finish();
			break;
		default:
			break;
		}
	}
}
