package com.rensavel.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.rensavel.vip.R;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.VersionModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class K1_MoreActivity extends BaseActivity implements View.OnClickListener,
		ISimpleDialogListener, IFavoriteCharacterDialogListener,
		ISimpleDialogCancelListener {

	ImageView iv_back, iv_search, iv_location, iv_kaiguan;
	TextView top_title;
	TextView tv_copyright, tv_version, tv_phone;
	LinearLayout ll_logout;
	private FrontiaSocialShare mSocialShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.k1_more_activity, this.getClass());
		init();
		// mImageContent comes from a field initializer, so it already exists when its title,
		// content and link are set below.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(K1_MoreActivity.this);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO
				.toString(), "YOUR_SINA_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE
				.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "示例商城");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN
				.toString(), "YOUR_WEIXIN_APP_ID");
		mImageContent.setTitle(K1_MoreActivity.this
				.getString(R.string.fenxiang_title));
		mImageContent.setContent(K1_MoreActivity.this
				.getString(R.string.fenxiang_content));
		mImageContent.setLinkUrl(K1_MoreActivity.this
				.getString(R.string.fenxiang_url));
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
	 * 初始化
	 */
	void init() {

		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(getString(R.string.k1_topbar_title_text));

		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		tv_copyright = (TextView) findViewById(R.id.tv_copyright);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		iv_kaiguan = (ImageView) findViewById(R.id.iv_kaiguan);
		ll_logout = (LinearLayout) findViewById(R.id.ll_logout);

		// The version comes from the JSON stored under "version"; an empty version shows as "-",
		// and a JSONException leaves the view unchanged.
		JSONObject versionObj = Tools.getJsonObj(K1_MoreActivity.this,
				"version");
		try {
			VersionModel vm = VersionModel.getVersionFromJson(versionObj,
					K1_MoreActivity.this);
			if (TextUtils.isEmpty(vm.getVersion()))
				tv_version.setText("-");
			else
				tv_version.setText(vm.getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String copyRight = getString(R.string.copyright).replace("|", "\n");
		tv_copyright.setText(copyRight);
		tv_phone.setText(getString(R.string.k1_phone_text));
		// The icon reflects the current mode: wutuon while no-image mode is active.
		if (Template.isNoImage(K1_MoreActivity.this)) {
			// 无图
			iv_kaiguan.setImageResource(R.drawable.wutuon);
		} else {
			// 有图
			iv_kaiguan.setImageResource(R.drawable.wutuoff);
		}
		// Logout is offered only to a logged-in user.
		if (!Tools.ifLogin(K1_MoreActivity.this)) {
			ll_logout.setVisibility(View.GONE);
		}
	}

	/**
	 * Flips the stored flag: "1" becomes "0", and any other value, including an unset one, becomes
	 * "1"; the icon is switched to match the new state.
	 */
	void changeNoImage(String str) {
		if ("1".equals(str)) {
			// 现在是无图
			iv_kaiguan.setImageResource(R.drawable.wutuoff);
			Tools.setValue(K1_MoreActivity.this, "noImage", "0");
		} else {
			iv_kaiguan.setImageResource(R.drawable.wutuon);
			Tools.setValue(K1_MoreActivity.this, "noImage", "1");
		}
	}

	/**
	 * 拨号
	 * 
	 * @param number
	 */
	void goCall(String number) {
		// Only asks; the call itself is placed in onPositiveButtonClicked under request code 42.
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setMessage("确定拨打：" + number)
				.setPositiveButtonText(R.string.button_ok)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(42).setTag("custom-tag")
				.show();
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// Request code 43 leads to Template.logout in onPositiveButtonClicked.
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setMessage("确定要退出登录？")
				.setPositiveButtonText(R.string.button_ok)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(43)
				.setTag("custom-tag").show();
	}

	/**
	 * 百度分享
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// The stored flag is read on each tap, so repeated taps keep toggling.
		case R.id.ll_noimage:
			// 无图模式
			changeNoImage(Tools.getValue(K1_MoreActivity.this,
					"noImage"));
			break;
		case R.id.ll_tuijian:
			mSocialShare.show(getWindow().getDecorView(), mImageContent,
					FrontiaSocialShare.FrontiaTheme.LIGHT,
					new ShareListener());
			break;
		case R.id.ll_suggestions:
			// 意见箱
			Template.goToActivity(K1_MoreActivity.this, K2_SuggestActivity.class);
			break;
		case R.id.ll_liaotongka:
			Intent intent = new Intent();
			intent.setClass(K1_MoreActivity.this, WebViewActivity.class);
			intent.putExtra("index", "5");
			intent.putExtra("title", "关于辽通卡");
			startActivity(intent);
			break;
		case R.id.ll_help:
			// 客服电话
			String number = tv_phone.getText().toString()
					.replaceAll("-", "");
			// Hyphens are stripped before dialing, e.g. "400-123-4567" becomes "4001234567".
			goCall(number);
			break;
		case R.id.ll_logout:
			// 退出登录
			logout();
			break;
		}
	}

	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 42) {
			// The number is read again from the view rather than carried over from goCall, with
			// the same hyphen stripping.
			String number = tv_phone.getText().toString()
					.replaceAll("-", "");
			Tools.call(number, K1_MoreActivity.this);
		} else if (requestCode == 43) {
			// This screen closes right after logout.
			Template.logout(K1_MoreActivity.this);
			finish();
		}
		// super is called for every request code, including ones this method does not handle.
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

	/**
	 * Success and failure log and show a toast; cancel only logs.
	 */
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
			Tools.toastStr(K1_MoreActivity.this, "分享成功！");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
			Tools.toastStr(K1_MoreActivity.this, "分享失败！");
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}

	}

	/**
	 * Required by IFavoriteCharacterDialogListener; a list selection does nothing on this screen.
	 */
	@Override
	public void onListItemSelected(String value, int number) {
	}
}
