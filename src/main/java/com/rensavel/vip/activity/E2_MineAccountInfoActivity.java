/*
 * Shows the member profile passed as the Parcelable extra "Owner_MineInfo", plus the card number
 * stored under "account". setValues fills each field through setText, which puts a label in front
 * of the value and shows nothing in place of null.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

/**
 * 个人资料: what the member summary holds (Parcelable extra "Owner_MineInfo").
 */
public class E2_MineAccountInfoActivity extends BaseActivity implements View.OnClickListener {

	TextView top_title;
	ImageView iv_back, iv_search, iv_location;

	MineInfoModel mineInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.e2_mineinfodetail_activity, getClass());
		mineInfo = getIntent().getParcelableExtra("Owner_MineInfo");
		init();
		setValues();
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		top_title.setText(getString(R.string.e2_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
	}

	void setValues() {
		// The level icon is set only when both the user type and the level are non-empty.
		// Otherwise the icon from the layout stays.
		if (!TextUtils.isEmpty(mineInfo.getUsertype()) && !TextUtils.isEmpty(mineInfo.getDengji())) {
			((ImageView) findViewById(R.id.level_icon)).setImageResource(Tools.getLevelResourceID(
					mineInfo.getUsertype(), mineInfo.getDengji()));
		}
		setText(R.id.tv_level_value, "", mineInfo.getDengji() + "级");
		setText(R.id.exp_value, "经验值：", mineInfo.getJingyanzhi() + "/" + mineInfo.getNextjingyanzhi());
		// Both values are parsed as doubles and truncated. For example, "120.5" and "300" give
		// progress 120 out of a maximum of 300. A null, empty or non-numeric value throws before
		// the bar changes, or after only the maximum has been set.
		try {
			ProgressBar pb = (ProgressBar) findViewById(R.id.level_progressbar);
			pb.setMax((int) Double.parseDouble(mineInfo.getNextjingyanzhi()));
			pb.setProgress((int) Double.parseDouble(mineInfo.getJingyanzhi()));
		} catch (Exception e) {
			// no experience values
		}
		setText(R.id.tv_dou_value, "易豆：", mineInfo.getYidou());
		setText(R.id.et_account, "卡号：", Tools.getValue(this, "account"));
		setText(R.id.et_nickname, "昵称：", mineInfo.getNickname());
		setText(R.id.ev_name, "姓名：", mineInfo.getRealname());
		// "1" shows as 男 and "2" as 女. Any other code is shown as it is, and null becomes empty
		// through setText.
		setText(R.id.tv_sex, "性别：", "1".equals(mineInfo.getSex()) ? "男" : "2".equals(mineInfo.getSex()) ? "女" : mineInfo.getSex());
		setText(R.id.tv_phone, "手机：", mineInfo.getMobile());
		setText(R.id.ev_address, "地址：", mineInfo.getMyaddress());
	}

	/**
	 * Label and value are joined into one string, so an empty title shows the bare value.
	 */
	void setText(int id, String title, String value) {
		((TextView) findViewById(id)).setText(title + (value == null ? "" : value));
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
