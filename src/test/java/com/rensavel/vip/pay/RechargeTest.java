/*
 * Covers recharging, reached from the home screen once the recharge settings are stored under
 * "var_chuzhilimit". In the test environment, the Alipay and WeChat buttons answer with failure
 * toasts. The ICBC path sends an SMS code, confirms the amount in a dialog and ends with "充值失败！".
 * In each of these cases the cached balance is unchanged. The amount rules are checked on a
 * recharge screen built directly, without a login.
 */
package com.rensavel.vip.pay;

import static com.rensavel.vip.mine.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.IcbcPayActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharging (J33, J34): the outside payers answer unpaid and the screens say so; the amount rules. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/** Home's "充值" once the home screen has the recharge settings. */
	static WXPayEntryActivity openRecharge() {
		TestSupport.login("10000001", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The recharge screen is opened only after the home screen has stored the recharge
		// settings.
		TestSupport.waitFor("the recharge settings", () -> Tools.getValue(app(), "var_chuzhilimit").length() > 0);
		return TestSupport.tap(home, R.id.ll_recharge, WXPayEntryActivity.class);
	}

	static void waitForToast(String text) {
		// Passes once the latest toast's text equals text exactly; any other toast does not count.
		TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void alipayAndWechatRechargesStayUnpaid() {
		WXPayEntryActivity recharge = openRecharge();
		String balance = MineInfoModel.getMineInfoCache(app()).getMymoney();
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.ll_zfb_parent).getVisibility());
		// The 50 preset fills the amount field.
		recharge.findViewById(R.id.tv_50).performClick();
		assertEquals("50", ((EditText) recharge.findViewById(R.id.ev_money)).getText().toString());

		recharge.findViewById(R.id.ll_zfb).performClick();
		waitForToast("支付失败");
		recharge.findViewById(R.id.ll_wx).performClick();
		waitForToast("微信版本不支持支付！请升级微信客户端");
		assertFalse(recharge.isFinishing());
		// A failed payment must leave the cached balance as it was.
		assertEquals(balance, MineInfoModel.getMineInfoCache(app()).getMymoney());
	}

	@Test
	public void icbcRechargeWithTheBankCodeStaysUnpaid() {
		WXPayEntryActivity recharge = openRecharge();
		String balance = MineInfoModel.getMineInfoCache(app()).getMymoney();
		// The 100 preset sets the amount that the ICBC screen takes.
		recharge.findViewById(R.id.tv_100).performClick();
		IcbcPayActivity icbc = TestSupport.tap(recharge, R.id.ll_icbc, IcbcPayActivity.class);
		((EditText) icbc.findViewById(R.id.ev_card)).setText("6222020000000000001");
		((EditText) icbc.findViewById(R.id.ev_phone)).setText("13800000001");
		icbc.findViewById(R.id.tv_getcheckcode).performClick();
		waitForToast("短信验证码已发出，请注意查收");

		((EditText) icbc.findViewById(R.id.ev_yzm)).setText("123456");
		icbc.findViewById(R.id.tv_payp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation writes the amount as 100.0, with one decimal place.
		assertEquals("确定要充值100.0元？", shadowOf(confirm).getMessage().toString());
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		waitForToast("充值失败！");
		// After the failure, no further screen is started.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(balance, MineInfoModel.getMineInfoCache(app()).getMymoney());
	}

	@Test
	public void amountMustBeAMultipleOfTenAndAtLeastTheLimit() {
		// Built without a login, so only the local amount checks run.
		WXPayEntryActivity recharge = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		EditText amount = (EditText) recharge.findViewById(R.id.ev_money);
		// 55 is not a multiple of ten, so it fails the first rule.
		amount.setText("55");
		recharge.findViewById(R.id.ll_icbc).performClick();
		assertEquals("输入金额必须为10的整数倍！", ShadowToast.getTextOfLatestToast());
		// 40 is a multiple of ten but below the 50-yuan minimum, so the second message shows.
		amount.setText("40");
		recharge.findViewById(R.id.ll_icbc).performClick();
		assertEquals("充值金额最低为50元", ShadowToast.getTextOfLatestToast());
		// Neither refused amount may start the ICBC screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
