package com.rensavel.vip.shops;

import static com.rensavel.vip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.B1_StoreShopListActivity;
import com.rensavel.vip.activity.B3_StoreShopDetailActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps of the shop tests: the home screen, screens as the app joins them, list rows. */
final class Shops {
	/** Where the location stand-in puts the device: 太原街, Shenyang. */
	static final String LATITUDE = "41.7951", LONGITUDE = "123.4052";

	private Shops() {
	}

	/** The home screen of a member who chose Shenyang earlier, once its start-up data is stored. */
	static MainActivity home() {
		freshProcess();
		Tools.setValue(RuntimeEnvironment.getApplication(), "currentCity", "210100000");
		Tools.setValue(RuntimeEnvironment.getApplication(), "currentCityName", "沈阳");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the city and category lists", () -> DBService.getInstance(home).getmDaoSession().getCateInfoDao().count() > 0);
		waitFor("the device's position", () -> !Tools.getValue(home, "latitude").isEmpty());
		return home;
	}

	/**
	 * Each test runs in a new application, but the JVM keeps the statics of the one before: DBService
	 * would still hold the previous test's (closed) database, as it never does in one process.
	 */
	static void freshProcess() {
		System.setProperty("baidu.location.latitude", LATITUDE);
		System.setProperty("baidu.location.longitude", LONGITUDE);
		try {
			Field instance = DBService.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the view and builds the activity it started, with its intent. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		return next(from, type);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A member logged in through the login screen. */
	static void member(String kahao) {
		freshProcess();
		TestSupport.login(kahao, "123456");
	}

	/** The store shop's detail screen, reached from the home screen through the store list. */
	static B3_StoreShopDetailActivity storeShop(MainActivity home, String name) {
		B1_StoreShopListActivity shops = open(home, R.id.ll_store_shop, B1_StoreShopListActivity.class);
		waitRows(shops, R.id.tv_name, name, l -> l.contains(name));
		tapRow(shops, R.id.tv_name, name);
		B3_StoreShopDetailActivity detail = next(shops, B3_StoreShopDetailActivity.class);
		waitFor("the detail of " + name, () -> text(detail, R.id.tv_shopname).equals(name));
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses the positive button of the dialog shown last (SimpleDialogFragment). */
	static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The texts that view `id` shows in the adapter's rows (headers not counted). */
	static List<String> texts(Activity activity, int id) {
		ListView list = list(activity);
		List<String> texts = new ArrayList<String>();
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	static List<String> waitRows(Activity activity, int id, String what, java.util.function.Predicate<List<String>> done) {
		waitFor(what, () -> done.test(texts(activity, id)));
		return texts(activity, id);
	}

	/** Taps the row (counting headers) whose view `id` shows the text. */
	static void tapRow(Activity activity, int id, String text) {
		ListView list = list(activity);
		int p = list.getHeaderViewsCount() + texts(activity, id).indexOf(text);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	static void pullUp(Activity activity) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		ptr.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptr.setRefreshing(false);
	}

	static String extra(Activity activity, String key) {
		return activity.getIntent().getStringExtra(key);
	}
}
