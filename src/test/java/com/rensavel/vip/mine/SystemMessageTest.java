/*
 * Follows a member from the home screen to the system messages and back. The home sync sets the
 * "hasNewSysMessage" value to "1", and Mine shows its red dot. After the message screen has been
 * opened twice, the value is "0" and the dot is hidden when Mine resumes. The test then finds the
 * first message whose utype is "3", clicks it, and expects M2_shequMainActivity to be started with
 * the message's url as "themeid".
 */
package com.rensavel.vip.mine;

import static com.rensavel.vip.mine.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.E8_SystemMessageActivity;
import com.rensavel.vip.activity.M2_shequMainActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.model.SystemMessageModel;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** System messages (J47): reading them clears Mine's red dot; a message of a community theme opens it. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Test
	public void readingClearsTheRedDotAndAThemeMessageOpensTheTheme() {
		TestSupport.login("10000001", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Mine is opened only after the flag is set, so its red dot reflects the sync.
		TestSupport.waitFor("Home's sync to flag the messages", () -> "1".equals(Tools.getValue(app(), "hasNewSysMessage")));
		home.findViewById(R.id.ll_mine).performClick();
		ActivityController<E1_MineActivity> mine = TestSupport.open(E1_MineActivity.class);
		assertEquals(View.VISIBLE, mine.get().findViewById(R.id.iv_message_red).getVisibility());

		// the first visit only keeps the newest message's id (systemmessage_ver); reading clears the dot from then on
		E8_SystemMessageActivity first = TestSupport.tap(mine.get(), R.id.ll_message, E8_SystemMessageActivity.class);
		// Waiting for the first visit's rows ensures that visit has received the messages before
		// the second is opened.
		TestSupport.waitFor("the first visit's messages", () -> Screens.rows(Screens.list(first)).getCount() >= 3);
		E8_SystemMessageActivity messages = TestSupport.tap(mine.get(), R.id.ll_message, E8_SystemMessageActivity.class);
		ListView list = Screens.list(messages);
		ListAdapter rows = Screens.rows(list);
		TestSupport.waitFor("my messages", () -> rows.getCount() >= 3);
		assertEquals("0", Tools.getValue(app(), "hasNewSysMessage"));
		// Mine re-reads the flag when it resumes, so it is paused and resumed to pick up the read
		// state.
		mine.pause().resume();
		assertEquals(View.INVISIBLE, mine.get().findViewById(R.id.iv_message_red).getVisibility());

		int theme = 0;
		// Walks the rows until one has utype "3"; if no row has it, getItem runs past the end and
		// throws.
		while (!"3".equals(((SystemMessageModel) rows.getItem(theme)).getUtype())) {
			theme++;
		}
		// The list position counts header rows, but the adapter index does not: with one header,
		// row 2 is position 3.
		list.performItemClick(null, theme + list.getHeaderViewsCount(), theme);
		Intent opened = TestSupport.started(M2_shequMainActivity.class);
		// The theme id passed on is the message's url field.
		assertEquals(((SystemMessageModel) rows.getItem(theme)).getUrl(), opened.getStringExtra("themeid"));
		assertTrue(opened.getStringExtra("themeid").length() > 0);
	}
}
