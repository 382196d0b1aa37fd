/*
 * Second step of the setup flow. It shows a guide picture, and Next opens LeadthreeActivity and
 * finishes this one. Both the back arrow and system back go through a confirmation dialog before
 * leaving. The "where" preference, which LogActivity sets to "first", is read at creation and
 * checked when the user confirms. The dialog is inflated lazily, reused across shows, and
 * dismissed on destroy.
 */
package com.hl.robotapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.views.MsgDialog;

public class LeadtwoActivity extends BaseActivity {
    private Button next;
    private ImageView pictures,reback_btn;
    /**
     * Read once in onCreate and used only inside the confirm handler.
     */
    private String where;


    //弹出框：是否退出
    private MsgDialog dialog = null;// 提示框
    private View Dialogview = null; // 提示布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOverRideKeyDown(false);
        setContentView(R.layout.activity_leadtwo);
        ActivityManager.getInstance().addActivity(this);

        where = spt.readSharedPreferences("where");

        reback_btn = (ImageView) findViewById(R.id.reback_btn);
        next = (Button) findViewById(R.id.next);
        pictures = (ImageView) findViewById(R.id.pictures);
        pictures.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this,R.drawable.bonding_two));

        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LeadtwoActivity.this, LeadthreeActivity.class);
                startActivity(intent);
                // Finishing matters because back from step three starts a new LeadtwoActivity.
                // Keeping this one would stack two copies.
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        reback_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });
    }
    /**
     * 是否退出连接配置的提示对话框
     * @param isShow :true 显示，false：取消
     */
    private void showDialog(boolean isShow) {
        try {
            if (isShow) {
                // Inflated on the first show only. Later shows reuse the view and reattach its
                // listeners.
                if (Dialogview == null) {
                    Dialogview = (LayoutInflater.from(this))
                            .inflate(R.layout.delete_dialog, null);
                }

                TextView note = (TextView) Dialogview.findViewById(R.id.note);
                Button cancel = (Button) Dialogview.findViewById(R.id.cancel);
                Button sure = (Button) Dialogview.findViewById(R.id.sure);

                note.setText("确定退出连接配置？");
                cancel.setOnClickListener(new OnClickListener() {//点击取消按钮
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //退出当前页面
                sure.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The dialog is dismissed first, then the activity finishes with a
                        // slide-to-the-right animation.
                        dialog.dismiss();
                        if(where.equals("first")){
                            finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }else{
                            finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }

                    }
                });

                if (dialog == null) {
                    dialog = new MsgDialog(this, Dialogview);
                }
                dialog.show();
                // Sizing is applied after show, with the same arguments as the other setup
                // screens.
                setMsgDialogSize(dialog, 3, 3, 2);
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // System back never leaves directly. It always goes through the same confirmation as the
        // back arrow.
        showDialog(true);
    }
    /**
     * 窗口关闭
     */
    private void closewindow() {
        // Only a dialog that is showing is released. Both references are nulled so nothing holds
        // the view after destroy.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            Dialogview = null;
        }
    }
    @Override
    protected void onDestroy() {
        try{
            ActivityManager.getInstance().removeActivity(this);
            closewindow();
            System.gc();
        }catch(Exception e){
            e.printStackTrace();;
        }
        super.onDestroy();
    }
}
