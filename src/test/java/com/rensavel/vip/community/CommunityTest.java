/*
 * Robolectric tests that reach each community screen the way a member does, mostly by clicking
 * views. After a click, open(...) gets the screen it started, and waitFor polls until lists served
 * by the server show the expected rows. Each test starts from a fresh database and logs in as one
 * of three members where it needs one. Titles and texts come from unique(...), so a test finds its
 * own rows by text. The row helpers return list positions with headers counted; on a post's detail
 * list the post row sits at position 1 and floor 1 at position 2.
 */
package com.rensavel.vip.community;

import static com.rensavel.vip.TestSupport.forgetStarted;
import static com.rensavel.vip.TestSupport.login;
import static com.rensavel.vip.TestSupport.open;
import static com.rensavel.vip.TestSupport.press;
import static com.rensavel.vip.TestSupport.unique;
import static com.rensavel.vip.TestSupport.waitFor;
import static com.rensavel.vip.community.Community.click;
import static com.rensavel.vip.community.Community.contextItem;
import static com.rensavel.vip.community.Community.list;
import static com.rensavel.vip.community.Community.openPost;
import static com.rensavel.vip.community.Community.picture;
import static com.rensavel.vip.community.Community.popupContent;
import static com.rensavel.vip.community.Community.publish;
import static com.rensavel.vip.community.Community.reply;
import static com.rensavel.vip.community.Community.row;
import static com.rensavel.vip.community.Community.rowView;
import static com.rensavel.vip.community.Community.text;
import static com.rensavel.vip.community.Community.type;
import static com.rensavel.vip.community.Community.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.ImageScanActivity;
import com.rensavel.vip.activity.M1_CommunityMain;
import com.rensavel.vip.activity.M2_shequMainActivity;
import com.rensavel.vip.activity.M3_AllHotTieziActivity;
import com.rensavel.vip.activity.M3_TieziSubmitActivity;
import com.rensavel.vip.activity.M5_tieziDetailActivity;
import com.rensavel.vip.activity.M6_MyTieziActivity;
import com.rensavel.vip.activity.M7_ShouCangTieziActivity;
import com.rensavel.vip.activity.M8_TieziFloorDetailActivity;
import com.rensavel.vip.activity.M9_ShequMessageActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The community jobs (J48-J62) against the stand-in server, each from the screen the member comes from. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * Runs before every test, so posts, replies, favourites and messages from other tests are
	 * gone.
	 */
	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/**
	 * Three member accounts with one shared password; tests call login again to switch member
	 * partway through.
	 */
	static final String ME = "10000001", OTHER = "10000002", THIRD = "10000003", PSW = "123456";
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the community home directly and waits for the "美食圈" row, so its list has loaded
	 * before callers search it.
	 */
	private M1_CommunityMain communityHome() {
		M1_CommunityMain m1 = Robolectric.buildActivity(M1_CommunityMain.class).setup().get();
		waitRow(list(m1), R.id.tv_comm_title, "美食圈");
		return m1;
	}

	/**
	 * Opens the post's overflow popup and returns its list. The tests use position 0 to jump to a
	 * floor, 1 to favourite and 2 to share.
	 */
	private static ListView menu(M5_tieziDetailActivity m5) {
		m5.findViewById(R.id.iv_more).performClick();
		return (ListView) popupContent().findViewById(R.id.title_list);
	}

	/**
	 * Clicks the floor's row, takes the floor screen it started, and waits until more than two
	 * rows are listed, meaning replies have loaded.
	 */
	private static M8_TieziFloorDetailActivity openFloor(M5_tieziDetailActivity m5, String floorText) {
		click(list(m5), waitRow(list(m5), R.id.tv_content, floorText));
		M8_TieziFloorDetailActivity m8 = open(M8_TieziFloorDetailActivity.class).get();
		waitFor("the floor's replies", () -> list(m8).getAdapter().getCount() > 2);
		return m8;
	}

	/** J48: Home's 微社区 shows the hot posts and the communities; a community opens its page. */
	@Test
	public void communityHomeListsHotPostsAndCommunities() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ll_shequ).performClick();
		M1_CommunityMain m1 = open(M1_CommunityMain.class).get();
		ListView lv = list(m1);
		int food = waitRow(lv, R.id.tv_comm_title, "美食圈");
		// Both tag rows lie after position 0, below the first row.
		assertTrue(row(lv, R.id.tv_tag, "热门帖子") > 0);
		assertTrue(row(lv, R.id.tv_tag, "全部社区") > 0);
		click(lv, food);
		Intent open = shadowOf(m1).getNextStartedActivity();
		assertEquals(M2_shequMainActivity.class.getName(), open.getComponent().getClassName());
		// The "美食圈" row opens its page with themeid "1".
		assertEquals("1", open.getStringExtra("themeid"));
	}

	/** J49: the community home's last hot row lists all hot posts; a post opens its detail. */
	@Test
	public void hotPostsOpenTheirDetail() {
		M1_CommunityMain m1 = communityHome();
		click(list(m1), row(list(m1), R.id.tv_more, "查看全部热门帖子"));
		M3_AllHotTieziActivity hot = open(M3_AllHotTieziActivity.class).get();
		// The first post row follows the header views.
		int first = list(hot).getHeaderViewsCount();
		// Waits until there are more rows than headers and footers, that is, at least one hot
		// post.
		waitFor("the hot posts", () -> list(hot).getAdapter().getCount() > first + list(hot).getFooterViewsCount());
		String title = text(rowView(list(hot), first), R.id.tv_comm_title);
		click(list(hot), first);
		Intent open = shadowOf(hot).getNextStartedActivity();
		assertEquals(M5_tieziDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen receives the clicked post's title under "tiezi_title".
		assertEquals(title, open.getStringExtra("tiezi_title"));
	}

	/** J50: a community opened from the home lists its own posts under its header. */
	@Test
	public void communityPageListsItsPosts() {
		M1_CommunityMain m1 = communityHome();
		click(list(m1), row(list(m1), R.id.tv_comm_title, "美食圈"));
		M2_shequMainActivity m2 = open(M2_shequMainActivity.class).get();
		waitRow(list(m2), R.id.tv_comm_title, "推荐一家饺子馆");
		// The community's name is in the title bar outside the list, so it is read from the decor
		// view.
		assertEquals("美食圈", text(m2.getWindow().getDecorView(), R.id.top_title));
		// A post known from another community must not be listed here.
		assertEquals(-1, row(list(m2), R.id.tv_comm_title, "洗车多少钱"));
	}

	/** J51: a topic written from a community page (title of at least 4 characters) is listed there afterwards. */
	@Test
	public void topicWrittenInACommunityIsListed() {
		login(ME, PSW);
		// The controller is kept so the page can be paused and resumed after publishing.
		ActivityController<M2_shequMainActivity> page = Robolectric.buildActivity(M2_shequMainActivity.class,
				new Intent(app, M2_shequMainActivity.class).putExtra("themeid", "3")).setup();
		page.get().findViewById(R.id.iv_fatie).performClick();
		M3_TieziSubmitActivity m3 = open(M3_TieziSubmitActivity.class).get();
		String title = unique("新帖");
		// A three-character title is rejected with a toast and the screen stays open; a valid
		// unique title is typed next.
		type(m3, R.id.title, "短标题");
		type(m3, R.id.content, "汽车保养的心得");
		m3.findViewById(R.id.tv_findpsw).performClick();
		assertEquals("标题最少要四个字哦", ShadowToast.getTextOfLatestToast());
		type(m3, R.id.title, title);
		m3.findViewById(R.id.tv_findpsw).performClick();
		waitFor("the topic is published", m3::isFinishing);
		// Pausing and resuming makes the page reload its posts, which the following waitRow relies
		// on.
		page.pause().resume();
		waitRow(list(page.get()), R.id.tv_comm_title, title);
	}

	/** J52: a post opens at floor 1; the menu's "跳转至" jumps to a floor, pulling down loads the floors before it, and once more reloads them. */
	@Test
	public void postJumpsToAFloorAndPagesBack() {
		M5_tieziDetailActivity m5 = openPost("1", "推荐一家饺子馆");
		ListView lv = list(m5);
		// Floor 1 sits at position 2, after the two leading rows.
		assertEquals("1楼", text(rowView(lv, 2), R.id.tv_floor));
		// Position 0 opens the jump popup; its edit field takes the floor number.
		menu(m5).performItemClick(null, 0, 0);
		((EditText) popupContent().findViewById(R.id.edit)).setText("3");
		popupContent().findViewById(R.id.tv_concern).performClick();
		// After the jump only floor 3 is listed after the two leading rows, so the count is 2 + 1
		// = 3.
		waitFor("floor 3 alone", () -> lv.getAdapter().getCount() == 3 && "3楼".equals(text(rowView(lv, 2), R.id.tv_floor)));
		((PullToRefreshListView) m5.findViewById(R.id.pull_refresh_list)).setRefreshing(false);
		// Starting a refresh plays the pull-down. It loads floors 1 and 2 before floor 3, giving 2
		// + 3 = 5 rows.
		waitFor("the floors before 3", () -> lv.getAdapter().getCount() == 5);
		assertEquals("1楼", text(rowView(lv, 2), R.id.tv_floor));
		// Captured before the second refresh; the refresh counts as done when this first child of
		// row 0 becomes GONE.
		View bar = ((ViewGroup) rowView(lv, 0)).getChildAt(0);
		((PullToRefreshListView) m5.findViewById(R.id.pull_refresh_list)).setRefreshing(false);
		waitFor("the floors reloaded", () -> bar.getVisibility() == View.GONE);
		// The count is still 5 with floor 3 last at position 4, so the reload replaced the floors
		// instead of adding them again.
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("3楼", text(rowView(lv, 4), R.id.tv_floor));
	}

	/** J53: a reply is the post's next floor, and the post's reply count goes up. */
	@Test
	public void replyBecomesTheNextFloor() {
		login(ME, PSW);
		String title = unique("回复帖");
		publish("3", title, "帖子正文", null);
		M5_tieziDetailActivity m5 = openPost("3", title);
		String text = unique("回复");
		reply(m5, text);
		ListView lv = list(m5);
		// On a fresh post the body is floor 1, so the first reply is floor 2.
		assertEquals("2楼", text(rowView(lv, row(lv, R.id.tv_content, text)), R.id.tv_floor));
		// The post row at position 1 shows a reply count of one.
		assertEquals("1", text(rowView(lv, 1), R.id.tv_tiezi_count));
	}

	/** J54, J55: a post favourited from its menu is listed in Mine's favourite posts. */
	@Test
	public void favouritePostIsInMyFavourites() {
		login(ME, PSW);
		String title = unique("收藏帖");
		publish("3", title, "值得收藏的内容", null);
		ListView menu = menu(openPost("3", title));
		// Checks the label before clicking position 1, so the item that gets clicked is the
		// favourite one.
		assertEquals("收藏帖子", ((TextView) menu.getAdapter().getView(1, null, menu)).getText().toString());
		menu.performItemClick(null, 1, 1);
		waitFor("the favourite is stored", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A freshly built Mine screen, whose favourites list then comes from the server.
		E1_MineActivity mine = Robolectric.buildActivity(E1_MineActivity.class).setup().get();
		mine.findViewById(R.id.ll_shoucangtiezi).performClick();
		M7_ShouCangTieziActivity m7 = open(M7_ShouCangTieziActivity.class).get();
		waitRow(list(m7), R.id.tv_comm_title, title);
	}

	/** J56: "分享帖子" hands the post to the share panel (the stand-in closes it without sharing). */
	@Test
	public void shareHandsThePostToTheSharePanel() {
		menu(openPost("1", "推荐一家饺子馆")).performItemClick(null, 2, 2);
		// The share panel's cancel is seen as a log line under tag "Test" starting with "cancel".
		assertTrue(ShadowLog.getLogsForTag("Test").stream().anyMatch(l -> l.msg.startsWith("cancel")));
		// The post was handed over with content, so the empty-content failure toast must not show.
		assertFalse("分享失败，无分享内容".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J57 (C2, C3): the author deletes a reply from its context menu, then the post opened from the community home; both are gone. */
	@Test
	public void deletedPostLeavesTheCommunityHome() {
		login(ME, PSW);
		String title = unique("删帖"), gone = unique("删回复");
		publish("3", title, "将被删除的帖子", null);
		M5_tieziDetailActivity first = openPost("3", title);
		// Three extra replies plus the post itself leave 2 + 1 + 3 = 6 rows once the deleted reply
		// is gone; the later wait for more than 5 rows counts on that.
		for (int i = 0; i < 3; i++) {
			reply(first, unique("顶"));
		}
		reply(first, gone);
		// Item id 4 on the reply's row is delete, and it asks for confirmation before acting.
		first.onContextItemSelected(contextItem(4, list(first), row(list(first), R.id.tv_content, gone)));
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor("the reply is deleted", () -> row(list(first), R.id.tv_content, gone) < 0);
		// The controller is kept so the home can be paused and resumed after the post is deleted.
		ActivityController<M1_CommunityMain> home = Robolectric.buildActivity(M1_CommunityMain.class).setup();
		ListView lv = list(home.get());
		click(lv, waitRow(lv, R.id.tv_comm_title, title));
		M5_tieziDetailActivity m5 = open(M5_tieziDetailActivity.class).get();
		View del = rowView(list(m5), 1).findViewById(R.id.tv_tiezi_del);
		// The delete button on the post row only shows once the author is recognised, so the test
		// waits for it.
		waitFor("delete offered to the author", () -> del.getVisibility() == View.VISIBLE);
		waitFor("the replies", () -> list(m5).getAdapter().getCount() > 5);
		assertEquals(-1, row(list(m5), R.id.tv_content, gone));
		del.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The detail screen finishes once the post is deleted.
		waitFor("the post is deleted", m5::isFinishing);
		home.pause().resume();
		// lv is the home's same list, reloaded by the pause and resume above.
		assertEquals(-1, row(lv, R.id.tv_comm_title, title));
	}

	/** J58 (C1, C15): a floor opens with its replies; answering one reply reaches that reply's author. */
	@Test
	public void floorReplyReachesThePersonRepliedTo() {
		// OTHER writes the post and floor 2, THIRD replies inside that floor, and ME answers
		// THIRD. THIRD must then get the answer as a message.
		login(OTHER, PSW);
		String title = unique("楼层帖"), floor = unique("二楼"), hi = unique("你好"), answer = unique("回你");
		publish("3", title, "楼主正文", null);
		reply(openPost("3", title), floor);
		login(THIRD, PSW);
		M8_TieziFloorDetailActivity m8 = openFloor(openPost("3", title), floor);
		// In the floor screen, position 1 shows the floor's own text.
		assertEquals(floor, text(rowView(list(m8), 1), R.id.tv_content));
		type(m8, R.id.edit, hi);
		m8.findViewById(R.id.send_btn).performClick();
		// Row 2 is taken right after sending, before the reply is waited for. It is then handed
		// back as the recycled view when the reply's row is drawn, so the check covers a reused
		// row whose content must be visible.
		View empty = rowView(list(m8), 2), reused = list(m8).getAdapter().getView(waitRow(list(m8), R.id.content, hi), empty, list(m8));
		assertEquals(View.VISIBLE, reused.findViewById(R.id.content).getVisibility());
		login(ME, PSW);
		M8_TieziFloorDetailActivity mine = openFloor(openPost("3", title), floor);
		click(list(mine), waitRow(list(mine), R.id.content, hi));
		// Tapping a reply points the reply bar at that reply's author through the hint.
		assertTrue(((EditText) mine.findViewById(R.id.edit)).getHint().toString().startsWith("回复 "));
		type(mine, R.id.edit, answer);
		mine.findViewById(R.id.send_btn).performClick();
		waitRow(list(mine), R.id.content, answer);
		login(THIRD, PSW);
		M1_CommunityMain m1 = communityHome();
		m1.findViewById(R.id.iv_message).performClick();
		M9_ShequMessageActivity m9 = open(M9_ShequMessageActivity.class).get();
		// The answer reaches THIRD's community messages.
		waitRow(list(m9), R.id.brif_introduction, answer);
		M8_TieziFloorDetailActivity again = openFloor(openPost("3", title), floor);
		// Menu.FIRST + 3 equals 4, the same delete item id the post screen uses.
		again.onContextItemSelected(contextItem(Menu.FIRST + 3, list(again), waitRow(list(again), R.id.content, hi)));
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor("my floor reply is deleted", () -> row(list(again), R.id.content, hi) < 0);
		// A freshly opened floor screen confirms the server no longer has the deleted reply.
		assertEquals(-1, row(list(openFloor(openPost("3", title), floor)), R.id.content, hi));
	}

	/** J59: a floor's context menu copies its text and saves its picture to the gallery. */
	@Test
	public void floorTextCopiedAndPictureSaved() throws Exception {
		login(ME, PSW);
		String title = unique("图帖");
		publish("3", title, "带图的正文", picture());
		M5_tieziDetailActivity m5 = openPost("3", title);
		// Position 2 is floor 1, the post body; item 2 copies its text.
		m5.onContextItemSelected(contextItem(2, list(m5), 2));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("带图的正文", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Item 3 on the same floor saves its picture, confirmed by a toast.
		m5.onContextItemSelected(contextItem(3, list(m5), 2));
		waitFor("the picture saved", () -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J60: tapping a floor's picture shows it full screen, fetched from the picture host, and saves it. */
	@Test
	public void pictureOpensFullScreen() throws Exception {
		login(ME, PSW);
		String title = unique("大图");
		publish("3", title, "点开看大图", picture());
		M5_tieziDetailActivity m5 = openPost("3", title);
		// Taps the picture in floor 1's row.
		rowView(list(m5), 2).findViewById(R.id.iv_image).performClick();
		ImageScanActivity scan = open(ImageScanActivity.class).get();
		assertTrue(scan.findViewById(R.id.iv_photo) instanceof ImageView);
		scan.findViewById(R.id.iv_download).performClick();
		waitFor("the picture saved", () -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J61 (C16): Mine's "my posts" lists my post; a long press asks to delete it without opening it, and it goes. */
	@Test
	public void myPostDeletedByLongPress() {
		login(ME, PSW);
		String title = unique("我的帖");
		publish("3", title, "我的帖子内容", null);
		E1_MineActivity mine = Robolectric.buildActivity(E1_MineActivity.class).setup().get();
		mine.findViewById(R.id.ll_fabiaotiezi).performClick();
		M6_MyTieziActivity m6 = open(M6_MyTieziActivity.class).get();
		ListView lv = list(m6);
		int p = waitRow(lv, R.id.tv_comm_title, title);
		// Lets the list lay out its children. forgetStarted then drops intents recorded so far, so
		// the check after the long press sees only what that press started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		forgetStarted();
		// Child indexes count from the first visible position, so the row's child is p minus that.
		View child = lv.getChildAt(p - lv.getFirstVisiblePosition());
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout plus 200 ms lets the long press fire before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not open the post.
		assertNull(shadowOf(m6).getNextStartedActivity());
		// Confirms the delete dialog the long press raised.
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor("my post is deleted", () -> row(lv, R.id.tv_comm_title, title) < 0);
	}

	/** J62 (C4): a reply to my post is a community message; it opens the post at the replied floor, and the red dot goes. */
	@Test
	public void communityMessageOpensThePostAtTheFloor() {
		login(OTHER, PSW);
		String title = unique("等回复"), answer = unique("来回复");
		publish("3", title, "等别人回复", null);
		login(ME, PSW);
		reply(openPost("3", title), answer);
		login(OTHER, PSW);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// Home sets the stored flag to "1" once it finds the new message.
		waitFor("a new message flagged", () -> "1".equals(Tools.getValue(app, "hasNewShequMessage")));
		home.get().findViewById(R.id.ll_shequ).performClick();
		M1_CommunityMain m1 = open(M1_CommunityMain.class).get();
		ImageView dot = (ImageView) m1.findViewById(R.id.iv_message);
		// The message button shows the new-message drawable.
		assertEquals(R.drawable.btn_topbar_messagenew_style, shadowOf(dot.getDrawable()).getCreatedFromResId());
		dot.performClick();
		M9_ShequMessageActivity m9 = open(M9_ShequMessageActivity.class).get();
		click(list(m9), waitRow(list(m9), R.id.brif_introduction, answer));
		M5_tieziDetailActivity m5 = open(M5_tieziDetailActivity.class).get();
		waitFor("the post", () -> list(m5).getAdapter().getCount() > 2);
		// The post opens at the replied floor, floor 2 at position 2.
		assertEquals("2楼", text(rowView(list(m5), 2), R.id.tv_floor));
		// Resuming Home after the message was read clears the stored flag back to "0".
		TestSupport.resume(home);
		waitFor("the red dot cleared", () -> "0".equals(Tools.getValue(app, "hasNewShequMessage")));
	}
}
