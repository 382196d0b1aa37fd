/*
 * Shows short toasts through one shared Toast object, replacing its text instead of stacking new
 * toasts, and cancels it 1.5 seconds after the latest call.
 */
package com.hl.robot.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class MyToast {
	private static MyToast toastCommom;
	private static Toast mToast;
	/**
	 * Created when the class loads, so it binds to the looper of the thread that first uses
	 * MyToast.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable r = new Runnable() {
		public void run() {
			mToast.cancel();
		}
	};

	public static MyToast getInstance() {
		if (toastCommom == null) {
			toastCommom = new MyToast();
		}
		return toastCommom;
	}

	public void showToast(Context mContext, String text) {
		if (mContext == null || text == null||text.trim().compareTo("")==0) {
			return;
		}

		// Removing the pending cancel before re-posting restarts the 1500 ms window: calls at 0 ms
		// and 1000 ms keep the toast until about 2500 ms.
		mHandler.removeCallbacks(r);
		if (mToast != null) {
			mToast.setText(text);
		} else {
			mToast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT);
		}
		mHandler.postDelayed(r, 1500);
		mToast.show();
	}
	
	public void cancleToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
	
}
