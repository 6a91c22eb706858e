package com.rensavel.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavel.vip.activity.A0_CityChooseActivity;
import com.rensavel.vip.activity.A1_LoginActivity;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Waiting for the stand-in server's answers, logging in, and following the app from screen to screen. */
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

	/** Logs in on A1_LoginActivity as a member would, waits until that screen is done, and forgets the screens it started. */
	public static void login(String kahao, String password) {
		A1_LoginActivity activity = Robolectric.buildActivity(A1_LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edite_account)).setText(kahao);
		((EditText) activity.findViewById(R.id.edite_password)).setText(password);
		activity.findViewById(R.id.ll_login).performClick();
		waitFor("login of " + kahao, () -> activity.isFinishing() && kahao.equals(Tools.getValue(activity, "account")));
		assertEquals(32, Tools.getSession(activity).length());
		forgetStarted();
	}

	/** Forgets the screens started so far (the login screen starts Home, for one). */
	public static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Waits until the app starts a screen, checks that it is of this class and returns its intent. */
	public static Intent started(Class<? extends Activity> type) {
		Intent[] found = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Builds the screen that the app starts next (of this class) from its intent, as the system would. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type) {
		return Robolectric.buildActivity(type, started(type)).setup();
	}

	/** Taps a view of the screen and builds the screen that it starts. */
	public static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return open(type).get();
	}

	/** Presses a button (DialogInterface.BUTTON_...) of the alert dialog showing last, once it shows. */
	public static void press(int button) {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each test runs in a new application, but DBService (static) would keep the database of the test before. */
	public static void freshDatabase() {
		try {
			Field instance = DBService.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses the city (or, for "", the first listed) on Home's top-bar city chooser as a member does, back on Home. */
	public static void chooseCity(ActivityController<? extends Activity> home, String name) {
		home.get().findViewById(R.id.tb_button).performClick();
		ListView cities = (ListView) open(A0_CityChooseActivity.class).get().findViewById(R.id.listview);
		waitFor("the cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			TextView title = (TextView) cities.getAdapter().getView(i, null, cities).findViewById(R.id.title);
			if (name.isEmpty() || name.equals(title.getText().toString())) {
				title.performClick();
				resume(home);
				return;
			}
		}
		fail(name + " is not offered");
	}

	/** Brings Home back to the front and waits until the sync that Home starts on resuming is done (no answer left for a later test). */
	public static void resume(ActivityController<? extends Activity> home) {
		Dialog before = ShadowDialog.getLatestDialog();
		home.pause().resume();
		waitFor("Home's sync", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A text that no earlier run wrote, to find a test's own data on the shared server. */
	public static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}
}
