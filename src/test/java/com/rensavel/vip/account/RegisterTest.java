/*
 * Robolectric tests of the three-step registration. Step one checks the phone number, the captcha
 * read off the picture and the agreement before opening step two. Step two asks for an SMS code,
 * which the screen fills in from the inbox, then sends the password and moves to step three with
 * the new card number. Tapping there logs in automatically. Every test starts with a fresh
 * database and with SmsPhone installed, which supplies new mobiles and the texts sent to them.
 */
package com.rensavel.vip.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.A1_LoginActivity;
import com.rensavel.vip.activity.A2_RegisterActivity1;
import com.rensavel.vip.activity.A2_RegisterActivity2;
import com.rensavel.vip.activity.A2_RegisterActivity3;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the captcha is read off the canvas's recorded text
public class RegisterTest {
	/**
	 * Drops the static database instance so that nothing from an earlier test remains.
	 */
	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Before
	public void setUp() {
		SmsPhone.install();
	}

	/** The captcha as the member reads it off the picture. */
	static String captcha(Activity a) {
		// Under LEGACY graphics the shadow canvas records each drawText call, so drawing checkView
		// onto a scratch bitmap captures the captcha's characters as text.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 48, Bitmap.Config.ARGB_8888));
		a.findViewById(R.id.checkView).draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		StringBuilder code = new StringBuilder();
		// The recorded text events are joined in the order they were drawn, which is the order the
		// member reads.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			code.append(drawn.getDrawnTextEvent(i).text);
		}
		return code.toString();
	}

	@Test
	public void registerWithSmsCodeThenLogInWithTheNewCard() {
		A1_LoginActivity login = Robolectric.buildActivity(A1_LoginActivity.class).setup().get();
		login.findViewById(R.id.ll_register).performClick();
		A2_RegisterActivity1 step1 = TestSupport.open(A2_RegisterActivity1.class).get();
		String mobile = SmsPhone.newMobile();
		((EditText) step1.findViewById(R.id.ev_phone)).setText(mobile);
		((EditText) step1.findViewById(R.id.ev_checkcode)).setText(captcha(step1));
		// When the phone, captcha and agreement pass, step one starts A2_RegisterActivity2, and
		// the next line opens it.
		step1.findViewById(R.id.tv_register).performClick();

		A2_RegisterActivity2 step2 = TestSupport.open(A2_RegisterActivity2.class).get();
		EditText code = (EditText) step2.findViewById(R.id.ev_checkcode);
		step2.findViewById(R.id.tv_getcheckcode).performClick();
		// The code is sent asynchronously, so the test waits until the inbox holds a text for this
		// mobile before delivering it to the screen.
		TestSupport.waitFor("the SMS", () -> SmsPhone.lastText(mobile).length() > 0);
		SmsPhone.receive(mobile);
		// The screen fills in the code from the received SMS; the field reaching 6 characters
		// marks that, and the next line checks it equals the code that was sent.
		TestSupport.waitFor("the code filled in from the SMS", () -> code.getText().length() == 6);
		assertEquals(SmsPhone.code(mobile), code.getText().toString());
		((EditText) step2.findViewById(R.id.ev_psw)).setText("abc123");
		((EditText) step2.findViewById(R.id.ev_psw1)).setText("abc123");
		step2.findViewById(R.id.tv_register).performClick();
		// Step two finishes only once the server has answered with the new card.
		TestSupport.waitFor("the new card", () -> step2.isFinishing());

		A2_RegisterActivity3 done = TestSupport.open(A2_RegisterActivity3.class).get();
		String kahao = ((TextView) done.findViewById(R.id.tv_accouont)).getText().toString();
		assertTrue(kahao.length() > 0);
		// This tap opens A1_LoginActivity, which logs in by itself: the session reaches 32
		// characters and the stored account equals the card shown.
		done.findViewById(R.id.tv_register).performClick();
		A1_LoginActivity auto = TestSupport.open(A1_LoginActivity.class).get();
		TestSupport.waitFor("the automatic login", () -> Tools.getSession(auto).length() == 32);
		assertEquals(kahao, Tools.getValue(auto, "account"));
		TestSupport.open(MainActivity.class).get();
	}

	@Test
	public void wrongCaptchaOrPhoneOrNoAgreementStaysOnStepOne() {
		A2_RegisterActivity1 step1 = Robolectric.buildActivity(A2_RegisterActivity1.class).setup().get();
		EditText phone = (EditText) step1.findViewById(R.id.ev_phone);
		EditText check = (EditText) step1.findViewById(R.id.ev_checkcode);
		phone.setText(SmsPhone.newMobile());
		check.setText("abcd");
		step1.findViewById(R.id.tv_register).performClick();
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
		check.setText(captcha(step1));
		phone.setText("12345");
		step1.findViewById(R.id.tv_register).performClick();
		assertEquals("请填写正确的电话号码！", ShadowToast.getTextOfLatestToast());
		phone.setText(SmsPhone.newMobile());
		step1.findViewById(R.id.tv_agree).performClick();
		step1.findViewById(R.id.tv_register).performClick();
		assertEquals("同意协议后才能注册", ShadowToast.getTextOfLatestToast());
		// Step two was never started, so none of the three refusals let the member go on.
		assertEquals(null, shadowOf(step1).getNextStartedActivity());
	}
}
