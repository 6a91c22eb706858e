/*
 * Checks the pay screen's rules on refusals and bean levels. The first two tests reach
 * F1_ConsumeActivity through PayTest.payScreenOfShop with a real login. The last two build it
 * straight from an intent with shop extras and a cached summary whose mymoney is 500.00. Bean
 * levels come from the comma-separated "yidou_Ladder" extra, and each level is worth its bean
 * count divided by "yidou_bili" in yuan.
 */
package com.rensavel.vip.pay;

import static com.rensavel.vip.mine.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.F1_ConsumeActivity;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay screen's rules: the pay password, a too-low balance, and which bean levels can be taken (C14). */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

	@Test
	public void aWrongPayPasswordPaysNothing() {
		// The keypad's correct password is the one PayTest uses, so the password below is a wrong
		// one.
		F1_ConsumeActivity pay = PayTest.payScreenOfShop("10000001");
		((EditText) pay.findViewById(R.id.ev_num)).setText("1");
		pay.findViewById(R.id.tv_submit).performClick();
		PayTest.enterPayPassword("111111");
		TestSupport.waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open and nothing is started, so a refused password leaves the payment
		// unmade.
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aBalanceTooLowForTheAmountLeadsToRecharging() {
		// Account 10000002's balance is too low for 10 yuan.
		F1_ConsumeActivity pay = PayTest.payScreenOfShop("10000002");
		((EditText) pay.findViewById(R.id.ev_num)).setText("10");
		pay.findViewById(R.id.tv_submit).performClick();
		// The main looper is idled so the dialog that the click posted is shown.
		shadowOf(Looper.getMainLooper()).idle();
		// The balance is checked before the password is asked for, so no keypad popup appears.
		assertNull("no keypad", shadowOf(app()).getLatestPopupWindow());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账户余额不足，请先充值!", shadowOf(dialog).getMessage().toString());
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button must start the recharge screen.
		TestSupport.started(WXPayEntryActivity.class);
	}

	@Test
	public void aBeanLevelNeedsTheBeansOfTheLevel() throws Exception {
		// The cached summary is set to a 500.00 balance, so the screen has a balance without any
		// server call.
		Tools.setValue(app(), "mineInfo_key", new JSONObject().put("mymoney", "500.00"));
		// The shop holds 500 beans, 100 beans make one yuan, and beans may cover a 0.1 share of
		// the amount; the ladder offers 100, 500 and 1000 beans.
		Intent shop = new Intent(app(), F1_ConsumeActivity.class).putExtra("name", "老边饺子馆").putExtra("paycode", "P101")
				.putExtra("money", "500.00").putExtra("SecurityCode", "x").putExtra("yidou", "500")
				.putExtra("yidou_diqian", "0.1").putExtra("yidou_bili", "100").putExtra("yidou_Ladder", "100,500,1000");
		F1_ConsumeActivity pay = Robolectric.buildActivity(F1_ConsumeActivity.class, shop).setup().get();
		((EditText) pay.findViewById(R.id.ev_num)).setText("200"); // up to 20 yuan may be paid with beans
		LinearLayout levels = (LinearLayout) pay.findViewById(R.id.ll_yidoulevels_parent);
		assertTrue("100 beans for 1 yuan", levels.getChildAt(0).isClickable());
		assertTrue("500 beans for 5 yuan", levels.getChildAt(1).isClickable());
		// 1000 beans would take 10 yuan, which is under the 20-yuan cap, but the member holds only
		// 500 beans.
		assertFalse("1000 beans for 10 yuan, with 500 beans", levels.getChildAt(2).isClickable());

		((EditText) pay.findViewById(R.id.ev_num)).setText("12.5");
		// At 12.5 yuan the cap is 1.25 yuan, so the 1-yuan level is still allowed.
		levels.getChildAt(0).performClick();
		pay.findViewById(R.id.tv_submit).performClick();
		// 12.5 minus 1 gives 11.5, shown on the keypad popup.
		assertEquals("1 yuan off keeps the cents", "￥11.5",
				((TextView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void aPayScreenWithoutBeanSettingsOffersNoLevelAndAsksForAnAmount() throws Exception {
		Tools.setValue(app(), "mineInfo_key", new JSONObject().put("mymoney", "500.00"));
		Intent shop = new Intent(app(), F1_ConsumeActivity.class).putExtra("name", "老边饺子馆").putExtra("paycode", "P101")
				.putExtra("money", "500.00").putExtra("SecurityCode", "x");
		F1_ConsumeActivity pay = Robolectric.buildActivity(F1_ConsumeActivity.class, shop).setup().get();
		// Without ladder extras, no level views are built.
		assertEquals(0, ((LinearLayout) pay.findViewById(R.id.ll_yidoulevels_parent)).getChildCount());
		((EditText) pay.findViewById(R.id.ev_num)).setText(".");
		pay.findViewById(R.id.tv_submit).performClick();
		// A lone "." is not an amount, so submitting asks for one.
		assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());
	}
}
