/*
 * Shows a web page in a WebView, adding a sign and session to its URL when the user is logged in,
 * and turns text messages from the page's scripts into native actions: login, payment, sharing,
 * forum navigation and phone calls. The page reaches a JsOperation object exposed as "android".
 * For a payment message, the activity fetches the account balance over HTTP, caches it, and opens
 * the consume screen with the product fields the page sent. If the page reports no payment
 * password, a dialog leads to the screen that sets one. onResume reloads the page with fresh
 * credentials after a login or after that password flow, and dialog results return through request
 * codes 44 and 45.
 */
package com.rensavel.vip.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.BalanceModel;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.net.URLDecoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces route toolbar clicks and dialog button results, told apart by request
 * code, back into this activity.
 */
public class L1_WebViewActivity extends BaseActivity implements
		View.OnClickListener, ISimpleDialogListener, IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	WebView wv_webview;
	TextView top_title;
	ImageView iv_back;
	ImageView iv_search;
	ImageView iv_location;
	String title;
	String url;
	/**
	 * Base URL without sign or session; onResume appends fresh credentials to it,
	 * shouldOverrideUrlLoading replaces it with each same-host link followed, and its host decides
	 * which links stay in the WebView.
	 */
	String webViewUrl;
	/**
	 * Phone number from the last "tel:" message, kept until the confirmation dialog's positive
	 * button (code 45) dials it.
	 */
	String number;
	LinearLayout mProgressContainer;
	/**
	 * Records which of the progress container and web view is showing, so repeated calls to
	 * setContentShown do nothing; it starts false, matching init, which shows the progress
	 * container.
	 */
	private boolean mContentShown;

	ImageView iv_share;
	private FrontiaSocialShare mSocialShare;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	
	String pagetype = "html_prolist";
	String showid = "0";
	/**
	 * Login state captured in init and cleared by a "login:" message; onResume compares it with
	 * the current state to detect a login made on another screen.
	 */
	boolean ifLogin = false;
	
	/**
	 * Filled by a "share:" message and read when the share icon is clicked; each stays empty until
	 * the page sends one.
	 */
	String shareTitle = "";
	String shareContent = "";
	String shareUrl = "";
	
	/**
	 * Product from the last "pay:" message, kept so the asynchronous balance callback can forward
	 * it to the consume screen.
	 */
	String jstitle = "";
	String jsmoney = "";
	String jsproid = "";
	
	/**
	 * Swaps visibility between the progress container and the web view, cross-fading when animate
	 * is true; the non-animated branch clears any running fade first so neither view is left
	 * mid-animation.
	 */
	public void setContentShown(boolean shown, boolean animate) {
		if (mContentShown == shown) {
			return;
		}
		mContentShown = shown;
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
				wv_webview.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
			} else {
				mProgressContainer.clearAnimation();
				wv_webview.clearAnimation();
			}
			mProgressContainer.setVisibility(View.GONE);
			wv_webview.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				wv_webview.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			} else {
				mProgressContainer.clearAnimation();
				wv_webview.clearAnimation();
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			wv_webview.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.l1_webview_activity, getClass());
		// The sync manager is created before CookieManager is used, and all cookies are dropped so
		// none from an earlier session reach the page; the session instead travels in the URL
		// query.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		if( showid.equals("hihihihhi")){
			new JsOperation(this).doSomething("0");
		}
		init();
		// The share icon stays hidden until onPageFinished finds back history.
		iv_share.setVisibility(View.GONE);
		
				// 拿到配置好的SocialShare实例
				mSocialShare = Frontia.getSocialShare();
				mSocialShare.setContext(this);
				mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID"); // 开放平台上注册的SinaWeb应用的ID
				mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
				mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
				mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "示例应用");
				mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(),"YOUR_WEIXIN_APP_ID");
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
		// Reloads when the user was logged out at init and is logged in now, or when the
		// payment-password flow raised webview_succeed_flag. For example, a "login:" message sets
		// ifLogin false and opens the login screen; after a successful login, returning here
		// passes this test and reloads with sign and session. Resetting the flag keeps the next
		// resume from reloading again.
		if ((ifLogin == false && Tools.ifLogin(this)==true) || StaticValues.webview_succeed_flag == true) {
			String signStr = getSign();
			// webViewUrl already carries a query, so the credentials are appended with "&".
			String result = "&sign=" + signStr
					+ "&session=" + Tools.getSession(this);
			wv_webview.loadUrl(webViewUrl + result);
			StaticValues.webview_succeed_flag = false;
			// The progress container stays visible until onPageFinished calls
			// setContentShown(true, true).
			setContentShown(false, true);
			mProgressContainer.setVisibility(View.VISIBLE);
			wv_webview.setVisibility(View.GONE);
			Tools.log("--------url:"+webViewUrl);
		}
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

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		wv_webview = (WebView) findViewById(R.id.wv_webview);
		mProgressContainer = (LinearLayout) findViewById(R.id.progress_container);
		mProgressContainer.setVisibility(View.VISIBLE);
		wv_webview.setVisibility(View.GONE);
		// Cache and app cache are off, so each load fetches the page again with the current
		// credentials.
		wv_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_webview.getSettings().setAppCacheEnabled(false);
		wv_webview.setWebViewClient(new MyWebViewClient());
		wv_webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts call android.doSomething(message) to reach JsOperation.
		wv_webview.addJavascriptInterface(new JsOperation(this), "android");

		title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		// The header text is fixed; the "title" extra is read but not shown.
		top_title.setText("抢购专区");

		ifLogin = Tools.ifLogin(this);
		url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			url = "";
		}

		String urlStr = "";
		if (url.toLowerCase().contains("http://")) {
			webViewUrl = url;
			if (Tools.ifLogin(this) == true) {
				String signStr = getSign();
				urlStr = url;
				urlStr += "&sign=" + signStr
						+ "&session=" + Tools.getSession(this);
			}
		} else {
			urlStr = "http://app.example" + "/app_user.php" + "?";
			webViewUrl = urlStr + "act=html5&pagetype=" + pagetype + "&showid=" + showid;
			urlStr = urlStr + getPageParams();
		}
		wv_webview.loadUrl(urlStr);
		getPageParams();
		Tools.log("-----pagetype:" + pagetype + "&showid=" + showid);
	}

	/**
	 * Resets pagetype and showid to their defaults, then builds the page query; sign and session
	 * are added only for a logged-in user.
	 */
	String getPageParams() {
		pagetype = "html_prolist";
		showid = "0";
		String result = "act=html5&pagetype="+pagetype+"&showid="+showid;
		if (Tools.ifLogin(this) == true) {
			String signStr = getSign();
			result += "&sign=" + signStr
					+ "&session=" + Tools.getSession(this);
		}
		return result;
	}

	/**
	 * The sign is computed by ParameterTools from the account number under "kahao" and the
	 * session; goToGetMyInfoList builds the same pair inline.
	 */
	String getSign() {
		return ParameterTools.getSign(new String[] { "kahao",
				"session" }, new String[] {
				Tools.getValue(this, "account"), Tools.getSession(this) });
	}
	
	/**
	 * Maps an index to a txt.php path; 4 and 5 share the "about" page with 1, and any other index
	 * yields "".
	 */
	static String getUrl(int index) {
		String url = "";
		switch (index) {
		case 1:
			url = "/txt.php" + "?n=about";
			break;
		case 2:
			url = "/txt.php" + "?n=regagree";
			break;
		case 3:
			url = "/txt.php" + "?n=level";
			break;
		case 4:
		case 5:
			url = "/txt.php" + "?n=about";
			break;

		default:
			break;
		}
		return url;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			// The share fields are read at click time, so the latest "share:" message wins.
			mImageContent.setTitle(shareTitle);
			mImageContent.setContent(shareContent);
			mImageContent.setLinkUrl(shareUrl);
			mSocialShare.show(getWindow().getDecorView(), mImageContent,
					FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the web history first and leaves the activity only when there is
		// none; an exception during this is swallowed, so that press does nothing.
		if (webViewUrl == null) {
			super.onBackPressed();
		} else {
			try {
				if (wv_webview.canGoBack()) {
					wv_webview.goBack();
				} else
					super.onBackPressed();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The JavaScript bridge. A message containing "{" is tested for the prefixes "login:", "pay:",
	 * "share:" and "bbs:" in that order, and JSON follows the prefix; only a message without "{"
	 * is tested for "tel:".
	 */
	class JsOperation {
		Activity mActivity;

		public JsOperation(Activity activity) {
			mActivity = activity;
		}

		@JavascriptInterface
		public void doSomething(String message) {
			Tools.log("----js:"+message);
			if (message !=null && message.contains("{")) {
				if(message.contains("login:")){
					Tools.log("--------login:");
					ifLogin = false;
					Template.logout(L1_WebViewActivity.this);
					Intent intent = new Intent();
					intent.setClass(L1_WebViewActivity.this, A1_LoginActivity.class);
					intent.putExtra("tag", "webview");
					startActivity(intent);
				}else if(message.contains("pay:")){
					//{"title":"12","money":"12","proid":"2"}
					String jStr = message.replace("pay:", "");
					try {
						JSONObject jObj = new JSONObject(jStr);
						String title = jObj.optString("title");
						String money = jObj.optString("money");
						String proid = jObj.optString("proid");
						String ispaypsw = jObj.optString("ispaypsw");
						// The title arrives URL-encoded and is decoded with the platform default
						// charset; for example "a+b" becomes "a b".
						if(!TextUtils.isEmpty(title)){
							title=URLDecoder.decode(title);
						}
						jsproid = proid;
						jstitle = title;
						jsmoney = money;
						// Only "1" means a payment password exists and leads to the balance
						// request; any other value, including a missing key (optString returns
						// ""), shows the set-password dialog.
						if("1".equals(ispaypsw)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									goToGetMyInfoList();
								}
							});
						}else{
							setPayPsw();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(message.contains("share:")){
					String jStr = message.replace("share:", "");
					try {
						JSONObject jObj = new JSONObject(jStr);
						shareTitle = jObj.optString("title");
						shareContent = jObj.optString("summary");
						shareUrl = jObj.optString("shareurl");
						Tools.log("------shareTitle:"+shareTitle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(message.contains("bbs:")){
					String jStr = message.replace("bbs:", "");
					try {
						JSONObject jObj = new JSONObject(jStr);
						// themeid takes precedence over postsid; with neither key, nothing opens
						// and the message is only logged.
						if(jObj.has("themeid")){
							String id = jObj.optString("themeid");
							Intent intent = new Intent();
							intent.putExtra("themeid", id);
							intent.setClass(L1_WebViewActivity.this, M2_shequMainActivity.class);
							startActivity(intent);
						}else if(jObj.has("postsid")){
							String id = jObj.optString("postsid");
							Intent intent = new Intent();
							intent.putExtra("tiezi_id", id);
							intent.setClass(L1_WebViewActivity.this, M5_tieziDetailActivity.class);
							startActivity(intent);
						}
						Tools.log("------bbs:"+jStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(message.contains("tel:")){
				// Everything left after removing "tel:" is shown in the confirmation dialog;
				// request code 45 routes the OK press to the call.
				number = message.replace("tel:", "");
				SimpleDialogFragment
				.createBuilder(L1_WebViewActivity.this,
						getSupportFragmentManager())
				.setMessage("确定拨打：" + number)
				.setPositiveButtonText(R.string.button_ok)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(45).setTag("custom-tag").show();
			}
		}

	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link to another host opens outside the app via ACTION_VIEW. A same-host link loads
			// here and becomes the new base URL for reloads. TextUtils.equals treats two null
			// hosts as equal.
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(webViewUrl).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			webViewUrl = url;
			Tools.log("-------url:"+url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		// 在onPageStarted事件之后出现,在这里也会有网址url
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reveals the web view, then shows the share icon only when there is back history,
			// that is, past the first page.
			setContentShown(true, true);
			Tools.log("-------url:"+url);
			if( view.canGoBack()){
				iv_share.setVisibility(View.VISIBLE);
			}else{
				iv_share.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}

		/**
		 * 通知主程序请求的url资源需要通过Webkit拦截并响应，返回值为响应内容。 如果返回值为null，则Webkit继续加载url对应的资源;
		 * 如果不为null，则Webkit直接使用返回的响应数据。
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

	}
	
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
			Tools.toastStr(L1_WebViewActivity.this, "分享成功！");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
			Tools.toastStr(L1_WebViewActivity.this, "分享失败！");
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");

		}

	}
	
	/**
	 * Posts act=user_mymoney with the same sign and session pair that getSign builds.
	 */
	public void goToGetMyInfoList() {
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"session" }, new String[] {
				Tools.getValue(this, "account"), Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_mymoney",
				Tools.getSession(this) });
		requestBalance("http://app.example",
				"/app_user.php", rp);
	}
	
	public void requestBalance(String urlHead, String urlBody,
			RequestParams rp) {
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		// firstLoad is inherited; the progress dialog is shown only on the first request, and
		// inside this branch the ternary always sets it to false.
		if (firstLoad){
			dialog.show();
			firstLoad = firstLoad == true ? false : true;
		}
		
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The response is parsed as JSON, and its status is checked by
				// ExceptionToastTools.ifError. On success, the "data" object becomes a
				// BalanceModel, and the consume screen gets the product from the pay message plus
				// the balance fields.
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status"))
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								L1_WebViewActivity.this);
					if (!ExceptionToastTools.ifError(sm, L1_WebViewActivity.this)) {
						JSONObject jsonObj = jObj.getJSONObject("data");
						BalanceModel balanceInfo = BalanceModel
								.getBalanceInfoFromJson(jsonObj, 
										L1_WebViewActivity.this);
						
						// Updates the cached profile so other screens see the new money and yidou
						// values.
						MineInfoModel mim = MineInfoModel.getMineInfoCache(L1_WebViewActivity.this);
						mim.setMymoney(balanceInfo.getMoney());
						mim.setYidou(balanceInfo.getYidou());
						MineInfoModel.saveJson(L1_WebViewActivity.this, mim);
						
						Intent intent = new Intent();
						intent.putExtra("name", jstitle);
						intent.putExtra("type","webview");
						intent.putExtra("proid", jsproid);
						intent.putExtra("paymoney", jsmoney);
						intent.putExtra("yidou", balanceInfo.getYidou());
						intent.putExtra("yidou_diqian", balanceInfo.getYidou_diqian());
						intent.putExtra("yidou_bili", balanceInfo.getYidou_bili());
						intent.putExtra("yidou_Ladder", balanceInfo.getYidou_Ladder());
						intent.setClass(L1_WebViewActivity.this, F1_ConsumeActivity.class);
						startActivity(intent);
					} else {
						Tools.log("获取余额失败，请重新点击抢购");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The dialog is dismissed whether parsing succeeded or threw.
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure is only logged; the page must send another pay message to retry.
				Tools.log("获取余额失败，请重新点击抢购");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Request code 44 ties this dialog's OK button to the set-password branch of
	 * onPositiveButtonClicked.
	 */
	void setPayPsw() {
		SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment
				.createBuilder(L1_WebViewActivity.this,
						getSupportFragmentManager()).setTitle("提示")
				.setMessage("您还没有设置支付密码").setPositiveButtonText(R.string.button_ok_setpay)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(44);
		builder.setTag("custom-tag").show();
	}
	
	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case 42:
			
			break;
		case 44:
			// Raising the flag makes onResume reload the page with fresh sign and session on
			// return from the set-password screen.
			StaticValues.webview_succeed_flag = true;
			Template.goToActivity(L1_WebViewActivity.this,
					E6_SetPayPswActivity1.class);
			break;
		case 45:
			// Dials the number stored by the last "tel:" message.
			Tools.call(number,this);
			break;
		default:
			break;
		}
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onListItemSelected(String value, int number) {
		super.onListItemSelected(value, number);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}
}
