/*
 * Wraps a given view in a dialog styled Dialog_Fullscreen that a touch outside its window does not
 * dismiss.
 */
package com.hl.robot.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.hl.robotapp.activity.R;

public class FullDialog extends Dialog {
    public FullDialog(Context context, View view) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }
}
