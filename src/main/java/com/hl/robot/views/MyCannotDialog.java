/*
 * Shows a given view in the same MyDialogStyle dialog as MsgDialog, but a touch outside its window
 * leaves it open.
 */
package com.hl.robot.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.hl.robotapp.activity.R;

public class MyCannotDialog extends Dialog {
    public MyCannotDialog(Context context, View view) {
        super(context, R.style.MyDialogStyle);
        setContentView(view);
        // 点击屏幕不退出
        setCanceledOnTouchOutside(false);
    }
}
