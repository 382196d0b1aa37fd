package com.hl.robot.general;

import android.app.Activity;

import com.hl.robotapp.activity.HomepageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities that registered themselves. exit() finishes all of them except the
 * home page; exitHomeActivity() finishes the home page.
 */
public class ActivityManager {
	private static ActivityManager instance = null;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes and forgets every registered activity but HomepageActivity.
	 */
	public void exit() {
		finishAll(false);
	}

	/**
	 * Finishes and forgets the registered HomepageActivity.
	 */
	public void exitHomeActivity() {
		finishAll(true);
	}

	private void finishAll(boolean home) {
		// Loops over a copy because matching entries are removed inside the loop; removing from
		// the list being iterated would throw.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// true takes only HomepageActivity instances, false everything else.
			if ((activity instanceof HomepageActivity) == home) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}
}
