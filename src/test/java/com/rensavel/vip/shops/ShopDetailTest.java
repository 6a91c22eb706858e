/*
 * Exercises the store and discount shop detail screens against the test database: the folding
 * offer blocks, branch counts and the branch list, favourites checked through Mine, the share
 * panel, the phone call and the map, a failed first load, and the picture pager after a stop and
 * restart. Screens are reached either by tapping through from home with the shared helpers or
 * built straight away by detail() with the extras the lists pass. blocks() reads the offer area as
 * title rows each followed by a body view. shares() counts share panels by the log lines tagged
 * "Test" that begin with "cancel".
 */
package com.rensavel.vip.shops;

import static com.rensavel.vip.TestSupport.*;
import static com.rensavel.vip.shops.Shops.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.B1_SaleShopListActivity;
import com.rensavel.vip.activity.B3_SaleShopDetailActivity;
import com.rensavel.vip.activity.B3_StoreShopDetailActivity;
import com.rensavel.vip.activity.B4_FendianStoreShopListActivity;
import com.rensavel.vip.activity.B5_ShopLocationActivity;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.E5_ShouCangStoreShopListActivity;
import com.rensavel.vip.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A shop's detail screens and what they lead to: offers, branches, favourites, share, phone, map. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/** The offer block titles shown, and whether each block's body is open. */
	static List<String> blocks(ViewGroup parent) {
		List<String> blocks = new ArrayList<String>();
		// Any child that holds a youhui_title view counts as a title, and the child right after it
		// is taken as that block's body.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View title = parent.getChildAt(i).findViewById(R.id.youhui_title);
			if (title != null) {
				View body = parent.getChildAt(i + 1);
				// The title text is followed by "+" when the body is visible and "-" otherwise; an
				// empty title gives just "+" or "-", as with offers listed ahead of any title.
				blocks.add(((android.widget.TextView) title).getText() + (body.getVisibility() == View.VISIBLE ? "+" : "-"));
			}
		}
		return blocks;
	}

	/** Logged in as a member who spent nothing there, so the spend figures show zero. */
	@Test
	public void storeShopDetailShowsItsOffersAndCounts() {
		MainActivity home = home();
		login("10000003", "123456");
		B3_StoreShopDetailActivity detail = storeShop(home, "老边饺子馆");
		ViewGroup offers = (ViewGroup) detail.findViewById(R.id.ll_youhui);
		// On opening, the first block is open and the second is shut.
		assertEquals("[会员优惠+, 储值优惠-]", blocks(offers).toString());
		// Tapping child 3 of the offer area opens the second block and shuts the first, so the two
		// flags swap.
		offers.getChildAt(3).performClick();
		assertEquals("[会员优惠-, 储值优惠+]", blocks(offers).toString());
		assertEquals("查看全部2分店", text(detail, R.id.tv_fendian_title));
		assertEquals("024-23410101", text(detail, R.id.tv_tel_value));
		// Only the bracketed-number form is checked here, not the count itself.
		assertTrue(text(detail, R.id.tv_pingjia_value).matches("\\(\\d+\\)"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_xiaofei).getVisibility());
		// The spend figures use two decimals, so nothing spent shows as 0.00.
		assertEquals("0.00元", text(detail, R.id.tv_yixiaofei));
		assertEquals("0.00", text(detail, R.id.tv_balance));
	}

	@Test
	public void saleShopDetailAndItsBranch() {
		B1_SaleShopListActivity shops = tap(home(), R.id.ll_sale_shop, B1_SaleShopListActivity.class);
		waitRows(shops, R.id.tv_name, "the discount shops", l -> l.contains("阳光健身中心"));
		tapRow(shops, R.id.tv_name, "阳光健身中心");
		// open() gives the screen the tap started; its content arrives asynchronously, so the name
		// is awaited before the offers are read.
		B3_SaleShopDetailActivity detail = open(B3_SaleShopDetailActivity.class).get();
		waitFor("the detail", () -> text(detail, R.id.tv_name).equals("阳光健身中心"));
		assertEquals("[特惠活动+]", blocks((ViewGroup) detail.findViewById(R.id.ll_youhui_parent)).toString());
		assertEquals("查看全部1分店", text(detail, R.id.tv_fendian_title));

		B4_FendianStoreShopListActivity branches = tap(detail, R.id.ll_fendian, B4_FendianStoreShopListActivity.class);
		waitRows(branches, R.id.tv_name, "the branch", l -> !l.isEmpty());
		assertEquals("沈河区中街路200号", texts(branches, R.id.tv_address).get(0));
		tapRow(branches, R.id.tv_name, "阳光健身中心(中街店)");
		// The branch opens the same discount detail class, told apart only by its comid extra,
		// 211.
		B3_SaleShopDetailActivity branch = open(B3_SaleShopDetailActivity.class).get();
		assertEquals("211", extra(branch, "comid"));
		waitFor("the branch's detail", () -> text(branch, R.id.tv_addr_value).equals("沈河区中街路200号"));
	}

	@Test
	public void favouriteShopIsListedInMine() {
		login("10000003", "123456");
		MainActivity home = home();
		B3_StoreShopDetailActivity detail = storeShop(home, "鲜果甜品站");
		// The favourite icon shows only once the detail has loaded, so it is awaited before the
		// list is read or the icon tapped.
		waitFor("the favourite icon", () -> detail.findViewById(R.id.iv_shoucang).getVisibility() == View.VISIBLE);
		// The starting state is read first, so the test holds whether or not the shop is already a
		// favourite: if it is, the cancel toast is expected and the shop must be gone afterwards;
		// if not, the reverse.
		String before = favourites(home);
		detail.findViewById(R.id.iv_shoucang).performClick();
		String after = before.contains("鲜果甜品站") ? "取消收藏成功" : "收藏成功";
		waitFor(after, () -> after.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(!before.contains("鲜果甜品站"), favourites(home).contains("鲜果甜品站"));
	}

	/** The shop names of Mine → my favourite shops. */
	static String favourites(MainActivity home) {
		// Each call taps through home, Mine and the favourites screen anew, so the names reflect
		// the state at that moment.
		E1_MineActivity mine = tap(home, R.id.ll_mine, E1_MineActivity.class);
		E5_ShouCangStoreShopListActivity favourites = tap(mine, R.id.ll_shoucang, E5_ShouCangStoreShopListActivity.class);
		// An empty favourites list shows only the tv_tips view, so the wait also ends when that
		// view is shown.
		waitFor("my favourites", () -> !texts(favourites, R.id.tv_name).isEmpty()
				|| favourites.findViewById(R.id.tv_tips) != null && favourites.findViewById(R.id.tv_tips).isShown());
		// The names come back joined by List.toString, so callers test membership with contains.
		return texts(favourites, R.id.tv_name).toString();
	}

	/** The share panel opens from both detail screens with the shop's text (the stand-in closes it at once, as a user who shares nowhere). */
	@Test
	public void shareFromBothDetails() {
		MainActivity home = home();
		B3_StoreShopDetailActivity store = storeShop(home, "老边饺子馆");
		store.findViewById(R.id.iv_share).performClick();
		// Log lines are kept for the whole test, so the count runs on: 1 after the first share, 2
		// after the second.
		assertEquals(1, shares());
		// shareContent is read by reflection; it joins the shop's name with its offer text.
		assertEquals("老边饺子馆持会员卡消费享8.8折", ReflectionHelpers.getField(store, "shareContent"));

		B1_SaleShopListActivity shops = tap(home, R.id.ll_sale_shop, B1_SaleShopListActivity.class);
		waitRows(shops, R.id.tv_name, "the discount shops", l -> l.contains("阳光健身中心"));
		tapRow(shops, R.id.tv_name, "阳光健身中心");
		B3_SaleShopDetailActivity sale = open(B3_SaleShopDetailActivity.class).get();
		// Unlike the store screen, the discount screen's share icon is awaited before tapping.
		waitFor("the share icon", () -> sale.findViewById(R.id.iv_share).getVisibility() == View.VISIBLE);
		sale.findViewById(R.id.iv_share).performClick();
		assertEquals(2, shares());
		assertEquals("阳光健身中心正在特惠，5折起", ReflectionHelpers.getField(sale, "shareContent"));
	}

	/** The share panels opened so far: the share stand-in cancels each, and the screen logs that. */
	static long shares() {
		// Each closed share panel leaves one log line starting with "cancel" under the "Test" tag,
		// so this counts the panels opened.
		return ShadowLog.getLogsForTag("Test").stream().filter(l -> l.msg.startsWith("cancel")).count();
	}

	/** A detail screen opened for shop `comid` with the extras the lists give it. */
	static <T extends Activity> ActivityController<T> detail(Class<T> type, String comid, String name) {
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("comid", comid)
				.putExtra("companyname", name).putExtra("zhekou", "");
		// setup() carries the screen through create, start and resume, so it begins loading the
		// shop straight away.
		return Robolectric.buildActivity(type, shop).setup();
	}

	/** Offers listed ahead of any block title (store 103, discount shop 202) show in a block of their own. */
	@Test
	public void offersAheadOfAnyTitleShow() {
		B3_StoreShopDetailActivity store = detail(B3_StoreShopDetailActivity.class, "103", "蓝山咖啡馆").get();
		waitFor("the store shop", () -> text(store, R.id.tv_shopname).equals("蓝山咖啡馆"));
		// Store 103 lists an offer before any title, so its first block has an empty title and is
		// open, giving "[+, 储值优惠-]".
		assertEquals("[+, 储值优惠-]", blocks((ViewGroup) store.findViewById(R.id.ll_youhui)).toString());
		// A count of exactly 1 shows the untitled offer is shown once and not repeated.
		assertEquals(1, found(store.findViewById(R.id.ll_youhui), "会员专享8.5折"));
		B3_SaleShopDetailActivity sale = detail(B3_SaleShopDetailActivity.class, "202", "花样年华摄影").get();
		waitFor("the discount shop", () -> text(sale, R.id.tv_name).equals("花样年华摄影"));
		assertEquals("[+]", blocks((ViewGroup) sale.findViewById(R.id.ll_youhui_parent)).toString());
		assertEquals(1, found(sale.findViewById(R.id.ll_youhui_parent), "婚纱照6折"));
	}

	static int found(View parent, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
		// longer line holding it also counts.
		parent.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.size();
	}

	/** A first load that fails (a shop the server doesn't know) leaves the spinner for the page, to pull again. */
	@Test
	public void failedFirstLoadLeavesTheSpinner() {
		for (Class<? extends Activity> type : Arrays.asList(B3_StoreShopDetailActivity.class, B3_SaleShopDetailActivity.class)) {
			// The toast count is taken per screen so the wait ends only on a toast that screen
			// shows.
			int toasts = ShadowToast.shownToastCount();
			// The server knows no shop 999, so the first load fails.
			Activity detail = detail(type, "999", "无此店").get();
			waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
			assertEquals("无此商家", ShadowToast.getTextOfLatestToast());
			// Even after the failure the spinner is gone and the scroll view shows, so the user
			// can pull to load again.
			assertEquals(View.GONE, detail.findViewById(R.id.progress_container).getVisibility());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.sv_scroll).getVisibility());
		}
	}

	/** Leaving a detail screen before its answer comes, then coming back: the pictures turn again. */
	@Test
	public void picturesTurnAgainAfterComingBack() {
		List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
		// Each screen is paused and stopped right after setup, before its answer can arrive, like
		// a user leaving at once.
		screens.add(detail(B3_StoreShopDetailActivity.class, "101", "老边饺子馆").pause().stop());
		screens.add(detail(B3_SaleShopDetailActivity.class, "201", "阳光健身中心").pause().stop());
		for (ActivityController<? extends Activity> screen : screens) {
			// The pager is the first child of img_array_rl.
			ViewPager pictures = (ViewPager) ((ViewGroup) screen.get().findViewById(R.id.img_array_rl)).getChildAt(0);
			// Two pictures are needed so that a turn from item 0 to item 1 can be seen.
			waitFor("the pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
			// Coming back must start the turning again, which moves the pager to item 1.
			screen.restart().resume();
			waitFor("the pictures to turn", () -> pictures.getCurrentItem() == 1);
		}
	}

	@Test
	public void phoneTheShopAndSeeItOnTheMap() {
		B3_StoreShopDetailActivity detail = storeShop(home(), "老边饺子馆");
		detail.findViewById(R.id.ll_phone).performClick();
		// The call is confirmed in a dialog first; only then does an ACTION_CALL intent with a
		// tel: URI start.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:024-23410101", call.getDataString());

		B5_ShopLocationActivity map = tap(detail, R.id.ll_address, B5_ShopLocationActivity.class);
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		// The map centre is in millionths of a degree, so 41795100 is 41.7951 degrees.
		assertEquals(41795100, view.getMapCenter().getLatitudeE6());
		assertEquals(123405200, view.getMapCenter().getLongitudeE6());
		assertEquals(1, view.getOverlays().size());
	}
}
