package com.rensavel.vip.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensavel.vip.R;

import com.rensavel.vip.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Following the app from screen to screen: the next screen a screen starts is built from its intent. */
public final class Screens {
	private Screens() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in and forgets the screens the login started. */
	public static void login(String kahao) {
		TestSupport.login(kahao, "123456");
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	/** Waits until the app starts a screen of this class and returns its intent (other started screens are skipped). */
	public static Intent started(Class<? extends Activity> cls) {
		final Intent[] found = new Intent[1];
		TestSupport.waitFor("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until the app starts a screen of this class and builds it as the system would. */
	public static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** Like open, keeping the controller to drive the screen's life cycle. */
	public static <T extends Activity> ActivityController<T> openController(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup();
	}

	/** Taps a view of the screen and opens the screen that it starts. */
	public static <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return open(cls);
	}

	/** The list of a pull-to-refresh list screen. */
	public static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The app's rows of a list, without the list's header rows. */
	public static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}
}
