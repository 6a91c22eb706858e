/*
 * Collects feedback text from the user and posts it to a server, closing the screen once the
 * server confirms it. onCreate sets up the activity with Template, reads an optional "comid"
 * extra, then wires the top bar and the submit button. Tapping submit checks and encodes the text,
 * builds a signed parameter set, and requestSuggest posts it while a progress dialog is showing.
 * The dialog is dismissed on both the success and the failure callback.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class K2_SuggestActivity extends BaseActivity implements View.OnClickListener {
	ImageView iv_search;
	ImageView iv_back;
	ImageView iv_location;
	TextView top_title;
	TextView tv_submit;
	/**
	 * Starts as an empty string and is replaced only when the intent carries a non-empty "comid"
	 * extra.
	 */
	String comid = "";
	EditText et_pingjia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Template.initMe(this, R.layout.k2_suggest_activity, getClass());
		// getValues and init run after Template.initMe, so their view lookups and intent reads
		// happen once that setup call has returned.
		getValues();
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	void getValues() {
		String str = getIntent().getStringExtra("comid");
		if (!TextUtils.isEmpty(str))
			comid = str;
	}

	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(getString(R.string.k2_topbar_title_text));
		// The search and location icons are hidden here, so their listeners are never reached from
		// the screen.
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		et_pingjia = (EditText) findViewById(R.id.et_pingjia);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

	}

	public void goToSubmitSuggestion() {
		String content = et_pingjia.getText().toString();
		// The trim check rejects whitespace-only input such as "   ", which is non-empty but trims
		// to "".
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			Tools.toastStr(this, "请填入反馈内容");
			return;
		}
		// The text is URL-encoded and then passed through replaceSymbol before signing, so the
		// signature covers the encoded form.
		content = StringUtils.replaceSymbol(URLEncoder.encode(content));
		// Keys and values pair by index. Content is not added as its own request parameter; it
		// reaches the request only through the string getSign returns.
		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "content" }, new String[] {
						Tools.getValue(this, "account"), content });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act" }, new String[] { signStr, "user_feedback" });
		requestSuggest("http://api.example", "/app_user.php",
				rp);
	}

	public void requestSuggest(String urlHead, String urlBody,
			final RequestParams params) {
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					// If "status" is absent, sm stays null and is passed to ifError as null.
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),
								K2_SuggestActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm,
							K2_SuggestActivity.this)) {
						// A missing "data" object throws JSONException, which is caught below, so
						// no toast appears and the screen stays open. Only the exact value "OK"
						// closes the activity.
						String okOrNot = jObj.getJSONObject("data").optString(
								"user_feedback");
						if (!TextUtils.isEmpty(okOrNot)
								&& "OK".equals(okOrNot)) {
							Tools.toastStr(K2_SuggestActivity.this, "反馈已提交");
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing throws, so the dialog never stays up after a
					// response.
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The activity stays open, so the user can tap submit again.
				Tools.toastStr(K2_SuggestActivity.this,
						getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			goToSubmitSuggestion();
			break;
		}
	}
}
