/*
 * Checks how a reply's status block changes the stored session, and what logout erases. The first
 * test feeds status objects in sequence to StatusModel.getStatusFromJson and reads the session
 * back through Tools, so each step depends on what the previous one stored. The second test fills
 * every logout key along with keys that should survive, calls Template.logout, and checks both
 * groups.
 */
package com.rensavel.vip.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensavel.vip.StaticValues;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
	/**
	 * A 32-character session value, stored and compared as is.
	 */
	static final String SESSION = "0123456789abcdef0123456789abcdef";
	final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Shapes a status object as replies carry it: the code, an empty description and the session.
	 */
	static JSONObject status(String code, String session) throws Exception {
		return new JSONObject().put("error_code", code).put("error_desc", "").put("session", session);
	}

	@Test
	public void aRepliedSessionLogsInAGuestReplyKeepsItAndAnExpiredOneLogsOut() throws Exception {
		// An account is stored first, so the member already has one when the session arrives.
		Tools.setValue(ctx, "account", "10000001");
		StatusModel.getStatusFromJson(status("0", SESSION), ctx);
		assertEquals(SESSION, Tools.getSession(ctx));
		assertTrue(Tools.ifLogin(ctx));
		// A code "0" with an empty session, and a reply with only code "5" and no session key,
		// both leave the stored session unchanged.
		StatusModel.getStatusFromJson(status("0", ""), ctx);
		StatusModel.getStatusFromJson(new JSONObject().put("error_code", "5"), ctx);
		assertEquals(SESSION, Tools.getValue(ctx, "session"));
		// Code "1001" clears the session, and ifLogin turns false.
		StatusModel.getStatusFromJson(status("1001", ""), ctx);
		assertEquals("", Tools.getSession(ctx));
		assertFalse(Tools.ifLogin(ctx));
	}

	@Test
	public void logoutForgetsTheMemberAndKeepsTheCityAndSettings() throws Exception {
		// Each logout key is set to "x", so an empty value afterwards proves logout cleared it.
		for (String key : StaticValues.LOGINOUT_CACHE) {
			Tools.setValue(ctx, key, "x");
		}
		Tools.setValue(ctx, "account", "10000001");
		Tools.setValue(ctx, "session", SESSION);
		MineInfoModel.getMineInfoFromJson(new JSONObject().put("kahao", "10000001").put("nickname", "Alice"), ctx);
		// currentCity, loginAccount and noImage are set as well; the checks after logout expect
		// them to keep their values.
		Tools.setValue(ctx, "currentCity", "210100000");
		Tools.setValue(ctx, "loginAccount", "10000001");
		Tools.setValue(ctx, "noImage", "1");
		assertEquals("Alice", Template.getUserModel(ctx).getNickname());
		assertTrue(Tools.ifLogin(ctx));

		Template.logout(ctx);
		for (String key : StaticValues.LOGINOUT_CACHE) {
			assertEquals(key, "", Tools.getValue(ctx, key));
		}
		assertFalse(Tools.ifLogin(ctx));
		assertNull(Template.getUserModel(ctx));
		assertEquals("210100000", Tools.getValue(ctx, "currentCity"));
		assertEquals("10000001", Tools.getValue(ctx, "loginAccount"));
		assertTrue(Template.isNoImage(ctx));
	}
}
