package com.rensavel.vip.shops;

import static com.rensavel.vip.TestSupport.waitFor;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Steps of the shop tests: the home screen with Shenyang chosen, a store shop reached through the list, list rows. */
final class Shops {
	/** Where the location stand-in puts the device: 太原街, Shenyang. */
	static final String LATITUDE = "41.7951", LONGITUDE = "123.4052";

	private Shops() {
	}

	/** The home screen, once its start-up data is stored, after the member chose Shenyang on its top bar. */
	static MainActivity home() {
		System.setProperty("baidu.location.latitude", LATITUDE);
		System.setProperty("baidu.location.longitude", LONGITUDE);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the city and category lists", () -> DBService.getInstance(home.get()).getmDaoSession().getCateInfoDao().count() > 0);
		TestSupport.chooseCity(home, "沈阳");
		waitFor("the device's position", () -> !Tools.getValue(home.get(), "latitude").isEmpty());
		return home.get();
	}

	/** The store shop's detail screen, reached from the home screen through the store list. */
	static B3_StoreShopDetailActivity storeShop(MainActivity home, String name) {
		B1_StoreShopListActivity shops = TestSupport.tap(home, R.id.ll_store_shop, B1_StoreShopListActivity.class);
		waitRows(shops, R.id.tv_name, name, l -> l.contains(name));
		tapRow(shops, R.id.tv_name, name);
		B3_StoreShopDetailActivity detail = TestSupport.open(B3_StoreShopDetailActivity.class).get();
		waitFor("the detail of " + name, () -> text(detail, R.id.tv_shopname).equals(name));
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	/** Whether the list shows its refresh indicator (the pull-to-refresh's progress bar). */
	static boolean refreshing(Activity activity) {
		View indicator = ReflectionHelpers.getField(activity.findViewById(R.id.pull_refresh_list), "mIndicator");
		return indicator.getVisibility() == View.VISIBLE;
	}

	static String extra(Activity activity, String key) {
		return activity.getIntent().getStringExtra(key);
	}
}
