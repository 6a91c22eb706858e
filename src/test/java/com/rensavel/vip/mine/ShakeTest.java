/*
 * Drives ShakeActivity with synthetic accelerometer events added to Robolectric's sensor manager.
 * The test expects the listener to be removed while the server is being asked, and registered
 * again once the answer dialog's positive button is pressed. It also opens and closes the help
 * popup. It then replaces the stored session, so the next shake's answer is the error dialog.
 * shake sends one resting event and one sharp move 100 ms later.
 */
package com.rensavel.vip.mine;

import static com.rensavel.vip.mine.Screens.app;
import static com.rensavel.vip.mine.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.PopupWindow;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.E1_MineActivity;
import com.rensavel.vip.activity.ShakeActivity;
import com.rensavel.vip.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Shake to win (J42): the accelerometer's shake asks the server, the answer re-arms it; the help text. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	@Before
	public void freshDatabase() {
		TestSupport.freshDatabase();
	}

	@Test
	public void shakeAsksForAPrizeAndTheAnswerRearmsIt() {
		E1_MineActivity mine = MineTest.openMine().get();
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager has no accelerometer until one is added, and ShakeActivity
		// needs one to register its listener with.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShakeActivity shake = TestSupport.tap(mine, R.id.ll_shake, ShakeActivity.class);
		// Exactly one listener, so opening the screen registered once.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// Sensor timestamps are in nanoseconds, so 1_000_000_000L is one second.
		shake(sensors, accelerometer, 1_000_000_000L);
		assertTrue("stopped while asking", shadowOf(sensors).getListeners().isEmpty());

		// Runs main-looper work posted for up to one second after the shake, so delayed steps of
		// the request can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.waitFor("the prize", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(answer).getMessage().toString();
		// Either outcome is accepted, because the server decides whether this shake wins.
		assertTrue(message, message.startsWith("恭喜您获得") || message.startsWith("没有摇到"));
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		// The listener is back after the positive button, so the screen is armed for another
		// shake.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		shake.findViewById(R.id.iv_tips).performClick();
		TestSupport.waitFor("the help", () -> shadowOf(app()).getLatestPopupWindow() != null);
		PopupWindow help = shadowOf(app()).getLatestPopupWindow();
		assertTrue(text(help.getContentView(), R.id.tv_help_tips).contains("摇一摇"));
		help.getContentView().findViewById(R.id.tv_help_tips).performClick();
		// Clicking the help text itself dismisses the popup.
		assertTrue(!help.isShowing());

		Tools.setValue(app(), "session", "gone"); // the next shake is answered with an error status
		shake(sensors, accelerometer, 2_000_000_000L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The comparison with the earlier dialog ensures a newly shown dialog is read, not the
		// first answer again.
		TestSupport.waitFor("the second answer", () -> ShadowAlertDialog.getLatestAlertDialog() != answer
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("服务器回复为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Holds the phone still, then moves it sharply 100 ms later. */
	static void shake(SensorManager sensors, Sensor accelerometer, long at) {
		// A resting reading: gravity only, 9.8 on the z axis.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, 9.8f }).setTimestamp(at).build());
		// 100_000_000 ns later, x and y jump to 25 and -20 while z stays the same, which the
		// screen must take as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 25f, -20f, 9.8f }).setTimestamp(at + 100_000_000L).build());
	}
}
