/*
 * Holds a single Bitmap so it can be passed along and read back.
 */
package com.hl.robot.utils;

import android.graphics.Bitmap;

/**
 * 
 *	设置bitmap
 */
public class LoadedImage {
	Bitmap mBitmap;

	public LoadedImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
