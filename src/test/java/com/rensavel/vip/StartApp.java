package com.rensavel.vip;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavel.vip.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The README's start command (mvn test -Dtest=StartApp [-Dcity=NAME]): launches the manifest's launcher activity as
 * the host would, against the stand-in server, chooses a city on the top bar's city chooser as a member would (the
 * first one listed, or -Dcity), and prints what the home screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		Class<? extends Activity> homeClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> home = Robolectric.buildActivity(homeClass, launch).setup();
		TestSupport.waitFor("the home screen's data", () -> Tools.getValue(home.get(), "cityver").length() > 0);

		TestSupport.chooseCity(home, System.getProperty("city", ""));

		System.out.println("== " + homeClass.getSimpleName() + " ==");
		print(home.get().getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
