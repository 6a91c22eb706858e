/*
 * Checks that, with no active network, the bill and coupon lists page through rows kept in the
 * local database. Setup inserts 25 bills and 25 coupons for a fresh account and clears the active
 * network. Each list then shows 20 rows, grows to 25 on the first pull-up, and answers the second
 * pull-up with the "no more" toast. A third test checks that refreshing an empty system-message
 * list again leaves its header count unchanged.
 */
package com.rensavel.vip.mine;

import static com.rensavel.vip.mine.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.E4_BillListActivity;
import com.rensavel.vip.activity.E7_QuanListActivity;
import com.rensavel.vip.activity.E8_SystemMessageActivity;
import com.rensavel.vip.dao.BillInfo;
import com.rensavel.vip.dao.DaoSession;
import com.rensavel.vip.dao.QuanInfo;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Without a network the bill and coupon lists page through what the device keeps (C9). */
@RunWith(RobolectricTestRunner.class)
public class OfflinePagingTest {

	/** an own account: the database outlives a test (DBService keeps it for the process) */
	final String account = "off" + System.nanoTime();
	DaoSession db;

	@Before
	public void offlineWith25KeptRows() {
		TestSupport.freshDatabase();
		// The account is stored under "account", so the list screens look up rows belonging to
		// this test's inserts.
		Tools.setValue(app(), "account", account);
		db = DBService.getInstance(app()).getmDaoSession();
		for (int i = 0; i < 25; i++) {
			// Zero-padded to four digits: for example, i = 7 gives "0007", so coupon codes such as
			// "12340007" differ for each row.
			String n = String.format("%04d", i);
			// 25 rows make one full page of 20 plus a second page of 5.
			db.getBillInfoDao().insert(new BillInfo(null, n, account, "店" + n, "", "1", "1", "-1.00",
					"2025-11-01", "12:00:00", null, new Date()));
			db.getQuanInfoDao().insert(new QuanInfo(null, "1234" + n, account, "券" + n, "2026-12-31", "14200" + n,
					"0", null, new Date()));
		}
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the screens are offline and must fall back to the rows kept
		// on the device.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Pulls up twice: the second page of kept rows comes, then "no more". */
	static void pullUpTwice(Activity screen) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		// The mode is set to pull from the end before refreshing, so the refresh asks for the next
		// page rather than reloading the first.
		list.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// false asks the library not to scroll to show the refresh indicator.
		list.setRefreshing(false);
		// The first page's 20 rows plus the remaining 5 give 25.
		TestSupport.waitFor("the second page", () -> Screens.rows(list.getRefreshableView()).getCount() == 25);
		// setRefreshing does nothing while a refresh is still under way, so the first one is
		// completed before the second pull.
		list.onRefreshComplete();
		list.setRefreshing(false);
		TestSupport.waitFor("no more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at 25 after the empty page, so no rows were appended twice.
		assertEquals(25, Screens.rows(list.getRefreshableView()).getCount());
	}

	@Test
	public void billsPageThroughKeptRows() {
		E4_BillListActivity bills = Robolectric.buildActivity(E4_BillListActivity.class).setup().get();
		assertEquals(20, Screens.rows(Screens.list(bills)).getCount());
		pullUpTwice(bills);
	}

	@Test
	public void anEmptyListPulledAgainShowsItsNoticeOnce() {
		E8_SystemMessageActivity messages = Robolectric.buildActivity(E8_SystemMessageActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.pull_refresh_list);
		// The header count is taken before the second pull, which must not add another notice
		// header.
		int headers = list.getRefreshableView().getHeaderViewsCount();
		list.onRefreshComplete();
		// Pulls the list again after the first load has completed; the assertion below compares
		// header counts.
		list.setRefreshing(false);
		assertEquals(headers, list.getRefreshableView().getHeaderViewsCount());
	}

	@Test
	public void couponsPageThroughKeptRows() {
		E7_QuanListActivity coupons = Robolectric.buildActivity(E7_QuanListActivity.class).setup().get();
		assertEquals(20, Screens.rows(Screens.list(coupons)).getCount());
		pullUpTwice(coupons);
	}
}
