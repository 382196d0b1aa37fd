/*
 * Countdown timer that ignores ticks and, when it runs out, posts its stored message code to
 * Socketdata's handler; if no handler is set it only logs.
 */
package com.hl.robot.socket;

import android.os.CountDownTimer;
import android.util.Log;

public class SocketTimeCount extends CountDownTimer {
	private int mwhat=0;
	public SocketTimeCount(long millisInFuture, long countDownInterval,int what) {
		super(millisInFuture, countDownInterval);
		mwhat=what;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		if(Socketdata.getInstance().getHandler()!=null){
			Log.e("SocketTimeCount", ""+Socketdata.getInstance().getHandler());
			Socketdata.getInstance().getHandler().sendEmptyMessage(mwhat);
		}else{
			Log.e("SocketTimeCount", "handler为空");
		}
	}
}
