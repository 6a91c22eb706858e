/*
 * Checks the app's web pages: the registration agreement, and the HTML5 zone with its signed page
 * URL, its link handling and the messages the page sends through the "android" JavaScript bridge.
 * js calls the bridge's doSomething by reflection, as page script would. started reads the class
 * name of the next activity the zone started, so each message that starts a screen is followed by
 * a call to it in the same order.
 */
package com.rensavel.vip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.A1_LoginActivity;
import com.rensavel.vip.activity.A2_RegisterActivity1;
import com.rensavel.vip.activity.E6_SetPayPswActivity1;
import com.rensavel.vip.activity.L1_WebViewActivity;
import com.rensavel.vip.activity.M2_shequMainActivity;
import com.rensavel.vip.activity.M5_tieziDetailActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.activity.WebViewActivity;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Test
	public void theRegistrationAgreementShowsItsPage() {
		A2_RegisterActivity1 register = Robolectric.buildActivity(A2_RegisterActivity1.class).setup().get();
		register.findViewById(R.id.tv_license).performClick();
		WebViewActivity page = TestSupport.open(WebViewActivity.class).get();
		assertEquals("注册协议", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
		assertEquals("http://app.example/txt.php?n=regagree", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** What the page says through window.android.doSomething(...). */
	static void js(L1_WebViewActivity zone, String message) throws Exception {
		// Looks up the object registered under "android" on the web view; setAccessible lets the
		// call go through even if the object's class is not public.
		Object bridge = shadowOf((WebView) zone.findViewById(R.id.wv_webview)).getJavascriptInterface("android");
		Method doSomething = bridge.getClass().getMethod("doSomething", String.class);
		doSomething.setAccessible(true);
		doSomething.invoke(bridge, message);
	}

	static String started(L1_WebViewActivity zone) {
		// Each call takes one intent off the shadow's queue of started activities.
		return shadowOf(zone).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theHtml5ZoneLoadsItsPageAndFollowsThePagesMessages() throws Exception {
		TestSupport.login("10000003", "123456");
		MainActivity home = HomeTest.home().get();
		home.findViewById(R.id.ll_hot).performClick();
		L1_WebViewActivity zone = TestSupport.open(L1_WebViewActivity.class).get();
		String url = shadowOf((WebView) zone.findViewById(R.id.wv_webview)).getLastLoadedUrl();
		// The zone's page carries act=html5, page type html_prolist and showid 0, followed by a
		// sign.
		assertTrue(url, url.startsWith("http://app.example/app_user.php?act=html5&pagetype=html_prolist&showid=0&sign="));

		// Messages take the form prefix:json; for bbs, a themeid opens the community screen and a
		// postsid opens a post.
		js(zone, "bbs:{\"themeid\":\"2\"}");
		assertEquals(M2_shequMainActivity.class.getName(), started(zone));
		js(zone, "bbs:{\"postsid\":\"3\"}");
		assertEquals(M5_tieziDetailActivity.class.getName(), started(zone));
		// A pay message with ispaypsw "0" asks to set a pay password; accepting opens E6 and sets
		// webview_succeed_flag.
		js(zone, "pay:{\"title\":\"x\",\"money\":\"12\",\"proid\":\"1\",\"ispaypsw\":\"0\"}");
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(E6_SetPayPswActivity1.class.getName(), started(zone));
		assertTrue(StaticValues.webview_succeed_flag);
		// The flag is static, so it is reset here to keep it out of the later steps.
		StaticValues.webview_succeed_flag = false;
		// A tel message dials only after its confirm dialog is accepted.
		js(zone, "tel:024-1234");
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:024-1234", shadowOf(zone).getNextStartedActivity().getDataString());

		// A login message opens the login screen tagged "webview" and clears the stored session.
		js(zone, "login:{}");
		Intent login = shadowOf(zone).getNextStartedActivity();
		assertEquals(A1_LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("webview", login.getStringExtra("tag"));
		assertEquals("", Tools.getSession(zone));
	}

	@Test
	public void aLinkToAnotherSiteOpensOutsideTheZoneAndTheSessionStaysOnTheAppsPages() {
		TestSupport.login("10000003", "123456");
		ActivityController<L1_WebViewActivity> zone = Robolectric.buildActivity(L1_WebViewActivity.class).setup();
		WebView web = (WebView) zone.get().findViewById(R.id.wv_webview);
		String product = "http://app.example/app_user.php?act=html5&session=&pagetype=html_pro&showid=1";
		// A page on the app's own host is loaded inside the web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, product);
		assertEquals(product, shadowOf(web).getLastLoadedUrl());
		// A page on another host goes to the browser through ACTION_VIEW, and the web view keeps
		// the last app page it loaded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/a.html");
		Intent browser = shadowOf(zone.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a.html", browser.getDataString());
		assertEquals(product, shadowOf(web).getLastLoadedUrl());

		// With the flag set, pausing and resuming reloads the last page with a sign appended.
		StaticValues.webview_succeed_flag = true;
		zone.pause().resume();
		String reloaded = shadowOf(web).getLastLoadedUrl();
		assertTrue(reloaded, reloaded.startsWith(product + "&sign="));
	}
}
