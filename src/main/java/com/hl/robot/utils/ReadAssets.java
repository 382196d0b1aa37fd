package com.hl.robot.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.hl.robotapp.activity.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 
 *	读取资源文件
 */
public class ReadAssets {
	// properties文件键值对
	private static Properties mProperties;
	/**
	 * Each file is loaded once per process, keyed by its trimmed name.
	 */
	private static Map<String, Properties> map = new HashMap<String, Properties>();

	// Log标志位
	private static final String TAG = "ReadAssets";

	/**
	 * 读取assets资源文件
	 * 
	 * @param context
	 * @param assetManager
	 * @param resourceFileName
	 * @param resourceKeyName
	 * @return resourceValueString
	 */
	public static String readAssets(Context context,
			AssetManager assetManager, String resourceFileName,
			String resourceKeyName) {
		// Returns null when reading fails or the key is absent.
		String resourceValueString = null;
		try {
			resourceValueString = readProperties(context, assetManager,
					resourceFileName, resourceKeyName);

		} catch (IOException e) {
			Log.i(TAG, context.getResources().getString(R.string.assets_read_error));
		}
		return resourceValueString;
	}

	/**
	 * read resource properties file and return value by keyname
	 * 
	 * @param context
	 * @param assetManager
	 * @param propertiesAllFileName
	 * @param key
	 * @return
	 * @throws IOException
	 */
	private static String readProperties(Context context,
			AssetManager assetManager, String propertiesAllFileName, String key)
			throws IOException {

		if (propertiesAllFileName == null) {
			throw new FileNotFoundException(context.getResources().getString(R.string.file_not_found));
		} else {
			String url = propertiesAllFileName.trim();
			Properties properties = map.get(url);

			if (properties == null) {
				// The stream is closed after a load that succeeds.
				InputStream in = assetManager.open(url);
				// Shared static state, so concurrent callers can overwrite each other's
				// mProperties before getProperty runs.
				mProperties = new Properties();
				mProperties.load(in);
				in.close();
				map.put(url, mProperties);
			} else {
				mProperties = properties;
			}
		}

		return mProperties.getProperty(key);
	}
}
