package com.rensavel.vip.template;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open screens: BaseActivity pushes each screen when it is created and pops it when
 * it is destroyed.
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Forgets a destroyed screen */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes every open screen (leaving the app) */
	public void popAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	public int getActivityNumInStack() {
		return activityStack.size();
	}

	/** The class of the screen under the top one, or null when there is none */
	public Class<?> previousActivity() {
		if (activityStack.size() < 2) {
			return null;
		}
		return activityStack.get(activityStack.size() - 2).getClass();
	}
}
