/*
 * Checks the shared activity stack: setting up an activity pushes it, destroying it pops it, and
 * previousActivity returns the class directly under the top. Because the manager is a singleton,
 * each test first pops everything so earlier tests leave nothing behind.
 */
package com.rensavel.vip.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rensavel.vip.activity.E3_BalanceActivity;
import com.rensavel.vip.activity.K1_MoreActivity;
import com.rensavel.vip.template.ActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {
	final ActivityManager screens = ActivityManager.getScreenManager();

	@Before
	public void emptyStack() {
		screens.popAllActivity();
	}

	@Test
	public void previousActivityIsTheClassOfTheScreenUnderTheTopOne() {
		Robolectric.buildActivity(K1_MoreActivity.class).setup();
		// With a single screen on the stack there is nothing under the top, so the result is null.
		assertNull(screens.previousActivity());
		ActivityController<E3_BalanceActivity> top = Robolectric.buildActivity(E3_BalanceActivity.class).setup();
		assertEquals(K1_MoreActivity.class, screens.previousActivity());
		// Destroying the top screen leaves More alone on the stack, so the result goes back to
		// null.
		top.pause().stop().destroy();
		assertNull(screens.previousActivity());
	}
}
