/*
 * A lazily created singleton that keeps a stack of the activities FinanceActivity registers, so
 * exitApp can finish them all at once.
 */
package com.evtetra.finance.application;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the open activities so that the app can be left from any screen.
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityManager() {
	}

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}
	}

	public void exitApp(Context context) {
		for (Activity activity : activities) {
			// Activities that are already finishing are skipped, and the stack is emptied
			// afterwards.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
