/*
 * Phone call-state listener whose callback does nothing; construction only creates an
 * AudiolistActivity instance as a field.
 */
package com.hl.robot.utils;

import android.telephony.PhoneStateListener;

import com.hl.robotapp.activity.AudiolistActivity;

/**
 * 监听通话状态
 *	
 */
public class MyPhoneStateListener extends PhoneStateListener {
	
	AudiolistActivity musicPlay = new AudiolistActivity();

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
	}
}
