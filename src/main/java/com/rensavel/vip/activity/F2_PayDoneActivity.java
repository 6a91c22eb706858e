/*
 * Shows the result of a payment using values passed in the launching Intent. On success it shows
 * the payee, time and amount, starts a one-second countdown that closes the screen, and sends a
 * channel notice to the server if a channel message id was passed. On failure it shows a retry
 * message and a back label instead. onCreate must run getValues, then init, then setValues,
 * because setValues reads both the extras and the views those two fill in.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: F2_PayDoneActivity
 * @Description: 支付结果
 */

public class F2_PayDoneActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView iv_back, iv_search, iv_location, iv_isok;
	TextView top_title, tv_isok, tv_xiaofeiduixiang, tv_xiaofeishijian,
			tv_money, tv_done;

	/**
	 * Intent extras, each turned into "" when missing or empty, so the string joins and equals
	 * checks below never see null.
	 */
	String money, time, isSuccess, name, channelmsgid;
	/**
	 * Countdown ticks left before the screen closes itself; the runnable decrements before
	 * displaying, so the first label shows 29.
	 */
	int timeNum = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated here, before init looks up views by id.
		Template.initMe(this, R.layout.f2_consume_done_activity, getClass());
		getValues();
		init();
		setValues();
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

	void getValues() {
		money = getIntent().getStringExtra("money");
		if (TextUtils.isEmpty(money)) {
			money = "";
		}
		time = getIntent().getStringExtra("time");
		if (TextUtils.isEmpty(time)) {
			time = "";
		}
		channelmsgid = getIntent().getStringExtra("channelmsgid");
		if (TextUtils.isEmpty(channelmsgid)) {
			channelmsgid = "";
		}

		isSuccess = getIntent().getStringExtra("isSuccess");
		if (TextUtils.isEmpty(isSuccess)) {
			isSuccess = "";
		}

		name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
	}

	void setValues() {
		// Only the exact string "1" counts as success; a missing extra has become "", so it falls
		// through to the failure branch.
		if ("1".equals(isSuccess)) {
			iv_isok.setImageResource(R.drawable.circle_success);
			tv_isok.setText("支付成功");

			tv_xiaofeiduixiang.setText("向" + name + "支付");
			tv_xiaofeishijian.setText(time);
			tv_money.setText("￥" + money);
			tv_done.setText("完  成");
			tv_done.setClickable(true);
			// The first countdown tick runs one second from now; each tick schedules the next.
			handler.postDelayed(countdownRunnable, 1000);
			// The server notice goes out only when a channel message id was passed; otherwise no
			// request is made.
			if (!TextUtils.isEmpty(channelmsgid)) {
				goPush();
			}

		} else {
			iv_isok.setImageResource(R.drawable.circle_fail);
			tv_isok.setText("支付失败");

			tv_xiaofeiduixiang.setText("支付失败，请返回重试");
			// INVISIBLE keeps the time row's space in the layout, while GONE on the amount
			// collapses it.
			tv_xiaofeishijian.setVisibility(View.INVISIBLE);
			tv_money.setVisibility(View.GONE);
			tv_done.setText("返   回");

		}

	}

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		// 事件处理
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		// 文字处理
		top_title.setText("");
		// 图片处理
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		iv_isok = (ImageView) findViewById(R.id.iv_isok);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_xiaofeiduixiang = (TextView) findViewById(R.id.tv_xiaofeiduixiang);
		tv_xiaofeishijian = (TextView) findViewById(R.id.tv_xiaofeishijian);

		tv_isok = (TextView) findViewById(R.id.tv_isok);

		tv_done = (TextView) findViewById(R.id.tv_done);

	}

	void goPush() {
		// The signature covers the channel id, but the posted parameters carry only the signature
		// and the action name.
		String signStr = ParameterTools.getSign(new String[] { "channelid" },
				new String[] { channelmsgid });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act" },
				new String[] { signStr, "user_channel" });
		requestPush("https://pay.example", "/app_user.php", rp);
	}

	/**
	 * Posts to the payment host and passes the parsed "status" object to ExceptionToastTools; sm
	 * stays null when the reply has no status. Network failures do nothing here.
	 */
	public void requestPush(String urlHead, String urlBody, RequestParams rp) {
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						JSONObject jo = jObj.getJSONObject("status");
						sm = StatusModel.getStatusFromJson(jo,
								F2_PayDoneActivity.this);
					}
					ExceptionToastTools.ifError(sm, F2_PayDoneActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		});
	}

	Handler handler = new Handler();
	/**
	 * Trace: ticks show (29) down to (0), and on the next tick timeNum reaches -1, so the activity
	 * finishes about 31 seconds after setValues.
	 */
	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			timeNum--;
			if (timeNum < 0) {
				tv_done.setText("完   成");
				tv_done.setClickable(true);
				finish();
			} else {
				tv_done.setText("完   成(" + timeNum + ")");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both the back arrow and the done label just close this screen.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_done:
			finish();
			break;

		default:
			break;
		}
	}

}
