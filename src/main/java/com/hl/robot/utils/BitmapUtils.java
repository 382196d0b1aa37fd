package com.hl.robot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: decoding, loading into views, saving.
 */
public class BitmapUtils {
	private static BitmapUtils instance = new BitmapUtils();

	public static BitmapUtils getInstance() {
		return instance;
	}

	/** SD卡根目录, without a trailing "/". */
	public String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** Decodes a drawable in RGB_565 to spare memory. */
	public Bitmap readBitmapResource(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 has no alpha, so transparent parts of the drawable come out opaque.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	/** Shows a head picture from an http url or an absolute file path. */
	public void LoadNetHead(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(toUri(url), imageView);
	}

	/** Shows a picture from an http url or an absolute file path; null options take the loader's defaults. */
	public void LoadNetPicture(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(toUri(url), imageView, options);
	}

	private static String toUri(String url) {
		return url != null && url.startsWith("/") ? "file://" + url : url;
	}

	/** 下载图片 (blocking); null on any error. */
	public Bitmap downloadBitmap(String url) {
		return new DownloadBitmap().downloadBitmap(url);
	}

	/** 读取SD卡上的图片; null when it is missing or not a picture. */
	public Bitmap getBitmapFromSdcard(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public void recyleBitmap(Bitmap bitmap) {
		// Recycling only once; after this the bitmap must not be drawn.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 保存图片: scales bitmap to width x height and writes it as a PNG to path, creating its folders. */
	public static void savePhoto(Bitmap bitmap, int width, int height, String path) throws IOException {
		File file = new File(path);
		// A bare file name has no parent folder, so path must include one.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// width and height must both be positive, or createScaledBitmap throws.
			Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
