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

import java.util.List;

/**
 * The README's start command (mvn test -Dtest=StartApp): launches the manifest's launcher activity as the host
 * would, against the stand-in server, and prints what the home screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		Class<? extends Activity> home = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(home, launch).setup().get();
		TestSupport.waitFor("the home screen's data", () -> Tools.getValue(activity, "cityver").length() > 0);
		System.out.println("== " + home.getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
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
