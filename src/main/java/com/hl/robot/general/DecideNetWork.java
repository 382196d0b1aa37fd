package com.hl.robot.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a caller whether the phone has a connected network. Keeps the application context of the
 * first non-null Context it is given, so later calls may pass null.
 */
public class DecideNetWork {
	private static DecideNetWork instance = null;
	private Context context = null;

	public static synchronized DecideNetWork getInstance(Context context) {
		if (instance == null) {
			instance = new DecideNetWork();
		}
		if (instance.context == null && context != null) {
			// The application context, so no activity is held after it ends; later contexts are
			// ignored.
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * Calls haveNetWork() when the active network is connected, otherwise noNetWork(), on the
	 * caller's thread before returning.
	 */
	public void isHaveNetwork(NetWorkInterface callback) {
		// Needs an earlier getInstance with a non-null Context, or context is null here.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// info is null when there is no active network at all.
		if (info != null && info.isConnected()) {
			callback.haveNetWork();
		} else {
			callback.noNetWork();
		}
	}
}
