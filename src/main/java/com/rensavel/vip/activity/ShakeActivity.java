/*
 * A shake screen: when the shake listener fires, the two image halves animate apart and back, the
 * phone vibrates and plays a sound, and listening stops. One second later the typed code is signed
 * together with the account and session and posted to the server. The reply text, or a failure
 * message, is shown in a dialog with request code 43, and pressing its OK button cancels the
 * vibration and restarts listening. onResume and onPause start and stop the listener, a help text
 * can be fetched into a popup under the top bar, and touching outside a focused EditText hides the
 * keyboard.
 */
package com.rensavel.vip.activity;

import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.adapter.ShakeListener;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇activity
 */
public class ShakeActivity extends AbsListViewBaseActivity implements
		View.OnClickListener, ISimpleDialogListener, IFavoriteCharacterDialogListener,
		ISimpleDialogCancelListener {

	ImageView iv_back;
	ImageView iv_search;
	ImageView iv_location;
	ImageView iv_shakeup;
	ImageView iv_shakedown;
	/**
	 * Created in init during onCreate, so the lifecycle null checks only matter if onCreate fails
	 * before that point.
	 */
	ShakeListener mShakeListener = null;
	ImageView shakeBg;
	LinearLayout top_bar;
	TextView top_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.shake, this.getClass());
		init();
	}

	private void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);// 搜索
		iv_location = (ImageView) findViewById(R.id.iv_location);// 位置
		iv_shakedown = (ImageView) findViewById(R.id.iv_shakedown);
		iv_shakeup = (ImageView) findViewById(R.id.iv_shakeup);
		shakeBg = (ImageView) findViewById(R.id.shakeBg);

		// 根据实际分辨率改变组件大小
		float shakeimg_w = StaticValues.screenW * 0.6f;
		// Example: with screenW 720, the width is 432 and the height is 432 / 255 * 127 ≈ 215.15,
		// rounded to 215; the background gets 432 x 432 because both of its sides use the width.
		float shakeimg_h = (shakeimg_w / 255) * 127;// 按255x127的比例

		ViewGroup.LayoutParams up_lp = iv_shakeup.getLayoutParams();
		ViewGroup.LayoutParams down_lp = iv_shakedown.getLayoutParams();
		ViewGroup.LayoutParams bg_lp = shakeBg.getLayoutParams();

		up_lp.width = Math.round(shakeimg_w);
		up_lp.height = Math.round(shakeimg_h);
		down_lp.width = Math.round(shakeimg_w);
		down_lp.height = Math.round(shakeimg_h);
		bg_lp.width = Math.round(shakeimg_w);
		bg_lp.height = Math.round(shakeimg_w);

		iv_shakeup.setLayoutParams(up_lp);
		iv_shakedown.setLayoutParams(down_lp);
		shakeBg.setLayoutParams(bg_lp);

		// The search and location icons are hidden but still get this activity as their click
		// listener; onClick has no case for their ids.
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.shake_topbar_title_text));

		top_bar = (LinearLayout) findViewById(R.id.top_bar);
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);

		mImgUp = (LinearLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (LinearLayout) findViewById(R.id.shakeImgDown);
		edite_code = (EditText) findViewById(R.id.edite_code);

		// The pool allows up to 10 streams on STREAM_MUSIC, and the play calls use the literal ids
		// 1 and 2 because the values returned by load are not kept.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundPool.load(this, R.raw.shake, 1); // 1
		soundPool.load(this, R.raw.success, 2); // 2

		mShakeListener = new ShakeListener(this);
		// Stopping the listener at once keeps further shakes from starting more requests while one
		// is pending; it is started again only from onPositiveButtonClicked with code 43, or from
		// onResume.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// yaoyiyao
				startAnim(); // 开始 摇一摇动画
				mShakeListener.stop();
				startVibrato(); // 开始 震动

				soundPool.play(1, 1, 1, 0, 0, 1);

				// The request starts at 1000 ms, while the animation runs until 1100 ms (a 600 ms
				// offset plus 500 ms).
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						goToShake();
					}
				}, 1000); // 1秒后开始调用摇一摇的反馈
			}
		});

	}

	/**
	 * Fetches the help text by posting a single fixed parameter to the text endpoint; the reply is
	 * handled by requestTips.
	 */
	void goGetTips() {
		RequestParams rp = ParameterTools
				.getRequestParams(new String[] { "n" }, new String[] { "yaoyiyaoshuoming", });
		requestTips("https://czk.shop.example", "/txt.php", rp);
	}

	/**
	 * Holds the raw text of the most recent help reply.
	 */
	String helpStr = "";

	/**
	 * 加载帮助说明
	 */
	public void requestTips(String urlHead, String urlBody, RequestParams rp) {
		final MyProgressDialog dialog = new MyProgressDialog(ShakeActivity.this);
		dialog.show();
		// The progress dialog cannot be cancelled, so it stays until the success or failure
		// callback dismisses it; a failure shows only a toast and no popup.
		dialog.setCancelable(false);

		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// new String(byte[]) decodes with the platform default charset.
				helpStr = new String(responseBody);
				Tools.log("-----responseBody " + helpStr);
				dialog.dismiss();
				showHelpTips(helpStr);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(ShakeActivity.this,
						getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
	}

	EditText edite_code;

	/**
	 * 前往摇一摇
	 */
	void goToShake() {
		// The code is trimmed, URL-encoded with the platform default charset, then passed through
		// replaceSymbol; it reaches the server only inside the sign, since the request itself
		// carries only sign, act and session.
		String code = StringUtils.replaceSymbol(URLEncoder.encode(edite_code
				.getText().toString().trim()));

		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "activitycode", "session" },
				new String[] { Tools.getValue(ShakeActivity.this, "account"), code,
						Tools.getSession(ShakeActivity.this) });

		RequestParams rp = ParameterTools.getRequestParams(
				new String[] { "sign", "act", "session" }, new String[] {
						signStr, "user_yaoyiyao", Tools.getSession(this) });
		requestShake("https://czk.shop.example", "/app_user.php", rp);
	}

	String resultTips = "";

	/**
	 * 提交摇一摇请求
	 */
	public void requestShake(String urlHead, String urlBody, RequestParams rp) {

		final MyProgressDialog dialog = new MyProgressDialog(ShakeActivity.this);
		dialog.show();

		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				// Reset on every reply so that text from an earlier shake is never shown again.
				resultTips = "";
				try {

					JSONObject jObj = new JSONObject(jsonStr);
					// If the reply has no "status" key, sm stays null when it is handed to
					// ifError.
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								ShakeActivity.this);
					}

					// 返回没有error的情况下
					if (!ExceptionToastTools.ifError(sm, ShakeActivity.this)) {

						// getJSONObject throws JSONException when "data" is missing, which skips
						// to the catch, while optString returns "" for a missing key; both cases
						// end with the fallback message.
						JSONObject dataObj = jObj.getJSONObject("data");

						resultTips = dataObj.optString("user_yaoyiyao");
						Tools.log("resultTips:" + resultTips);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {

					// The finally block runs after each success callback, so the user always gets
					// a dialog, either the text or the fallback message, then the success sound,
					// and the progress dialog is closed.
					if (!TextUtils.isEmpty(resultTips)) {
						showTips(resultTips);
					} else {
						showTips("服务器回复为空");
					}

					soundPool.play(2, 1, 1, 0, 0, 1);
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure also goes through showTips with code 43, so its OK button still
				// restarts listening, but no sound is played.
				showTips(getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
	}

	private LinearLayout mImgUp;
	private LinearLayout mImgDn;

	Vibrator mVibrator;

	private SoundPool soundPool;

	public void startAnim() {

		AnimationSet animup = new AnimationSet(true);
		// With Animation.RELATIVE_TO_SELF, 0.3 means 30% of the view's own height. The top
		// half moves up for 500 ms, then after a 600 ms offset moves back down for 500 ms. Because
		// the set adds both moves, it ends where it started.
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.3f);
		mytranslateanimup0.setDuration(500);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f);
		mytranslateanimup1.setDuration(500);
		mytranslateanimup1.setStartOffset(600);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		// Mirror of the top half: the bottom half moves down 30% of its height and then back, so
		// the two halves part and meet again.
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f);
		mytranslateanimdn0.setDuration(500);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.3f);
		mytranslateanimdn1.setDuration(500);
		mytranslateanimdn1.setStartOffset(600);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);

	}

	/**
	 * The pattern lasts 500 + 200 + 500 + 200 = 1400 ms; the OK button cancels it if it is still
	 * running.
	 */
	public void startVibrato() {

		// 振动模式：等待-振动-等待-振动，-1表示不重复
		mVibrator.vibrate(new long[]{500,200,500,200}, -1);
	}

	public void shake_activity_back(View v) {
		this.finish();
	}

	/**
	 * Replays only the animation, with no vibration, sound or request.
	 */
	public void linshi(View v) {
		startAnim();
	}

	// 帮助
	PopupWindow pop = null;

	/**
	 * The PopupWindow is built once and reused; an empty string shows a fixed fallback message,
	 * and the popup is anchored below top_bar.
	 */
	void showHelpTips(String str) {

		View view = LinearLayout.inflate(this, R.layout.shake_tips_layout, null);

		if (pop == null) {
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);
		}

		// The background drawable is set together with outside-touchable so that a touch outside
		// the popup can close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true); // 设置window可触发外部事件
		pop.setFocusable(true); // 设置是否获取焦点
		TextView tv_help_tips = (TextView) view.findViewById(R.id.tv_help_tips);
		if (TextUtils.isEmpty(str)) {
			tv_help_tips.setText("沒有返回結果");
		} else {
			tv_help_tips.setText(str);
		}

		pop.showAsDropDown(top_bar);
	}

	/**
	 * activity暂停时同时暂停速度侦听
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			// 停止摇动侦听
			mShakeListener.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mShakeListener != null) {
			// 启用摇动侦听
			mShakeListener.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null) {
			// 停止摇动侦听
			mShakeListener.stop();
		}
	}

	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}

	/**
	 * 显示摇一摇结果
	 */
	private void showTips(String result) {
		// The request code 43 ties this dialog to onPositiveButtonClicked, and
		// setCancelable(false) leaves OK as the only way to close it, which is also what restarts
		// the listener.
		SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this,
				getSupportFragmentManager());
		builder.setMessage(result).setPositiveButtonText(R.string.button_ok)
				.setRequestCode(43).setTag("custom-tag").setCancelable(false)
				.show();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

		// Other request codes skip straight to the super call.
		switch (requestCode) {
		case 43: // 摇一摇效果
			mVibrator.cancel();
			mShakeListener.start();
			break;
		}

		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

	/**
	 * 触摸时就判断是否隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean flag = false;

		// Only ACTION_DOWN checks the keyboard, and it always goes on to the normal dispatch
		// afterwards; other actions go to the window first and then to onTouchEvent if the window
		// does not consume them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View v = getCurrentFocus();
			if (v != null) {
				Tools.log("----TouchEvent:" + v.getClass() + "  " + v.getId());
			}

			// 当前触摸的区域是否可以隐藏输入法
			if (isShouldHideInput(v, ev)) {
				Tools.log("-----------isShouldHideInput");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					// v is non-null here, because isShouldHideInput returns true only for a
					// non-null EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}

			flag = super.dispatchTouchEvent(ev);

		} else {
			flag = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}

		return flag;
	}

	/**
	 * 判定是否需要隐藏
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Example: an EditText at left 40, top 300, size 600 x 80 spans x 40–640 and y 300–380. A
		// touch at (100, 350) is inside and returns false, keeping the keyboard; a touch at (100,
		// 500) returns true. The bounds are strict, so a touch exactly on an edge counts as
		// outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// A null focus or a focused view that is not an EditText never hides the keyboard.
		return false;
	}

	@Override
	public void onClick(View v) {

		// iv_back closes the screen, iv_tips loads the help text, and the four popup-related ids
		// each dismiss the popup if it has been created.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_tips:
			goGetTips();
			break;

		case R.id.shake_tipsid:
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.shake_scrollview:
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.shake_linearlayout:
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.tv_help_tips:
			if (pop != null) {
				pop.dismiss();
			}
			break;

		default:
			break;
		}

	}
}
