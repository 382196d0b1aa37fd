/*
 * Broadcast receiver whose onReceive does nothing; each instance only creates an AudiolistActivity
 * as a field.
 */
package com.hl.robot.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hl.robotapp.activity.AudiolistActivity;

public class PhoneListener extends BroadcastReceiver
	{

		AudiolistActivity musicPlay = new AudiolistActivity();

		@Override
		public void onReceive(Context context,Intent intent)
		{
		}
	}
