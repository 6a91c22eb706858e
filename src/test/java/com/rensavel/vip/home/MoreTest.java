/*
 * Exercises the More screen as reached from home: the no-image switch, sharing, feedback, the
 * about page, the customer-service call, the version label and logout. more() opens home through
 * HomeTest.home, so the first sync has stored the version and config before More is opened. It
 * then clicks the more entry and takes the activity that click started. Each test starts from a
 * fresh database.
 */
package com.rensavel.vip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.K1_MoreActivity;
import com.rensavel.vip.activity.K2_SuggestActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.activity.WebViewActivity;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/** More, opened from the launcher's home screen. */
	static K1_MoreActivity more() {
		// Going through home, not building More directly, is what puts the synced version in place
		// for theVersionFromHomesSyncIsShown.
		MainActivity home = HomeTest.home().get();
		home.findViewById(R.id.ll_more).performClick();
		return TestSupport.open(K1_MoreActivity.class).get();
	}

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Test
	public void noImageModeTogglesAndIsStored() {
		K1_MoreActivity more = more();
		ImageView kaiguan = (ImageView) more.findViewById(R.id.iv_kaiguan);
		// From a fresh database the first tap stores "1" and shows the wutuon drawable; the second
		// tap stores "0".
		more.findViewById(R.id.ll_noimage).performClick();
		assertEquals("1", Tools.getValue(more, "noImage"));
		assertEquals(R.drawable.wutuon, shadowOf(kaiguan.getDrawable()).getCreatedFromResId());
		more.findViewById(R.id.ll_noimage).performClick();
		assertEquals("0", Tools.getValue(more, "noImage"));
	}

	@Test
	public void recommendOpensTheSharePanel() {
		K1_MoreActivity more = more();
		more.findViewById(R.id.ll_tuijian).performClick();
		// The share panel is detected by a log entry under tag "Test" starting with "cancel"; the
		// test also expects no toast and More still open.
		assertTrue(ShadowLog.getLogsForTag("Test").stream().anyMatch(l -> l.msg.startsWith("cancel")));
		assertNull(ShadowToast.getLatestToast());
		assertFalse(more.isFinishing());
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextRefused() {
		K1_MoreActivity more = more();
		more.findViewById(R.id.ll_suggestions).performClick();
		K2_SuggestActivity suggest = TestSupport.open(K2_SuggestActivity.class).get();
		((EditText) suggest.findViewById(R.id.et_pingjia)).setText("  ");
		suggest.findViewById(R.id.tv_submit).performClick();
		assertEquals("请填入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) suggest.findViewById(R.id.et_pingjia)).setText("希望多一些商家");
		suggest.findViewById(R.id.tv_submit).performClick();
		// Sending happens asynchronously, so the test waits until the screen finishes before
		// checking the toast.
		TestSupport.waitFor("the feedback sent", () -> suggest.isFinishing());
		assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutTheCardShowsItsPage() {
		K1_MoreActivity more = more();
		more.findViewById(R.id.ll_liaotongka).performClick();
		// The about entry opens the shared web page screen with its own title and the n=about
		// page.
		WebViewActivity page = TestSupport.open(WebViewActivity.class).get();
		assertEquals("关于辽通卡", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
		assertEquals("http://app.example/txt.php?n=about", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void customerServiceIsCalledAfterConfirming() {
		K1_MoreActivity more = more();
		more.findViewById(R.id.ll_help).performClick();
		// The call is started only after the confirm dialog is accepted.
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void theVersionFromHomesSyncIsShown() {
		K1_MoreActivity more = more();
		assertEquals("1.0", ((TextView) more.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void logOutForgetsTheMemberButKeepsTheLoginName() {
		// Logging in before More opens is what makes the logout row visible.
		TestSupport.login("10000002", "123456");
		K1_MoreActivity more = more();
		assertEquals(View.VISIBLE, more.findViewById(R.id.ll_logout).getVisibility());
		more.findViewById(R.id.ll_logout).performClick();
		// Confirming closes More and clears the session and cached member info, but keeps
		// loginAccount.
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(more.isFinishing());
		assertFalse(Tools.ifLogin(more));
		assertEquals("", Tools.getValue(more, "session"));
		assertNull(Tools.getJsonObj(more, "mineInfo_key"));
		assertEquals("10000002", Tools.getValue(more, "loginAccount"));
	}
}
