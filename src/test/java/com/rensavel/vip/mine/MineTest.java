/*
 * Exercises the member screen end to end: each test logs in, reaches Mine through openMine, and
 * checks what it shows and where its rows lead. The cached summary from
 * MineInfoModel.getMineInfoCache is the reference each screen is compared against, so the
 * assertions hold for whatever balance, avatar or bean count the server returned. The avatar test
 * follows a picture from the context menu's pick intent through CropImageActivity's save to the
 * cached avatar address and the image loader. It then repeats the pick against a gallery provider
 * that has no row for the picture.
 */
package com.rensavel.vip.mine;

import static com.rensavel.vip.mine.Screens.app;
import static com.rensavel.vip.mine.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.D1_MessageStoreShopListActivity;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.E2_MineAccountInfoActivity;
import com.rensavel.vip.activity.E3_BalanceActivity;
import com.rensavel.vip.activity.E4_BillListActivity;
import com.rensavel.vip.activity.E5_ShouCangStoreShopListActivity;
import com.rensavel.vip.activity.E6_SecurityActivity;
import com.rensavel.vip.activity.E7_QuanListActivity;
import com.rensavel.vip.activity.E8_SystemMessageActivity;
import com.rensavel.vip.activity.M6_MyTieziActivity;
import com.rensavel.vip.activity.M7_ShouCangTieziActivity;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.activity.ShakeActivity;
import com.rensavel.vip.clipimage.CropImageActivity;
import com.rensavel.vip.model.MineInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Mine: the member summary, its rows, the avatar, personal info and balance (J36-J39). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	/** Home's "我的" opens Mine; returned once the server's summary is shown. */
	static ActivityController<E1_MineActivity> openMine() {
		// The login comes before MainActivity is built, so the home screen and the Mine screen it
		// starts run as this member.
		TestSupport.login("10000001", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The click only starts Mine; the next line gets hold of the E1_MineActivity that the
		// click started.
		home.findViewById(R.id.ll_mine).performClick();
		ActivityController<E1_MineActivity> mine = TestSupport.open(E1_MineActivity.class);
		// Mine is returned only once the name view holds the server's summary, so callers can read
		// every summary field without racing the reply.
		TestSupport.waitFor("my summary", () -> text(mine.get(), R.id.tv_name).equals("Alice"));
		return mine;
	}

	@Test
	public void summaryShowsTheMemberAndEveryRowOpensItsScreen() {
		E1_MineActivity mine = openMine().get();
		assertEquals("10000001", text(mine, R.id.tv_kahao));
		// Compared with the cached balance rather than a fixed number, so the test holds for any
		// balance the server reports.
		assertEquals(MineInfoModel.getMineInfoCache(app()).getMymoney(), text(mine, R.id.tv_balance));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_level).getVisibility());
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.iv_red).getVisibility());

		// rows and screens are parallel arrays: the row at index i must start the screen at index
		// i (for example, rows[2], ll_bill, pairs with E4_BillListActivity), so both must keep the
		// same length and order.
		int[] rows = { R.id.rl_top, R.id.ll_balance, R.id.ll_bill, R.id.ll_shake, R.id.ll_quan, R.id.ll_zixun,
				R.id.ll_safe, R.id.ll_shoucang, R.id.ll_fabiaotiezi, R.id.ll_shoucangtiezi, R.id.ll_message };
		Class<?>[] screens = { E2_MineAccountInfoActivity.class, E3_BalanceActivity.class, E4_BillListActivity.class,
				ShakeActivity.class, E7_QuanListActivity.class, D1_MessageStoreShopListActivity.class,
				E6_SecurityActivity.class, E5_ShouCangStoreShopListActivity.class, M6_MyTieziActivity.class,
				M7_ShouCangTieziActivity.class, E8_SystemMessageActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only what
			// its own click started; a row that starts nothing gives null and fails at
			// getComponent.
			Intent started = shadowOf(app()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void pickedPictureIsCroppedUploadedAndShownAsTheAvatar() throws Exception {
		ActivityController<E1_MineActivity> controller = openMine();
		E1_MineActivity mine = controller.get();
		// The avatar is captured before the upload, so the later check proves the upload replaced
		// it.
		String before = MineInfoModel.getMineInfoCache(app()).getAvatar();
		File picture = new File(app().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 300x200 PNG is written to the cache directory, so the crop screen gets a file
			// it can decode.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		mine.onContextItemSelected(new RoboMenuItem(1)); // "选择本地图片"
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick's result is handed back as a file URI, the way a gallery returns its chosen
		// picture.
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		CropImageActivity crop = TestSupport.open(CropImageActivity.class).get();
		// The picture is rotated before saving, so the rotated image is the one that gets
		// uploaded.
		crop.findViewById(R.id.gl_modify_avatar_rotate_left).performClick();
		crop.findViewById(R.id.gl_modify_avatar_save).performClick();
		// The crop screen finishing is taken as the sign that the upload has answered.
		TestSupport.waitFor("the upload", crop::isFinishing);

		String after = MineInfoModel.getMineInfoCache(app()).getAvatar();
		// The new avatar must be an http address under /upload/avatar/ and differ from the old
		// one; the message argument shows the actual value on failure.
		assertTrue(after, after.startsWith("http://") && after.contains("/upload/avatar/") && !after.equals(before));
		// Pausing and resuming Mine is where the test expects it to apply the new avatar from the
		// cache.
		controller.pause().resume();
		ImageView avatar = (ImageView) mine.findViewById(R.id.iv_avatar);
		// The image loader's key for a view can carry more than the URI, so only its start is
		// compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith(after));

		// Registers EmptyGallery under the "gallery" authority, so the second pick's content URI
		// resolves to a provider with no rows.
		Robolectric.setupContentProvider(EmptyGallery.class, "gallery");
		mine.onContextItemSelected(new RoboMenuItem(1));
		pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
		// A picked URI with no matching row must produce this toast, and no crop screen.
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
	}

	/** A gallery that has no row for the picture picked from it. */
	public static class EmptyGallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns an empty cursor with the requested columns, so any lookup of the picked image
		 * finds no row.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
		/**
		 * The test never calls the type and write methods; they return null or zero.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void personalInfoShowsTheSummaryItWasHanded() {
		E1_MineActivity mine = openMine().get();
		E2_MineAccountInfoActivity info = TestSupport.tap(mine, R.id.rl_top, E2_MineAccountInfoActivity.class);
		// Each field shows a label followed by the summary's value, so these strings compare the
		// whole text, label included.
		assertEquals("昵称：Alice", text(info, R.id.et_nickname));
		assertEquals("姓名：王丽", text(info, R.id.ev_name));
		assertEquals("手机：13800000001", text(info, R.id.tv_phone));
		assertEquals("性别：女", text(info, R.id.tv_sex));
	}

	@Test
	public void balanceScreenShowsTheBalanceAndBeansOfTheSummary() {
		E1_MineActivity mine = openMine().get();
		E3_BalanceActivity balance = TestSupport.tap(mine, R.id.ll_balance, E3_BalanceActivity.class);
		// The balance screen's usable amount must equal Mine's balance text character for
		// character, including its formatting.
		assertEquals(text(mine, R.id.tv_balance), text(balance, R.id.tv_canuse));
		String beans = MineInfoModel.getMineInfoCache(app()).getYidou();
		// The bean count must be all digits, so an empty or non-numeric value fails here instead
		// of matching an empty view.
		assertTrue(beans.matches("\\d+"));
		assertEquals(beans, text(balance, R.id.tv_dou_value));
	}
}
