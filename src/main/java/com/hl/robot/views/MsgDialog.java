/*
 * Shows a given view in a dialog with the shared MyDialogStyle style, which a touch outside its
 * window dismisses.
 */
package com.hl.robot.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.hl.robotapp.activity.R;

public class MsgDialog extends Dialog {

    public MsgDialog(Context context, View view) {
        super(context, R.style.MyDialogStyle);
        setContentView(view);
        // 点击屏幕退出
        setCanceledOnTouchOutside(true);
    }
}
