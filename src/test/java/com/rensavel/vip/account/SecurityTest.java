/*
 * Robolectric tests of the security hub and the screens it opens for changing the login password,
 * changing, recovering or first setting the pay password, with a member logged in through
 * TestSupport. Which hub rows show depends on whether the member has a pay password. Member
 * 10000001 has one; members from SmsPhone.newMember start without one. Every flow that needs an
 * SMS code goes through smsCode, and each ends with done, which taps the submit button and waits
 * for the screen to finish and show the expected toast.
 */
package com.rensavel.vip.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.E6_ChangePSWActivity1;
import com.rensavel.vip.activity.E6_ChangePSWActivity2;
import com.rensavel.vip.activity.E6_ChangePayPSWActivity1;
import com.rensavel.vip.activity.E6_ChangePayPSWActivity2;
import com.rensavel.vip.activity.E6_FindPayPswActivity1;
import com.rensavel.vip.activity.E6_FindPayPswActivity2;
import com.rensavel.vip.activity.E6_SecurityActivity;
import com.rensavel.vip.activity.E6_SetPayPswActivity1;
import com.rensavel.vip.model.MineInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	@Before
	public void setUp() {
		SmsPhone.install();
	}

	/**
	 * Types text into the EditText with this id on the given screen.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Builds a new hub, taps the row with this id and returns the screen it starts.
	 * TestSupport.open fails if the row starts another class.
	 */
	static <T extends Activity> T row(int id, Class<T> screen) {
		E6_SecurityActivity hub = Robolectric.buildActivity(E6_SecurityActivity.class).setup().get();
		hub.findViewById(id).performClick();
		return TestSupport.open(screen).get();
	}

	/** Asks for the SMS code, lets it arrive in the inbox and waits until the screen filled it in and has the answer. */
	static void smsCode(Activity a, String mobile) {
		// The last text before the request is remembered so that an older SMS to the same mobile
		// is not taken for the new one.
		String before = SmsPhone.lastText(mobile);
		a.findViewById(R.id.tv_getcheckcode).performClick();
		// The dialog shown right after the tap belongs to this request, and its closing marks that
		// the server has answered.
		Dialog asking = ShadowDialog.getLatestDialog();
		assertTrue(asking.isShowing());
		TestSupport.waitFor("the SMS", () -> !SmsPhone.lastText(mobile).equals(before));
		SmsPhone.receive(mobile);
		TestSupport.waitFor("the code filled in from the SMS", () -> ((TextView) a.findViewById(R.id.ev_checkcode)).length() == 6);
		TestSupport.waitFor("the server's answer", () -> !asking.isShowing());
	}

	/**
	 * The toast is read only after the screen finishes, so it is the one shown for the result.
	 */
	static void done(Activity a, String toast) {
		a.findViewById(R.id.tv_register).performClick();
		TestSupport.waitFor(toast, () -> a.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHubFromMineOffersWhatFitsThePayPassword() {
		// Member 10000001 has a pay password, so the modify row shows and the set row is hidden.
		TestSupport.login("10000001", "123456");
		ActivityController<E1_MineActivity> mine = Robolectric.buildActivity(E1_MineActivity.class).setup();
		mine.get().findViewById(R.id.ll_safe).performClick();
		E6_SecurityActivity hub = TestSupport.open(E6_SecurityActivity.class).get();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_xiugaizhifu).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.ll_shezhizhifu).getVisibility());
		hub.findViewById(R.id.ll_xiugaidenglu).performClick();
		// The started screens are only checked by their intents; the find row's intent also
		// carries type "find".
		assertEquals(E6_ChangePSWActivity1.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.ll_zhaohuizhifu).performClick();
		Intent find = shadowOf(hub).getNextStartedActivity();
		assertEquals(E6_FindPayPswActivity1.class.getName(), find.getComponent().getClassName());
		assertEquals("find", find.getStringExtra("type"));
	}

	@Test
	public void changeTheLoginPassword() {
		// A new member is used, so that changing its password leaves 10000001's password unchanged
		// for the other tests.
		String[] member = SmsPhone.newMember();
		TestSupport.login(member[0], "123456");
		E6_ChangePSWActivity1 step1 = row(R.id.ll_xiugaidenglu, E6_ChangePSWActivity1.class);
		type(step1, R.id.ev_psw, "123456");
		type(step1, R.id.ev_new_psw, "pass789");
		type(step1, R.id.ev_new_psw1, "pass789");
		step1.findViewById(R.id.tv_register).performClick();
		TestSupport.waitFor("the old password checked", () -> step1.isFinishing());
		E6_ChangePSWActivity2 step2 = TestSupport.open(E6_ChangePSWActivity2.class).get();
		smsCode(step2, member[1]);
		done(step2, "修改成功！");
		// Logging in with "pass789" proves the change; TestSupport.login fails unless the session
		// is 32 characters long.
		TestSupport.login(member[0], "pass789");
	}

	@Test
	public void changeThePayPassword() {
		TestSupport.login("10000001", "123456");
		E6_ChangePayPSWActivity1 step1 = row(R.id.ll_xiugaizhifu, E6_ChangePayPSWActivity1.class);
		// Old and new pay passwords are the same, so step one finishing shows that 10000001's pay
		// password is "654321" and stays that way for later tests.
		type(step1, R.id.ev_psw, "654321");
		type(step1, R.id.ev_new_psw, "654321");
		type(step1, R.id.ev_new_psw1, "654321");
		step1.findViewById(R.id.tv_register).performClick();
		TestSupport.waitFor("the old pay password checked", () -> step1.isFinishing());
		E6_ChangePayPSWActivity2 step2 = TestSupport.open(E6_ChangePayPSWActivity2.class).get();
		smsCode(step2, "13800000001");
		done(step2, "修改成功！");
	}

	@Test
	public void recoverThePayPasswordBySms() {
		TestSupport.login("10000001", "123456");
		E6_FindPayPswActivity1 step1 = row(R.id.ll_zhaohuizhifu, E6_FindPayPswActivity1.class);
		type(step1, R.id.ev_phone, "13800000001");
		// The code must be filled in and verified before tv_register; only then does step one
		// start step two.
		smsCode(step1, "13800000001");
		step1.findViewById(R.id.tv_register).performClick();
		E6_FindPayPswActivity2 step2 = TestSupport.open(E6_FindPayPswActivity2.class).get();
		assertEquals("找回支付密码", ((TextView) step2.findViewById(R.id.top_title)).getText().toString());
		type(step2, R.id.ev_new_psw, "654321");
		type(step2, R.id.ev_new_psw1, "654321");
		done(step2, "修改成功！");
	}

	@Test
	public void setAFirstPayPassword() {
		// A new member has no pay password, so the hub hides the modify row until one is set.
		String[] member = SmsPhone.newMember();
		TestSupport.login(member[0], "123456");
		ActivityController<E6_SecurityActivity> hub = Robolectric.buildActivity(E6_SecurityActivity.class).setup();
		assertEquals(View.GONE, hub.get().findViewById(R.id.ll_xiugaizhifu).getVisibility());
		hub.get().findViewById(R.id.ll_shezhizhifu).performClick();
		E6_SetPayPswActivity1 set = TestSupport.open(E6_SetPayPswActivity1.class).get();
		type(set, R.id.ev_name, "张三");
		type(set, R.id.ev_id, "210102199001011234");
		type(set, R.id.ev_new_psw, "246810");
		type(set, R.id.ev_new_psw1, "246810");
		done(set, "设置成功！");
		// Pausing and resuming makes the hub check again, and the modify row now shows.
		hub.pause().resume();
		assertEquals(View.VISIBLE, hub.get().findViewById(R.id.ll_xiugaizhifu).getVisibility());
		// Logging in again refreshes the cached member info, which now reports ispaypsw "1".
		TestSupport.login(member[0], "123456");
		assertEquals("1", MineInfoModel.getMineInfoCache(set).getIspaypsw());
	}
}
