/*
 * Shows a web page under a title bar. A non-empty "title" extra replaces the bar text. The "index"
 * extra picks the address: either the "fullurl" extra, or a fixed host plus the page path from
 * L1_WebViewActivity.getUrl.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.template.Template;

/**
 * 带标题的网页：注册协议、关于会员卡、系统消息链接
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	TextView top_title;
	ImageView iv_back;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.webview_activity, getClass());
		init();
	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
			top_title.setText(title);

		webview = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webview.setWebViewClient(new WebViewClient());
		// index 100: 完整地址；其它：txt.php 页面
		String index = getIntent().getStringExtra("index");
		String url;
		if ("100".equals(index)) {
			url = getIntent().getStringExtra("fullurl");
		} else {
			// Any other index is parsed as a number, so "3" gives the host followed by getUrl(3).
			url = "http://app.example" + L1_WebViewActivity.getUrl(Integer.parseInt(index));
		}
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
