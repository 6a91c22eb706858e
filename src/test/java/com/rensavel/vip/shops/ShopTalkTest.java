/*
 * Covers talk around a shop: a review refused without text, then sent with a rating and seen both
 * in the list and in the detail's count; questions sent as text and as a held-to-talk voice clip,
 * then found in the shop's list and in the member's own; and voice questions stored without a
 * length. The voice checks rely on files: holdToTalk writes the clip bytes to
 * snlianvip/voice/123456.amr under external storage while the button is held, and cached() later
 * looks in that folder for another file with the same bytes, which shows that playing a question
 * fetched it.
 */
package com.rensavel.vip.shops;

import static com.rensavel.vip.TestSupport.*;
import static com.rensavel.vip.shops.Shops.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.B3_StoreShopDetailActivity;
import com.rensavel.vip.activity.C1_PinagjiaStoreShopListActivity;
import com.rensavel.vip.activity.C2_ZiXunStoreShopListActivity;
import com.rensavel.vip.activity.C3_PinagjiaStoreShopActivity;
import com.rensavel.vip.activity.D1_MessageStoreShopListActivity;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Reviews and questions of a shop, and my questions with the shops' answers. */
@RunWith(RobolectricTestRunner.class)
public class ShopTalkTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Test
	public void reviewIsRefusedEmptyThenListed() {
		login("10000002", "123456");
		B3_StoreShopDetailActivity detail = storeShop(home(), "川味火锅城");
		// The review count is read first so the end of the test can check it grew by one.
		String count = text(detail, R.id.tv_pingjia_value);
		detail.findViewById(R.id.ll_pingjia).performClick();
		ActivityController<C1_PinagjiaStoreShopListActivity> reviews = open(C1_PinagjiaStoreShopListActivity.class);
		waitRows(reviews.get(), R.id.tv_content, "the reviews", l -> !l.isEmpty());

		// The reviews controller is kept so the list can be paused and resumed after the new
		// review is sent.
		C3_PinagjiaStoreShopActivity write = tap(reviews.get(), R.id.tv_addpingjia, C3_PinagjiaStoreShopActivity.class);
		write.findViewById(R.id.tv_submit).performClick();
		assertEquals("请填入评价内容", ShadowToast.getTextOfLatestToast());
		// An empty review shows a toast and leaves the writing screen open.
		assertFalse(write.isFinishing());

		String review = unique("锅底很香");
		((EditText) write.findViewById(R.id.et_pingjia)).setText(review);
		((RatingBar) write.findViewById(R.id.rb_pingjia)).setRating(3);
		write.findViewById(R.id.tv_submit).performClick();
		// The writing screen finishes once the review is accepted.
		waitFor("the review to be sent", write::isFinishing);
		// Pausing and resuming the list is enough for it to show the new review.
		reviews.pause().resume();
		waitRows(reviews.get(), R.id.tv_content, "the new review", l -> l.contains(review));

		((PullToRefreshScrollView) detail.findViewById(R.id.sv_scroll)).setRefreshing(false);
		waitFor("one more review on the shop", () -> !text(detail, R.id.tv_pingjia_value).equals(count));
		// Non-digits are stripped, so "(5)" becomes 5 and the count after must be 6.
		assertEquals(Integer.parseInt(count.replaceAll("\\D", "")) + 1,
				Integer.parseInt(text(detail, R.id.tv_pingjia_value).replaceAll("\\D", "")));
	}

	/**
	 * A text question and a voice question (held for more than a second) reach the shop and show
	 * in Mine → my questions; playing the voice one caches the clip where the players look for it
	 * (C10: the cache download URL got two hosts).
	 */
	@Test
	public void askByTextAndVoiceThenSeeMyQuestions() throws Exception {
		login("10000001", "123456");
		MainActivity home = home();
		C2_ZiXunStoreShopListActivity ask = tap(storeShop(home, "老边饺子馆"), R.id.ll_zixun, C2_ZiXunStoreShopListActivity.class);
		waitRows(ask, R.id.tv_question, "the questions", l -> !l.isEmpty());

		String question = unique("可以刷卡吗");
		((EditText) ask.findViewById(R.id.sendMsg)).setText(question);
		ask.findViewById(R.id.sendBtn).performClick();
		String sent = "提交咨询成功！(在我的咨询中可查看)";
		waitFor("the question to be sent", () -> sent.equals(ShadowToast.getTextOfLatestToast()));

		// The clip's bytes are unique to this run, so cached() can tell its file from any other in
		// the folder.
		byte[] clip = unique("#!AMR\n").getBytes("UTF-8");
		// The voice question gives the same toast text as the text question, so the toast count is
		// taken first; waiting on the text alone would pass at once.
		int toasts = ShadowToast.shownToastCount();
		holdToTalk(ask, clip);
		waitFor("the voice question to be sent", () -> ShadowToast.shownToastCount() > toasts && sent.equals(ShadowToast.getTextOfLatestToast()));

		File dir = new File(Environment.getExternalStorageDirectory(), "snlianvip/voice");
		((PullToRefreshListView) ask.findViewById(R.id.pull_refresh_list)).setRefreshing(false);
		waitRows(ask, R.id.tv_question, "my questions in the shop's list", l -> l.contains(question));
		voice(ask).performClick();
		waitFor("the clip in the cache", () -> cached(dir, clip) != null);
		// A cached clip is named with 32 hex digits and an .amr ending.
		assertTrue(cached(dir, clip).getName().matches("[0-9a-f]{32}\\.amr"));
		// The cached copy is deleted so that playing the question from Mine must fetch it again.
		assertTrue(cached(dir, clip).delete());

		E1_MineActivity mine = tap(home, R.id.ll_mine, E1_MineActivity.class);
		D1_MessageStoreShopListActivity mineQuestions = tap(mine, R.id.ll_zixun, D1_MessageStoreShopListActivity.class);
		waitRows(mineQuestions, R.id.tv_question, "my new question", l -> l.contains(question));
		voice(mineQuestions).performClick();
		waitFor("the clip in the cache", () -> cached(dir, clip) != null);
	}

	/** A voice question kept without its length (no colon) is listed, in the shop's questions and in mine. */
	@Test
	public void voiceQuestionWithoutItsLengthIsListed() {
		login("10000003", "123456");
		// Shop 103 holds a voice question stored without a length.
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), C2_ZiXunStoreShopListActivity.class).putExtra("comid", "103");
		C2_ZiXunStoreShopListActivity ask = Robolectric.buildActivity(C2_ZiXunStoreShopListActivity.class, shop).setup().get();
		waitFor("the shop's voice question", () -> voice(ask) != null);
		D1_MessageStoreShopListActivity mine = Robolectric.buildActivity(D1_MessageStoreShopListActivity.class).setup().get();
		waitFor("my voice question", () -> voice(mine) != null);
	}

	/** The play button of the first (newest) voice question in the screen's list. */
	static View voice(Activity activity) {
		ListView list = list(activity);
		// Header and footer positions are skipped, and each row is built fresh with getView so
		// rows off screen are checked too; the first row whose voice button is visible wins.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (row.findViewById(R.id.iv_voice).getVisibility() == View.VISIBLE) {
				return row.findViewById(R.id.iv_voice);
			}
		}
		return null;
	}

	/** Switches the bar to voice and holds the talk button for 1.5 s while the microphone "records" the clip. */
	static void holdToTalk(C2_ZiXunStoreShopListActivity ask, byte[] clip) throws Exception {
		// This button switches the input bar from text to voice.
		ask.findViewById(R.id.btn_audio).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int[] at = new int[2];
		View talk = ask.findViewById(R.id.sendAudio);
		// Window coordinates are used because the touch events go to the activity, not to the
		// button.
		talk.getLocationInWindow(at);
		float x = at[0] + talk.getWidth() / 2f, y = at[1] + talk.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The clip is written to the recording file while the button is still held.
		File recording = new File(Environment.getExternalStorageDirectory(), "snlianvip/voice/123456.amr");
		try (FileOutputStream out = new FileOutputStream(recording)) {
			out.write(clip);
		}
		// With the 400 ms before it, the hold lasts 1.9 s, over the one second a voice question
		// needs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The up event keeps the down time t and uses the current clock as its event time.
		ask.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The cached clip holding these bytes, other than the recording itself. */
	static File cached(File dir, byte[] clip) {
		File[] files = dir.listFiles();
		// listFiles gives null when the folder does not exist yet, which is treated as an empty
		// folder.
		for (File f : files == null ? new File[0] : files) {
			try {
				// The recording itself holds the same bytes, so it is skipped by name.
				if (!f.getName().equals("123456.amr") && Arrays.equals(clip, Files.readAllBytes(f.toPath()))) {
					return f;
				}
			} catch (java.io.IOException e) {
				// still being written
			}
		}
		return null;
	}
}
