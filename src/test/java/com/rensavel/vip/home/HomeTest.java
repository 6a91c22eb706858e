/*
 * Drives the home screen and city chooser under Robolectric. The tests cover the first server
 * sync, a forced upgrade, choosing a city, an error reply and the double-back exit. home() builds
 * MainActivity and polls until the stored cityver becomes "1", which the tests treat as the sign
 * that the config sync has finished. OldBuild changes only the version string its resources
 * return, so the app sees itself as older than the server's build. Each test starts from a fresh
 * database.
 */
package com.rensavel.vip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.A0_CityChooseActivity;
import com.rensavel.vip.activity.K1_MoreActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/** Home as the launcher opens it, after its first sync with the server. */
	static ActivityController<MainActivity> home() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The sync finishes after setup returns, so polling cityver ensures config and cities are
		// stored before any test reads them.
		TestSupport.waitFor("the server's config", () -> "1".equals(Tools.getValue(home.get(), "cityver")));
		return home;
	}

	/**
	 * Home shows the chosen city as the text of the top bar button.
	 */
	static String city(Activity home) {
		return ((TextView) home.findViewById(R.id.tb_button)).getText().toString();
	}

	@Test
	public void startSyncsTheServersConfigAndCities() {
		MainActivity home = home().get();
		assertTrue(home.findViewById(R.id.top_bar) instanceof RelativeLayout);
		// No city has been chosen yet, so the button shows the placeholder.
		assertEquals("选择城市", city(home));
		assertEquals("50", Tools.getValue(home, "var_chuzhilimit"));
		assertEquals("1", Tools.getValue(home, "catever"));
		// The version is stored on its own and can arrive later, so it is waited for separately.
		TestSupport.waitFor("the version", () -> Tools.getJsonObj(home, "version") != null);
		assertEquals("1.0", Tools.getJsonObj(home, "version").optString("Version"));
		assertTrue(DBService.getInstance(home).getmDaoSession().getCityInfoDao().count() > 2);
		assertEquals("沈阳", StaticValues.cityMap.get("210100000").getName());
		assertTrue(StaticValues.cateMap.containsKey("301"));
	}

	/** The home screen of an installed build older than the server's. */
	public static class OldBuild extends MainActivity {
		/**
		 * Built on first use and cached, so every getResources call returns the same wrapper.
		 */
		Resources old;

		@Override
		public Resources getResources() {
			if (old == null) {
				Resources r = super.getResources();
				// Wraps the same assets, metrics and configuration; only R.string.version is
				// changed to "0.9", and every other id passes through.
				old = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.version ? "0.9" : super.getString(id);
					}
				};
			}
			return old;
		}
	}

	@Test
	public void aNewerVersionOffersTheDownloadAndClosesTheApp() {
		OldBuild home = Robolectric.buildActivity(OldBuild.class).setup().get();
		// Accepts the upgrade dialog, which should start the download link and finish home.
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.example/download/app.apk", browser.getDataString());
		assertTrue(home.isFinishing());
		// An empty cityver shows that the usual config sync stored nothing on this path.
		assertEquals("", Tools.getValue(home, "cityver"));
	}

	@Test
	public void aChosenCityIsKeptAndShownOnHome() {
		ActivityController<MainActivity> home = home();
		home.get().findViewById(R.id.tb_button).performClick();
		// The city button starts the chooser, and TestSupport.open fetches that started activity.
		A0_CityChooseActivity choose = TestSupport.open(A0_CityChooseActivity.class).get();
		ListView list = (ListView) choose.findViewById(R.id.listview);
		TestSupport.waitFor("the cities", () -> list.getAdapter() != null);
		// After the sync the chooser lists two cities under the letters D and S, with 大连 first.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("D", ((TextView) first.findViewById(R.id.catalog)).getText().toString());
		assertEquals("S", ((TextView) second.findViewById(R.id.catalog)).getText().toString());
		assertEquals("大连", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// Tapping a city's title stores its code and closes the chooser.
		first.findViewById(R.id.title).performClick();
		assertTrue(choose.isFinishing());
		assertEquals("210200000", Tools.getValue(choose, "currentCity"));
		TestSupport.resume(home);
		// Home refreshes the label on resume; note the trailing space in the expected text.
		assertEquals("大连 ", city(home.get()));
	}

	@Test
	public void anErrorAnswerOnTheCityChooserDropsItsProgress() {
		ActivityController<A0_CityChooseActivity> chooser = Robolectric.buildActivity(A0_CityChooseActivity.class);
		// The client is replaced before setup, so the first post answers at once with error code 2
		// without any network call.
		chooser.get().mHttpc = new AsyncHttpClient() { // the server answers the city list with an error status
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface answer) {
				((AsyncHttpResponseHandler) answer).onSuccess(200, null,
						"{\"status\":{\"error_code\":\"2\",\"error_desc\":\"签名错误\",\"session\":\"\"},\"data\":{}}".getBytes());
				return null;
			}
		};
		chooser.setup();
		// The progress dialog shown at start must be dismissed once the error answer arrives.
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
	}

	@Test
	public void backTwiceClosesEveryScreen() {
		MainActivity home = home().get();
		K1_MoreActivity more = Robolectric.buildActivity(K1_MoreActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The finally block resets the static Template.exit flag so it does not carry into later
		// tests.
		try {
			// The first back press only shows the toast; the second finishes home and the More
			// screen above it.
			home.dispatchKeyEvent(back);
			assertEquals("再按一次退出软件", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
			home.dispatchKeyEvent(back);
			assertTrue(home.isFinishing());
			assertTrue(more.isFinishing());
		} finally {
			Template.exit = false;
		}
	}
}
