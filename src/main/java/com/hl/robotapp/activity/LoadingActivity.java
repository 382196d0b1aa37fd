/*
 * Splash screen. It writes the current version name to the "versions" preference, which
 * LogActivity compares against, and shows the startup image. It then either warns about mobile
 * data or waits one second and opens HomepageActivity. The warning appears only when the "network"
 * preference is empty and a mobile connection is active. Continue schedules the delayed jump, and
 * Exit closes the app screen. Navigation runs through handler message 1, and onDestroy removes
 * pending messages so a destroyed splash cannot open the home page.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MyCannotDialog;

public class LoadingActivity extends BaseActivity{

    //弹出框：移动网络提示
    private MyCannotDialog notedialog = null;
    private View noteDialogview = null;

    private ImageView qi_dong_Imageview;
    private String network;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        String ve =  Utils.getVersionName(this);
        // Written on every launch, so the stored value always matches the installed version once
        // this screen has run.
        spt.saveSharedPreferences("versions",ve);
        ActivityManager.getInstance().addActivity(this);
        qi_dong_Imageview = (ImageView) findViewById(R.id.qi_dong_Imageview);
        qi_dong_Imageview.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this,R.drawable.qi_dong_ye));
        network = spt.readSharedPreferences("network");
        Boolean isnet = Utils.isMobileConnected(this);
        // With network "" and mobile data on, the dialog appears. With any non-empty network
        // value, or no mobile connection, the app goes straight to the delayed home jump.
        if(network.trim().compareTo("")==0&&isnet == true){
            showNoteDialog(true);
        }else{
            intenthome();
        }
    }
    private void intenthome(){
        // 延迟1秒后进入首页
        handler.sendEmptyMessageDelayed(1,1000L);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so handleMessage can start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:{
                        Intent intent = new Intent();
                        intent.setClass(LoadingActivity.this, HomepageActivity.class);
                        LoadingActivity.this.startActivity(intent);
                        // Finishing the splash means back from the home page does not return here.
                        LoadingActivity.this.finish();
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }break;
                    default:
                        // Any other message code schedules the home jump again.
                        intenthome();
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 使用移动网络时是否继续的提示对话框
     * @param isShow :true 显示，false：取消
     */
    private void showNoteDialog(boolean isShow) {
        try {
            if (isShow) {
                if (noteDialogview == null) {
                    noteDialogview = (LayoutInflater.from(this))
                            .inflate(R.layout.delete_dialog, null);
                }
                TextView note = (TextView) noteDialogview.findViewById(R.id.note);
                Button cancel = (Button) noteDialogview.findViewById(R.id.cancel);
                Button sure = (Button) noteDialogview.findViewById(R.id.sure);

                note.setText("当前使用移动网络，是否继续?");
                // Reuses the generic confirm layout and relabels its buttons as Exit and Continue.
                cancel.setText("退出");
                sure.setText("继续");
                cancel.setOnClickListener(new OnClickListener() {//点击退出按钮
                    public void onClick(View v) {
                        notedialog.dismiss();
                        finish();
                    }
                });

                sure.setOnClickListener(new OnClickListener() {//点击继续按钮
                    public void onClick(View v) {
                        // The delayed jump is queued before the dialog is dismissed. Exit only
                        // closes this screen and queues nothing.
                        intenthome();
                        notedialog.dismiss();
                    }
                });

                if (notedialog == null) {
                    notedialog = new MyCannotDialog(this, noteDialogview);
                }
                notedialog.show();
                setMyCannotDialogCannotReturn(notedialog, true);
                setMyCannotDialogSize( notedialog, 3,  3, 2);
            } else {
                if (notedialog != null) {
                    notedialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();;
        }
    }
    private void closewindow(){
        try {
            if (notedialog != null && notedialog.isShowing()) {
                notedialog.dismiss();
                // Nulling both the dialog and its view lets them be collected once the activity is
                // gone.
                notedialog = null;
                noteDialogview = null;
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }
    @Override
    protected void onDestroy() {
        try{
            ActivityManager.getInstance().removeActivity(this);
            // Drops a pending home jump, so closing the app within the one-second delay does not
            // start HomepageActivity.
            handler.removeCallbacksAndMessages(null);
            closewindow();
            System.gc();
        }catch(Exception e){
            e.printStackTrace();;
        }
        super.onDestroy();
    }
}
