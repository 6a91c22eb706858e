package com.rensavel.vip.community;

import static com.rensavel.vip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.M2_shequMainActivity;
import com.rensavel.vip.activity.M3_TieziSubmitActivity;
import com.rensavel.vip.activity.M5_tieziDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Steps of the community tests: screens as the app joins them, list rows, dialogs and pictures. */
final class Community {
	private Community() {
	}

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The list position (headers counted) of the first row whose shown view `id` contains this text, or -1. */
	static int row(ListView list, int id, String text) {
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View root = rowView(list, p);
			View v = root.findViewById(id);
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && shown(v, root)) {
				return p;
			}
		}
		return -1;
	}

	static int waitRow(ListView list, int id, String text) {
		waitFor("a row showing " + text, () -> row(list, id, text) >= 0);
		return row(list, id, text);
	}

	static boolean shown(View v, View root) {
		for (View x = v; x != null; x = x == root ? null : (View) x.getParent()) {
			if (x.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	static void click(ListView list, int position) {
		list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A context-menu item as the list's context menu hands it over for the row at list position `position`. */
	static RoboMenuItem contextItem(int itemId, ListView list, int position) {
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(rowView(list, position), position, 0);
		RoboMenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		return item;
	}

	/** A small JPEG in the gallery's storage. */
	static File picture() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, TestSupport.unique("p") + ".jpg");
		writePicture(f);
		return f;
	}

	/** Writes a 60x40 JPEG to this file, its folder as it is. */
	static void writePicture(File f) throws IOException {
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The size of the thumbnail on the picture button. */
	static String thumbnail(Activity activity) {
		Bitmap b = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	/** The picture button's context menu, "选择本地图片", and the gallery answering with the picture; its thumbnail is shown. */
	static void pickPicture(Activity activity, File picture) {
		activity.onContextItemSelected(new RoboMenuItem(1));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("60x40", thumbnail(activity));
	}

	/** Writes a topic in community `themeid` on the topic screen (as the community's iv_fatie opens it). */
	static void publish(String themeid, String title, String content, File picture) {
		M3_TieziSubmitActivity m3 = topicScreen(themeid);
		if (picture != null) {
			pickPicture(m3, picture);
		}
		publish(m3, title, content);
	}

	/** The topic screen of community `themeid`, as the community's iv_fatie opens it. */
	static M3_TieziSubmitActivity topicScreen(String themeid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), M3_TieziSubmitActivity.class).putExtra("themeid", themeid);
		return Robolectric.buildActivity(M3_TieziSubmitActivity.class, intent).setup().get();
	}

	static void publish(M3_TieziSubmitActivity m3, String title, String content) {
		type(m3, R.id.title, title);
		type(m3, R.id.content, content);
		m3.findViewById(R.id.tv_findpsw).performClick();
		waitFor("the topic " + title + " is published", m3::isFinishing);
	}

	/** Opens the post with this title from the list of community `themeid`; the detail screen has loaded. */
	static M5_tieziDetailActivity openPost(String themeid, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), M2_shequMainActivity.class).putExtra("themeid", themeid);
		M2_shequMainActivity m2 = Robolectric.buildActivity(M2_shequMainActivity.class, intent).setup().get();
		click(list(m2), waitRow(list(m2), R.id.tv_comm_title, title));
		M5_tieziDetailActivity m5 = TestSupport.open(M5_tieziDetailActivity.class).get();
		waitFor("the post " + title, () -> list(m5).getAdapter().getCount() > 2);
		return m5;
	}

	/** Replies to the open post from its reply bar; the new floor is listed. */
	static void reply(M5_tieziDetailActivity m5, String text) {
		type(m5, R.id.edit, text);
		m5.findViewById(R.id.send_btn).performClick();
		waitRow(list(m5), R.id.tv_content, text);
	}

	static ViewGroup popupContent() {
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
