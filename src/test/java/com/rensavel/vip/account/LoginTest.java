/*
 * Robolectric tests of the login screen, reached as a member would reach it by tapping Mine on a
 * new Home. Before each test the static database instance is dropped. The success test checks what
 * a login stores (the session, both account keys and the cached nickname) and that Home's Mine
 * then opens E1_MineActivity. The refusal test checks the local length checks, which toast at
 * once, and then a wrong password, whose error comes back from the server asynchronously.
 */
package com.rensavel.vip.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.A1_LoginActivity;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/**
	 * TestSupport.open fails unless tapping ll_mine started A1_LoginActivity, so this also checks
	 * that Mine asks for a login when no one is logged in.
	 */
	A1_LoginActivity fromHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ll_mine).performClick();
		return TestSupport.open(A1_LoginActivity.class).get();
	}

	void type(A1_LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.edite_account)).setText(account);
		((EditText) login.findViewById(R.id.edite_password)).setText(password);
		login.findViewById(R.id.ll_login).performClick();
	}

	@Test
	public void logInStoresTheMemberAndReturnsHome() {
		A1_LoginActivity login = fromHome();
		type(login, "10000001", "123456");
		// The screen finishing is the sign that the server's answer arrived and the login went
		// through.
		TestSupport.waitFor("the login", () -> login.isFinishing());
		assertEquals(32, Tools.getSession(login).length());
		assertEquals("10000001", Tools.getValue(login, "account"));
		assertEquals("10000001", Tools.getValue(login, "loginAccount"));
		assertEquals("Alice", MineInfoModel.getMineInfoCache(login).getNickname());
		// The finished login started MainActivity, and now Mine opens E1_MineActivity instead of
		// the login screen.
		MainActivity home = TestSupport.open(MainActivity.class).get();
		home.findViewById(R.id.ll_mine).performClick();
		TestSupport.open(E1_MineActivity.class).get();
	}

	@Test
	public void shortAccountOrPasswordIsRefusedAndAWrongPasswordShowsTheServersError() {
		A1_LoginActivity login = fromHome();
		// "100" has 3 characters, below the 4 allowed. The toast appears during the click itself,
		// so no waiting is needed.
		type(login, "100", "123456");
		assertEquals("账号长度应为4到18位", ShadowToast.getTextOfLatestToast());
		// The password "12345" is one character short of 6.
		type(login, "10000001", "12345");
		assertEquals("密码长度应为6到18位", ShadowToast.getTextOfLatestToast());
		type(login, "10000001", "654321");
		// A well-formed but wrong password reaches the server, so the test waits for its error
		// toast.
		TestSupport.waitFor("the server's error", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(Tools.ifLogin(login));
		// Nothing was started, so the failed login leaves the member on this screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
