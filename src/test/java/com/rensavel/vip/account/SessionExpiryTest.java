/*
 * Tests what happens when the server rejects the session of a screen that needs a login.
 * expiredRequest writes an account and a session the server does not recognise straight into
 * stored values, submits a password change and waits for the re-login dialog. The positive button
 * clears the session and leads to the login screen; the negative one finishes every open screen,
 * Home as well.
 */
package com.rensavel.vip.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.A1_LoginActivity;
import com.rensavel.vip.activity.E6_ChangePSWActivity1;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {
	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/** A request with a session the server no longer knows, on a screen that needs the login. */
	static E6_ChangePSWActivity1 expiredRequest() {
		// These stored values make the screen act as logged in without going through a login.
		Tools.setValue(RuntimeEnvironment.getApplication(), "account", "10000001");
		Tools.setValue(RuntimeEnvironment.getApplication(), "session", "0123456789abcdef0123456789abcdef");
		E6_ChangePSWActivity1 screen = Robolectric.buildActivity(E6_ChangePSWActivity1.class).setup().get();
		((EditText) screen.findViewById(R.id.ev_psw)).setText("123456");
		((EditText) screen.findViewById(R.id.ev_new_psw)).setText("123456");
		((EditText) screen.findViewById(R.id.ev_new_psw1)).setText("123456");
		// After the reset, the wait below can only succeed on a dialog shown for this request.
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.tv_register).performClick();
		TestSupport.waitFor("the re-login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return screen;
	}

	@Test
	public void okOnTheReloginDialogLeadsToLogin() {
		E6_ChangePSWActivity1 screen = expiredRequest();
		// The session is already cleared once the dialog is showing, before any button is pressed.
		assertEquals("", Tools.getSession(screen));
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(A1_LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOtherButtonClosesTheApp() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home's own sync is allowed to finish first (cityver becomes "1"), so its answer cannot
		// arrive in the middle of the expired request.
		TestSupport.waitFor("Home's sync", () -> "1".equals(Tools.getValue(home, "cityver")));
		E6_ChangePSWActivity1 screen = expiredRequest();
		TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		// The negative button finishes Home as well as the screen that made the request.
		assertTrue(home.isFinishing());
	}
}
