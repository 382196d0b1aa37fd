/*
 * Countdown timer that ignores ticks and, when the time runs out, sends an empty message with the
 * given what code to the given handler.
 */
package com.hl.robot.utils;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 
 *	创建handler，倒计时结束后主线程处理
 */
public class MyTimeCount extends CountDownTimer
{
	private Handler mhandler=null;
	private int mwhat=0;
	
	public MyTimeCount(long millisInFuture, long countDownInterval,Handler handler,int what)
    {
		super(millisInFuture, countDownInterval);
		mhandler=handler;
		mwhat=what;
	}
	
	@Override
	public void onTick(long millisUntilFinished){
		
	}
	
	@Override
	public void onFinish(){
		// A null handler makes the finish a no-op instead of throwing.
		if (mhandler!=null) {
			mhandler.sendEmptyMessage(mwhat);
		}
	}
}
