/*
 * Process-wide singleton over one private SharedPreferences file that saves, reads and clears
 * string values. Failures are logged instead of thrown, and reads fall back to an empty string.
 */
package com.hl.robot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesTools {
	private SharedPreferences sp=null;
	private static SharedPreferencesTools st=null;
	
	private SharedPreferencesTools(Context context) {
		if (sp==null) {
			// Uses the application context, so the singleton does not keep a reference to an
			// activity.
			sp=context.getApplicationContext().getSharedPreferences("机器人", Context.MODE_PRIVATE);
		}
	}
	
	public static SharedPreferencesTools getInstance(Context context)
	{
		if (st==null) {
			st=new SharedPreferencesTools(context.getApplicationContext());
		}
		return st;
	}
	
	/**
	 * save sharedPreferences value
	 * @param key
	 * @param value
	 */
	public void saveSharedPreferences(String key,String value)
	{
		try {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key,value);
			// commit() writes synchronously, so the caller blocks until the value is saved.
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SharedPreferencesTools", "save失败");
		}
	}

	/**
	 * read sharedPreferences value
	 * @param key
	 * @return
	 */
	public String readSharedPreferences(String key)
	{
		String value="";
		try {
			
			// A missing key yields "" rather than null, so callers such as UploadUtil can trim the
			// result without a null check.
			value=sp.getString(key, "");
		} catch (Exception e) {
			Log.e("SharedPreferencesTools", "read失败");
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * delete all
	 */
	public void deleteall()
	{
		try {
			SharedPreferences.Editor editor = sp.edit();
			// Removes every key in this preferences file, not only those written through
			// saveSharedPreferences.
			editor.clear();
			editor.commit();
			
		} catch (Exception e) {
			Log.e("SharedPreferencesTools", "清空失败");
			e.printStackTrace();
		}
	}
	
}
