/*
 * Wraps one SessionService behind a lazily created shared instance; init must hand it the activity
 * before sending or listening, and both sendBindInfo and recData reset the session before
 * starting.
 */
package com.hl.soundwave;

import android.util.Log;

import com.hl.robotapp.activity.LeadfourActivity;

public class SoundWaveTool
{
	private static SoundWaveTool swt = null;

	/**
	 * Remembers the last payload and order passed to sendBindInfo.
	 */
	private String sendData = "";

	private int orders = 0;

	private SessionService ss = new SessionService();

	protected SoundWaveTool()
	{

	}

	public void init(LeadfourActivity mainActivity)
	{
		ss.init(mainActivity);
	}

	public static SoundWaveTool getInstance()
	{
		if (swt == null)
			swt = new SoundWaveTool();
		return swt;
	}

	public void sendBindInfo(String svd, int order)
	{
		Log.e("发送", "！！！！！！！！！！！！！！");
		ss.sessionReset();
		sendData = svd;
		orders = order;
		ss.startSession(sendData, orders);
	}

	public void recData()
	{
		ss.stopListening();
		ss.sessionReset();
		ss.listen();
	}

	public void stopRec()
	{
		ss.stopListening();
	}

}
