/*
 * Static helpers with no state: app version lookup, phone-number check, network type, time
 * formatting, image brightness and media scanning.
 */
package com.hl.robot.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具
 */
public class Utils {

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 request only the basic package info.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Returning null lets the version getters give "" or 0 instead of throwing.
			return null;
		}
	}

	/** 版本名; "" when the package has none. */
	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 版本号 */
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 中国大陆手机号: 11 digits, 1 then 3-9. */
	public static boolean isMobile(String number) {
		// matches must fit the whole string, so a leading "+86" or spaces fail. For example,
		// "13812345678" passes and "12812345678" fails on its second digit.
		return number.matches("1[3-9]\\d{9}");
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** True when the active network is Wi-Fi. */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Unlike isMobileConnected, this checks only the network type, not whether it is
		// connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the active network is mobile data and connected. */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
	}

	/** 毫秒 → "mm:ss" */
	public static String getaudioTime(int ms) {
		// Integer division drops the leftover milliseconds: 125900 ms becomes 125 s and then
		// "02:05". Minutes are not capped at 59, so 3600000 gives "60:00".
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	/** 毫秒 → "yyyy-MM-dd HH:mm:ss" */
	public static String getTimeByLong(long time) {
		// Formats in the device's default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** The digits of str, e.g. "2016-01-02 10:20:30" gives "20160102102030". */
	public static String getNumberFromString(String str) {
		// \D matches any character that is not a digit.
		return str.replaceAll("\\D", "");
	}

	/** Shifts the image's brightness by brightness (0 restores it). */
	public static void changeLight(ImageView imageView, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		// Row-major 4x5 matrix whose last column adds brightness to R, G and B while alpha is
		// unchanged; with 30, a red of 200 becomes 230, and results are clamped at 255.
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/** 通知媒体库扫描文件 */
	public static void refusesdfile(Context context, String path) {
		// With null mime types the scanner infers the type from the file, and with a null callback
		// no one is told when the scan ends.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/** 是否有SD卡 */
	public static boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
