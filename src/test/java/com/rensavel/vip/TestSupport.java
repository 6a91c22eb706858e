package com.rensavel.vip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.rensavel.vip.activity.A1_LoginActivity;
import com.rensavel.vip.util.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Waiting for the stand-in server's answers, and logging in through the app's own login screen. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; an answer of the server is posted to it from the client's thread. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in on A1_LoginActivity as a member would, and waits until the session is stored. */
	public static void login(String kahao, String password) {
		ActivityController<A1_LoginActivity> login = Robolectric.buildActivity(A1_LoginActivity.class).setup();
		A1_LoginActivity activity = login.get();
		((EditText) activity.findViewById(R.id.edite_account)).setText(kahao);
		((EditText) activity.findViewById(R.id.edite_password)).setText(password);
		Tools.removeValue(activity, "session"); // so that the wait below sees this login's session, not an earlier one
		activity.findViewById(R.id.ll_login).performClick();
		waitFor("login of " + kahao, () -> Tools.getSession(RuntimeEnvironment.getApplication()).length() == 32);
	}
}
