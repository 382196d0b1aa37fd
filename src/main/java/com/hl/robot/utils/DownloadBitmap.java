/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null when connecting,
 * reading or decoding fails; the connection is disconnected in the finally block on every path.
 */
package com.hl.robot.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 *	下载图片
 */
public class DownloadBitmap {
	public DownloadBitmap() {
		super();
	}
	
	public Bitmap downloadBitmap(String url) {
	    HttpURLConnection urlconnection = null;
	    Bitmap bitmap=null;

	    try {
	    	URL bitmapurl=new URL(url);
	    	urlconnection=(HttpURLConnection)bitmapurl.openConnection();
	    	// A 5-second connect timeout and a 10-second read timeout limit how long the calling
	    	// thread blocks.
	    	urlconnection.setConnectTimeout(5*1000);
	    	urlconnection.setReadTimeout(10*1000);
	    	urlconnection.setDoInput(true);
	    	urlconnection.setDoOutput(false);
	    	
	    	InputStream is=urlconnection.getInputStream();
	    	bitmap=BitmapFactory.decodeStream(is);
	    	
	        return bitmap;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally
		{
			if (urlconnection!=null) {
				urlconnection.disconnect();
			}
		}

	    return bitmap;
	}
}
