/*
 * Pays a shop from its page and buys from the html5 zone through the web bridge; both paths end on
 * F2_PayDoneActivity. payScreenOfShop logs in with a given card number, opens shop 101's page and
 * taps its pay button. enterPayPassword types digits on the keypad popup that the submit opens.
 * PayRulesTest reuses both helpers. The shop test then checks the lowered balance in Mine and the
 * new first bill. The zone test checks the success flag in StaticValues, which is set by the
 * payment and cleared when the web page resumes and reloads.
 */
package com.rensavel.vip.pay;

import static com.rensavel.vip.mine.Screens.app;
import static com.rensavel.vip.mine.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.B3_StoreShopDetailActivity;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.E4_BillListActivity;
import com.rensavel.vip.activity.F1_ConsumeActivity;
import com.rensavel.vip.activity.F2_PayDoneActivity;
import com.rensavel.vip.activity.L1_WebViewActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.dao.BillInfo;
import com.rensavel.vip.mine.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;

/** Paying a shop from its page (J29) and buying in the html5 zone with the wallet (J31). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/** The shop page's "消费" of shop 101 opens the pay screen. */
	static F1_ConsumeActivity payScreenOfShop(String kahao) {
		// Logs in with the given card number, so callers choose the account, and therefore the
		// balance, that pays.
		TestSupport.login(kahao, "123456");
		Intent shop = new Intent(app(), B3_StoreShopDetailActivity.class).putExtra("comid", "101")
				.putExtra("companyname", "老边饺子馆").putExtra("zhekou", "8.8折");
		B3_StoreShopDetailActivity page = Robolectric.buildActivity(B3_StoreShopDetailActivity.class, shop).setup().get();
		// The bottom bar becoming visible is taken as the sign that the shop's details have loaded
		// and its pay button can be used.
		TestSupport.waitFor("the shop", () -> page.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
		return TestSupport.tap(page, R.id.tv_xiaofei, F1_ConsumeActivity.class);
	}

	/** Types the six digits on the pay-password keypad. */
	static void enterPayPassword(String digits) {
		// The latest popup window must be the keypad, so this is called only after a submit opened
		// it.
		View keypad = shadowOf(app()).getLatestPopupWindow().getContentView();
		int[] keys = { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9 };
		for (char c : digits.toCharArray()) {
			// c - '0' turns a digit character into its index: '6' selects keys[6], R.id.tv_6. A
			// non-digit character would index outside the array.
			keypad.findViewById(keys[c - '0']).performClick();
		}
	}

	@Test
	public void payingFromTheShopLowersTheBalanceAndListsTheBill() {
		F1_ConsumeActivity pay = payScreenOfShop("10000001");
		assertEquals("老边饺子馆", text(pay, R.id.tv_name));
		// The balance text carries a "元" suffix, which is stripped before parsing.
		double before = Double.parseDouble(text(pay, R.id.tv_balance).replace("元", ""));
		((EditText) pay.findViewById(R.id.ev_num)).setText("10");
		LinearLayout levels = (LinearLayout) pay.findViewById(R.id.ll_yidoulevels_parent);
		levels.getChildAt(0).performClick(); // 100 beans take 1 yuan off
		assertTrue(((CheckBox) levels.getChildAt(0).findViewById(R.id.cb_checkbox)).isChecked());
		pay.findViewById(R.id.tv_submit).performClick();
		enterPayPassword("654321");

		F2_PayDoneActivity done = TestSupport.open(F2_PayDoneActivity.class).get();
		assertEquals("支付成功", text(done, R.id.tv_isok));
		// The result screen shows the amount entered, 10 yuan, not the 9 charged after the beans.
		assertEquals("￥10", text(done, R.id.tv_money));

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		E1_MineActivity mine = TestSupport.tap(home, R.id.ll_mine, E1_MineActivity.class);
		// 10 yuan less the 1 yuan taken by 100 beans gives 9: a balance of 500.00 is expected to
		// become "491.00".
		String expected = String.format("%.2f", before - 9);
		TestSupport.waitFor("the new balance in Mine", () -> text(mine, R.id.tv_balance).equals(expected));
		E4_BillListActivity bills = TestSupport.tap(mine, R.id.ll_bill, E4_BillListActivity.class);
		ListAdapter rows = Screens.rows(Screens.list(bills));
		// The newest bill must be the 9-yuan charge, written as "-9.00".
		TestSupport.waitFor("the bill", () -> rows.getCount() > 0 && "-9.00".equals(((BillInfo) rows.getItem(0)).getMoney()));
		assertEquals("老边饺子馆", ((BillInfo) rows.getItem(0)).getCompanyname());
	}

	@Test
	public void walletBuyInTheHtml5ZonePaysAndReloadsThePage() throws Exception {
		TestSupport.login("10000001", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ll_hot).performClick();
		ActivityController<L1_WebViewActivity> zone = TestSupport.open(L1_WebViewActivity.class);
		WebView web = (WebView) zone.get().findViewById(R.id.wv_webview);
		// The page's bridge is registered under the name "android"; the test calls it the way the
		// page's script would.
		Object page = shadowOf(web).getJavascriptInterface("android");
		// The bridge's class is not visible to the test, so its method is found and made
		// accessible by reflection.
		Method message = page.getClass().getMethod("doSomething", String.class);
		message.setAccessible(true);
		// the page calls the bridge on a thread of the web view's, not on the main thread
		Executors.newSingleThreadExecutor().submit(() -> message.invoke(page,
				"pay:{\"title\":\"电影票两张\",\"money\":\"60\",\"proid\":\"1\",\"ispaypsw\":\"1\"}")).get();

		// A "pay:" message with a JSON body opens the pay screen for that product.
		F1_ConsumeActivity pay = TestSupport.open(F1_ConsumeActivity.class).get();
		EditText amount = (EditText) pay.findViewById(R.id.ev_num);
		assertEquals("60", amount.getText().toString());
		// The amount comes from the page, so it is fixed, and the bean section is hidden.
		assertFalse(amount.isEnabled());
		assertEquals(View.GONE, pay.findViewById(R.id.rl_yidou_parent).getVisibility());
		pay.findViewById(R.id.tv_submit).performClick();
		enterPayPassword("654321");

		F2_PayDoneActivity done = TestSupport.open(F2_PayDoneActivity.class).get();
		assertEquals("支付成功", text(done, R.id.tv_isok));
		// The flag is set on success, and the zone reads and clears it when it resumes.
		assertTrue(StaticValues.webview_succeed_flag);
		zone.pause().resume();
		assertFalse(StaticValues.webview_succeed_flag);
		String reloaded = shadowOf(web).getLastLoadedUrl();
		// After the purchase, the zone must have reloaded the product-list page, with a sign
		// parameter.
		assertTrue(reloaded, reloaded.startsWith("http://app.example/app_user.php?act=html5&pagetype=html_prolist&showid=0&sign="));
	}
}
