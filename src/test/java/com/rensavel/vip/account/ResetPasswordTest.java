/*
 * Runs the SMS password reset for a newly made member through its three screens: card number and
 * captcha, then phone and SMS code, then the new password twice. It then logs in with the new
 * password. Finishing step three starts the login screen, and the stored account after the login
 * proves the new password was accepted.
 */
package com.rensavel.vip.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.A1_LoginActivity;
import com.rensavel.vip.activity.A3_ResetActivity1;
import com.rensavel.vip.activity.A3_ResetActivity2;
import com.rensavel.vip.activity.A3_ResetActivity3;
import com.rensavel.vip.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the captcha is read off the canvas's recorded text
public class ResetPasswordTest {
	@Test
	public void resetTheLoginPasswordBySmsThenLogInWithIt() {
		SmsPhone.install();
		// member[0] is typed as the card number and member[1] as the mobile that receives the
		// code.
		String[] member = SmsPhone.newMember();
		A1_LoginActivity login = Robolectric.buildActivity(A1_LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_findpsw).performClick();

		A3_ResetActivity1 step1 = TestSupport.open(A3_ResetActivity1.class).get();
		((EditText) step1.findViewById(R.id.ev_account)).setText(member[0]);
		((EditText) step1.findViewById(R.id.ev_checkcode)).setText(RegisterTest.captcha(step1));
		step1.findViewById(R.id.tv_register).performClick();

		A3_ResetActivity2 step2 = TestSupport.open(A3_ResetActivity2.class).get();
		((EditText) step2.findViewById(R.id.ev_phone)).setText(member[1]);
		// smsCode returns only after the code is filled in and the server has answered, so the tap
		// below sends a verified code.
		SecurityTest.smsCode(step2, member[1]);
		step2.findViewById(R.id.tv_register).performClick();

		A3_ResetActivity3 step3 = TestSupport.open(A3_ResetActivity3.class).get();
		((EditText) step3.findViewById(R.id.ev_psw)).setText("new456");
		((EditText) step3.findViewById(R.id.ev_psw1)).setText("new456");
		step3.findViewById(R.id.tv_register).performClick();
		// Step three finishing marks that the server accepted the new password and started the
		// login screen.
		TestSupport.waitFor("the reset", () -> step3.isFinishing());

		A1_LoginActivity again = TestSupport.open(A1_LoginActivity.class).get();
		((EditText) again.findViewById(R.id.edite_account)).setText(member[0]);
		((EditText) again.findViewById(R.id.edite_password)).setText("new456");
		again.findViewById(R.id.ll_login).performClick();
		// A finished login means the new password worked; the old one, "123456", is not tried.
		TestSupport.waitFor("the login with the new password", () -> again.isFinishing());
		assertEquals(member[0], Tools.getValue(again, "account"));
	}
}
