/*
 * Receives broadcasts, but onReceive has an empty body, so every delivered intent is ignored.
 */
package com.hl.robot.Recevicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 自定义的广播接收器
 */

public class Myreceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
