/*
 * Shows a PopupWindow in one of two ways: full-screen and centered with a black background, or as
 * a drop-down below a view, sized to a sixth of the screen width and a fifth of its height, with a
 * transparent background. Both methods share the single popupWindow field. Whichever method is
 * called first builds it, and later calls to either method reuse it with its first size,
 * background and content view. Both methods make the window dismissible by touches outside it.
 */
package com.hl.robot.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class ViewTools {
	public String TAG = this.getClass().getSimpleName();
	public PopupWindow popupWindow = null;

	/**
	 * Center PopupWindow
	 * 
	 * @param activity
	 * @param parentView
	 * @param contentView
	 */
	public void centerPopupWindow(Activity activity, View parentView,
			View contentView) {

		// The window is built only on the first call, so contentView passed on later calls is
		// ignored.
		if (popupWindow == null) {
			// 设置弹出框的长款
			int screenWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
			int screenHeight = activity.getWindowManager().getDefaultDisplay()
					.getHeight();
			
			Log.i(TAG, "Screen Display is Width & Height---->screenWidth:"
					+ screenWidth + " ---->screenHeight:" + screenHeight);

			popupWindow = new PopupWindow(contentView, screenWidth,
					screenHeight);
			// 空白处用黑色填充
			ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(android.R.color.black));
			popupWindow.setBackgroundDrawable(cd);
		}

		// 设置外部可触摸,可关闭框
		popupWindow.setOutsideTouchable(true);
		// 弹出框在布局文件中位置
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Drop-down PopupWindow
	 * 
	 * @param activity
	 * @param parentView
	 * @param contentView
	 */
	public void dropDownPopupWindow(Activity activity, View parentView,
			View contentView) {
		if (popupWindow == null) {

			// 设置弹出框的长款
			int screenWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
			int screenHeight = activity.getWindowManager().getDefaultDisplay()
					.getHeight();

			Log.i(TAG, "Screen Display is Width & Height---->screenWidth:"
					+ screenWidth + " ---->screenHeight:" + screenHeight);

			// On a 1080 by 1920 screen this gives a 180 by 384 pixel window.
			popupWindow = new PopupWindow(contentView, screenWidth / 6,
					screenHeight / 5);
			// 空白处透明
			ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(android.R.color.transparent));
			popupWindow.setBackgroundDrawable(cd);
		}

		// 设置外部可触摸,可关闭框
		popupWindow.setOutsideTouchable(true);
		// 显示在从属于弹窗的父类view下
		popupWindow.showAsDropDown(parentView);
	}
}
