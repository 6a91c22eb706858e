/*
 * Covers my bills with the type filter and my coupons with their QR code; both screens are reached
 * from my page through MineTest.openMine and TestSupport.tap. The Screens helpers find a screen's
 * list, its adapter, a view's text and the application. Lists fill asynchronously, so each test
 * waits for a minimum row count before reading rows.
 */
package com.rensavel.vip.mine;

import static com.rensavel.vip.mine.Screens.app;
import static com.rensavel.vip.mine.Screens.list;
import static com.rensavel.vip.mine.Screens.rows;
import static com.rensavel.vip.mine.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.E4_BillListActivity;
import com.rensavel.vip.activity.E7_QuanListActivity;
import com.rensavel.vip.dao.BillInfo;
import com.rensavel.vip.expandTabView.ExpandTabViewNoIcon;
import com.rensavel.vip.util.DBService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My bills with the type filter (J40) and my coupons with their QR code (J41). */
@RunWith(RobolectricTestRunner.class)
public class BillsAndCouponsTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Test
	public void billsAreListedKeptOnTheDeviceAndFilteredByType() {
		E1_MineActivity mine = MineTest.openMine().get();
		E4_BillListActivity bills = TestSupport.tap(mine, R.id.ll_bill, E4_BillListActivity.class);
		ListAdapter rows = rows(list(bills));
		// Once at least three rows are shown, their count must equal the bill rows stored for
		// account 10000001, which shows the list is kept on the device.
		TestSupport.waitFor("my bills", () -> rows.getCount() >= 3);
		assertEquals(rows.getCount(), DBService.getInstance(app()).getmDaoSession().getBillInfoDao()
				.queryRaw("where account=?", "10000001").size());

		ViewGroup bar = (ViewGroup) bills.findViewById(R.id.top_bar);
		// The filter tabs are the last child of the top bar, and the first tab opens the type
		// popup.
		ExpandTabViewNoIcon tabs = (ExpandTabViewNoIcon) bar.getChildAt(bar.getChildCount() - 1);
		tabs.getChildAt(0).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.listView);
		// After the reload every row must have billtype "2", and the count must be above zero so
		// an empty list cannot pass.
		types.performItemClick(null, 2, 2); // 充值
		TestSupport.waitFor("only the recharges", () -> {
			for (int i = 0; i < rows.getCount(); i++) {
				if (!"2".equals(((BillInfo) rows.getItem(i)).getBilltype())) {
					return false;
				}
			}
			return rows.getCount() > 0;
		});
		assertEquals("充值", tabs.getTitle(0));
	}

	@Test
	public void tappingAnUnusedCouponShowsItsQrCode() throws Exception {
		E1_MineActivity mine = MineTest.openMine().get();
		E7_QuanListActivity coupons = TestSupport.tap(mine, R.id.ll_quan, E7_QuanListActivity.class);
		ListView list = list(coupons);
		ListAdapter rows = rows(list);
		TestSupport.waitFor("my coupons", () -> rows.getCount() >= 2);
		// A coupon counts as unused when its iv_code icon is visible; the loop stops at the first
		// one.
		int unused = -1;
		for (int i = 0; i < rows.getCount() && unused < 0; i++) {
			if (rows.getView(i, null, list).findViewById(R.id.iv_code).getVisibility() == View.VISIBLE) {
				unused = i;
			}
		}
		// The coupon number is shown with spaces, which are removed before comparing it with the
		// QR content.
		String quanid = text(rows.getView(unused, null, list), R.id.tv_quan).replace(" ", "");

		// ListView positions count header views but adapter indexes do not, so the click position
		// is offset by the header count.
		list.performItemClick(null, unused + list.getHeaderViewsCount(), unused);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup's bitmap pixels are decoded with ZXing and must read "snliancode:" followed by
		// the coupon number.
		Bitmap qr = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("snliancode:" + quanid, decoded);
		assertTrue(text(popup.getContentView(), R.id.tv_quan).contains("有效期"));
	}
}
