package com.rensavel.vip.community;

import static com.rensavel.vip.TestSupport.login;
import static com.rensavel.vip.TestSupport.unique;
import static com.rensavel.vip.community.Community.list;
import static com.rensavel.vip.community.Community.openPost;
import static com.rensavel.vip.community.Community.pickPicture;
import static com.rensavel.vip.community.Community.picture;
import static com.rensavel.vip.community.Community.publish;
import static com.rensavel.vip.community.Community.reply;
import static com.rensavel.vip.community.Community.row;
import static com.rensavel.vip.community.Community.rowView;
import static com.rensavel.vip.community.Community.thumbnail;
import static com.rensavel.vip.community.Community.topicScreen;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rensavel.vip.R;
import com.rensavel.vip.activity.M3_TieziSubmitActivity;
import com.rensavel.vip.activity.M5_tieziDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Pictures of topics and replies (J51, J53): a picture goes with the one message it was chosen for. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPictureTest {

	private static boolean showsPicture(ListView list, String text) {
		return rowView(list, row(list, R.id.tv_content, text)).findViewById(R.id.iv_image).getVisibility() == View.VISIBLE;
	}

	/** C6: a topic written after one with a picture carries no picture. */
	@Test
	public void nextTopicCarriesNoOldPicture() throws Exception {
		login("10000001", "123456");
		String withPicture = unique("有图"), without = unique("无图");
		publish("3", withPicture, "第一帖带图", picture());
		publish("3", without, "第二帖无图", null);
		assertEquals(true, showsPicture(list(openPost("3", withPicture)), "第一帖带图"));
		assertEquals(false, showsPicture(list(openPost("3", without)), "第二帖无图"));
	}

	/** C5: a picture removed before sending, sent with the last reply, or chosen on a post left unsent, is not sent again. */
	@Test
	public void removedOrSentPictureIsNotSentAgain() throws Exception {
		login("10000001", "123456");
		String title = unique("图回复"), removed = unique("删图后"), withPicture = unique("带图"), after = unique("之后");
		publish("3", title, "回复带图的帖子", null);
		M5_tieziDetailActivity m5 = openPost("3", title);
		pickPicture(m5, picture());
		m5.findViewById(R.id.iv_del).performClick();
		reply(m5, removed);
		pickPicture(m5, picture());
		reply(m5, withPicture);
		reply(m5, after);
		ListView lv = list(m5);
		assertEquals(false, showsPicture(lv, removed));
		assertEquals(true, showsPicture(lv, withPicture));
		assertEquals(false, showsPicture(lv, after));
		pickPicture(m5, picture());
		m5.finish();
		String other = unique("别帖");
		M5_tieziDetailActivity again = openPost("3", title);
		reply(again, other);
		assertEquals(false, showsPicture(list(again), other));
	}

	/** 拍照 on a fresh phone (no picture folders yet) for a topic and a reply; a camera cancelled after that adds no picture. */
	@Test
	public void cameraPictureOnFreshPhoneNotAfterCancel() throws Exception {
		for (File folder : new File[] { M3_TieziSubmitActivity.FILE_LOCAL, M5_tieziDetailActivity.FILE_LOCAL }) {
			for (File f : folder.exists() ? folder.listFiles() : new File[0]) {
				f.delete();
			}
			folder.delete();
		}
		Camera.install();
		login("10000001", "123456");
		String title = unique("拍照"), withPicture = unique("拍照回复"), after = unique("取消后");
		M3_TieziSubmitActivity m3 = topicScreen("3");
		Camera.shoot(m3, false);
		assertEquals("60x40", thumbnail(m3));
		publish(m3, title, "拍照的帖子");
		M5_tieziDetailActivity m5 = openPost("3", title);
		assertEquals(true, showsPicture(list(m5), "拍照的帖子"));
		Camera.shoot(m5, false);
		reply(m5, withPicture);
		Camera.shoot(m5, true);
		reply(m5, after);
		assertEquals(true, showsPicture(list(m5), withPicture));
		assertEquals(false, showsPicture(list(m5), after));
	}

	/** The system recreates the topic screen while its camera is open: the shot still reaches the new screen. */
	@Test
	public void cameraShotReachesATopicScreenRecreatedMeanwhile() {
		Camera.install();
		login("10000001", "123456");
		ActivityController<M3_TieziSubmitActivity> m3 = Robolectric.buildActivity(M3_TieziSubmitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), M3_TieziSubmitActivity.class).putExtra("themeid", "3")).setup();
		Intent capture = Camera.start(m3.get());
		m3.recreate();
		Camera.answer(m3.get(), capture, false);
		assertEquals("60x40", thumbnail(m3.get()));
	}
}
