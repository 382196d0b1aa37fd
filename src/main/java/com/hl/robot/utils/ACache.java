package com.hl.robot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * 缓存: one file per key in the folder "ACache" under the app's cache folder. A miss gives null.
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/** Keys are urls or paths (or null), so the file name is a hash of the key. */
	private File file(String key) {
		// String.valueOf turns a null key into "null", so null and the text "null" share one file;
		// the name-based UUID keeps names short and valid.
		return new File(dir, UUID.nameUUIDFromBytes(String.valueOf(key).getBytes(StandardCharsets.UTF_8)).toString());
	}

	public String getAsString(String key) {
		try {
			// A missing file throws here too, so a miss and a read error both give null.
			return new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/** Stores value as a PNG; a null value stores nothing. */
	public void put(String key, Bitmap value) {
		if (value == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file(key))) {
			value.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getAsBitmap(String key) {
		File file = file(key);
		// decodeFile also gives null when the file is not a picture.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
