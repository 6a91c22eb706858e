/*
 * Drives the store and discount shop lists of the chosen city: a first page of 20 and more by
 * pulling up, filter tabs chosen in their drop-downs, keyword search, the map of shops nearby, a
 * typed keyword kept over recreation, and a tap on an empty list's placeholder. choose() reads the
 * latest popup window, so it works only right after its own tab click opens one. markers() finds
 * the marker overlay on the map, and markerCount() counts its items by probing getItem until it
 * throws. Most tests end by opening a shop from the results and checking the extras the detail
 * screen got.
 */
package com.rensavel.vip.shops;

import static com.rensavel.vip.shops.Shops.*;
import static com.rensavel.vip.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.B1_SaleShopListActivity;
import com.rensavel.vip.activity.B1_StoreShopListActivity;
import com.rensavel.vip.activity.B3_SaleShopDetailActivity;
import com.rensavel.vip.activity.B3_StoreShopDetailActivity;
import com.rensavel.vip.expandTabView.ExpandTabView;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.rensavel.vip.activity.B2_SearchSaleShopListActivity;
import com.rensavel.vip.activity.B2_SearchStoreShopListActivity;
import com.rensavel.vip.activity.ShopMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Browsing the store and discount shops of the chosen city with the filter tabs, paged by pulling up. */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/** Opens filter tab `tab` and taps, in its drop-down, the entry `name` of list `listId`. */
	static void choose(Activity activity, int tab, int listId, String name) {
		ExpandTabView tabs = (ExpandTabView) activity.findViewById(R.id.expandtab_view);
		// Clicking the tab opens its drop-down as a popup window, which is then taken as the
		// latest popup the application showed.
		tabs.getChildAt(tab).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) filter.findViewById(listId);
		// Entries are compared with equals against the adapter's items, and the first match is
		// clicked.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			if (name.equals(list.getAdapter().getItem(p))) {
				// The row is built by the adapter, as the list would show it, and the position is
				// passed as the id too.
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
				return;
			}
		}
		// An entry that is not offered fails the test at once instead of leaving the filter
		// unchanged.
		throw new AssertionError(name + " is not offered");
	}

	@Test
	public void storeShopsByCategoryPagedByPullUp() {
		B1_StoreShopListActivity shops = tap(home(), R.id.ll_store_shop, B1_StoreShopListActivity.class);
		// Pages hold 20 shops: the first page has 20 rows and pulling up adds 4 more, 24 in all.
		assertEquals(20, waitRows(shops, R.id.tv_name, "the first page", l -> !l.isEmpty()).size());
		pullUp(shops);
		List<String> all = waitRows(shops, R.id.tv_name, "the second page", l -> l.size() > 20);
		assertEquals(24, all.size());

		// Sorting by rating loads again from the first page, so the list drops back to exactly 20
		// before the next pull brings 24.
		choose(shops, 2, R.id.listView, "评价最高");
		waitRows(shops, R.id.tv_name, "the first page by rating", l -> l.size() == 20);
		pullUp(shops);
		assertEquals(24, waitRows(shops, R.id.tv_name, "the second page by rating", l -> l.size() > 20).size());

		// A category takes two picks: the group in the first list, then "全部" in the second.
		choose(shops, 0, R.id.listView, "美食");
		choose(shops, 0, R.id.listView2, "全部");
		List<String> food = Arrays.asList("火锅", "中餐", "咖啡甜品");
		// The wait ends once every row's type is a food type, and fewer than 24 rows shows the
		// filter narrowed the list.
		List<String> types = waitRows(shops, R.id.tv_type, "the food shops", l -> !l.isEmpty() && food.containsAll(l));
		assertTrue(types.toString(), food.containsAll(types) && types.size() < 24);
		assertEquals("美食", ((TextView) ((ViewGroup) shops.findViewById(R.id.expandtab_view)).getChildAt(0)).getText());

		String first = texts(shops, R.id.tv_name).get(0);
		tapRow(shops, R.id.tv_name, first);
		B3_StoreShopDetailActivity detail = open(B3_StoreShopDetailActivity.class).get();
		assertEquals(first, extra(detail, "companyname"));
	}

	@Test
	public void saleShopsByArea() {
		B1_SaleShopListActivity shops = tap(home(), R.id.ll_sale_shop, B1_SaleShopListActivity.class);
		waitRows(shops, R.id.tv_name, "the discount shops", l -> l.size() == 6);
		choose(shops, 1, R.id.listView, "和平区");
		// An area also takes two picks, district then sub-area, which leaves exactly one shop.
		choose(shops, 1, R.id.listView2, "西塔");
		assertEquals(Arrays.asList("西塔"), waitRows(shops, R.id.tv_area, "the shops of 西塔", l -> l.size() == 1));
		tapRow(shops, R.id.tv_area, "西塔");
		assertEquals("花样年华摄影", extra(open(B3_SaleShopDetailActivity.class).get(), "companyname"));
	}

	@Test
	public void searchStoreShopsByKeyword() {
		B1_StoreShopListActivity shops = tap(home(), R.id.ll_store_shop, B1_StoreShopListActivity.class);
		B2_SearchStoreShopListActivity search = tap(shops, R.id.iv_search, B2_SearchStoreShopListActivity.class);
		// Searching with an empty field only shows a toast and loads nothing.
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
		// A pull on the blank field must still end its refreshing state, or the list would stay
		// stuck on the spinner.
		pullUp(search);
		waitFor("the pull on the blank field to end", () -> !refreshing(search));

		EditText keyword = (EditText) search.findViewById(R.id.ev_keyword);
		keyword.setText("火锅");
		// The keyboard's send action starts the search just as the search button does.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		List<String> names = waitRows(search, R.id.tv_name, "the hot-pot shops", l -> !l.isEmpty());
		// Exactly three shops match, and each name holds the keyword.
		assertEquals(names.toString(), 3, names.size());
		for (String name : names) {
			assertTrue(name, name.contains("火锅"));
		}
		tapRow(search, R.id.tv_name, names.get(0));
		assertEquals(names.get(0), extra(open(B3_StoreShopDetailActivity.class).get(), "companyname"));
	}

	@Test
	public void searchDiscountShopsByKeyword() {
		B1_SaleShopListActivity shops = tap(home(), R.id.ll_sale_shop, B1_SaleShopListActivity.class);
		B2_SearchSaleShopListActivity search = tap(shops, R.id.iv_search, B2_SearchSaleShopListActivity.class);
		((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).setRefreshing(false);
		waitFor("the pull on the blank field to end", () -> !refreshing(search));
		((EditText) search.findViewById(R.id.ev_keyword)).setText("摄影");
		search.findViewById(R.id.iv_search).performClick();
		assertEquals(Arrays.asList("花样年华摄影"), waitRows(search, R.id.tv_name, "the photo studio", l -> !l.isEmpty()));
		tapRow(search, R.id.tv_name, "花样年华摄影");
		assertEquals("花样年华摄影", extra(open(B3_SaleShopDetailActivity.class).get(), "companyname"));
	}

	@Test
	public void shopsAroundMeOnTheMap() {
		B1_StoreShopListActivity shops = tap(home(), R.id.ll_store_shop, B1_StoreShopListActivity.class);
		ShopMapActivity.MyOverlay layer = markers(tap(shops, R.id.iv_location, ShopMapActivity.class));
		// Markers arrive asynchronously, so the count is polled until at least one is there.
		waitFor("the markers around me", () -> markerCount(layer) > 0);

		// Tapping marker 0 opens a card popup for that shop, whose click opens the store detail
		// with comid 101.
		layer.onTap(0);
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("老边饺子馆", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		card.findViewById(R.id.rl_storeshop_cell).performClick();
		B3_StoreShopDetailActivity detail = open(B3_StoreShopDetailActivity.class).get();
		assertEquals("101", extra(detail, "comid"));
	}

	/** The discount map's card of a shop nobody has rated yet: the server gives it no rating. */
	@Test
	public void unratedDiscountShopOnTheMap() {
		B1_SaleShopListActivity shops = tap(home(), R.id.ll_sale_shop, B1_SaleShopListActivity.class);
		ShopMapActivity.MyOverlay layer = markers(tap(shops, R.id.iv_location, ShopMapActivity.class));
		// At least two markers are needed before index 1 can be tapped.
		waitFor("the markers around me", () -> markerCount(layer) > 1);
		layer.onTap(1);
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("花样年华摄影", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
	}

	static ShopMapActivity.MyOverlay markers(ShopMapActivity map) {
		ShopMapActivity.MyOverlay markers = null;
		for (Object overlay : ((MapView) map.findViewById(R.id.bmapsView)).getOverlays()) {
			// Every MyOverlay found replaces the previous one, so the last one wins; null comes
			// back when there is none.
			if (overlay instanceof ShopMapActivity.MyOverlay) {
				markers = (ShopMapActivity.MyOverlay) overlay;
			}
		}
		return markers;
	}

	static int markerCount(ShopMapActivity.MyOverlay overlay) {
		int n = 0;
		try {
			while (true) {
				// getItem is called only to probe; with 3 markers it throws on index 3 and the
				// count is 3, and any other exception still propagates.
				overlay.getItem(n);
				n++;
			}
		} catch (IndexOutOfBoundsException e) {
			return n;
		}
	}

	@Test
	public void aTypedKeywordOutlivesTheSearchScreensRecreation() {
		ActivityController<B2_SearchStoreShopListActivity> search = Robolectric.buildActivity(B2_SearchStoreShopListActivity.class).setup();
		((EditText) search.get().findViewById(R.id.ev_keyword)).setText("火锅");
		// recreate() builds a new activity instance, so search.get() is read again afterwards.
		search.recreate();
		assertEquals("火锅", ((EditText) search.get().findViewById(R.id.ev_keyword)).getText().toString());
	}

	/** C17: tapping the "nothing found" placeholder of an empty list must not open (or crash on) a shop. */
	@Test
	public void tappingTheEmptyListPlaceholderDoesNothing() {
		B1_StoreShopListActivity shops = tap(home(), R.id.ll_store_shop, B1_StoreShopListActivity.class);
		B2_SearchStoreShopListActivity search = tap(shops, R.id.iv_search, B2_SearchStoreShopListActivity.class);
		((EditText) search.findViewById(R.id.ev_keyword)).setText("没有这家店");
		search.findViewById(R.id.iv_search).performClick();
		ListView list = list(search);
		waitFor("the placeholder", () -> placeholder(list) != null);
		// Pending main-looper work runs before the placeholder's position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		View tips = placeholder(list);
		// The tap goes to the placeholder's centre in the list's own coordinates: x is half its
		// width, y its top plus half its height.
		float x = tips.getWidth() / 2f, y = tips.getTop() + tips.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap, dispatched to the list as a
		// finger would.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A second of idle gives any click handling time to start a screen before the check for
		// none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	static View placeholder(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// The placeholder is the row holding a tv_tips view; null means it has not been laid
			// out yet.
			if (list.getChildAt(i).findViewById(R.id.tv_tips) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
