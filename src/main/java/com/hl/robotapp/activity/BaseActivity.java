/*
 * Base screen that the app's activities extend for shared setup and UI helpers. onCreate caches
 * the application object, a SharedPreferencesTools instance and the baseUrl entry of
 * configure.properties in assets, then requests a window without a title bar. It offers a
 * press-back-twice-to-exit key handler that subclasses can switch off, a loading dialog and a
 * one-button notice dialog that are built once and reused, and helpers that size dialogs and
 * layouts as fractions of the display. Other routines clear saved entries and close screens
 * through ActivityManager. onDestroy dismisses the two dialogs it owns before the framework
 * teardown.
 */
package com.hl.robotapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.HLApplication;
import com.hl.robot.utils.MyToast;
import com.hl.robot.utils.ReadAssets;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.MyCannotDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: BaseActivity
 * @Description:基础类
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Simple name of the runtime subclass, so log lines name the concrete screen rather than
     * BaseActivity.
     */
    public final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Back-press counter states used by onKeyDown: 0 idle, 1 after a first press, 2 means exit.
     */
    private final int INITCOUNT = 0;    //初始化
    private final int ONCEAGENCOUNT = 1;//第一次按返回键
    private final int QUITCOUNT = 2;//结束

    /**
     * Read in onCreate from the baseUrl key of configure.properties; getBaseUrl returns it.
     */
    private String baseUrl;
    /*** 标志量  点击返回键次数 */
    public int keyCount = INITCOUNT;
    /*** 按返回键结束程序 标志量*/
    public boolean bl = true;
    /*** 引用共享文件工具类*/
    public SharedPreferencesTools spt = null;

    /**
     * Set in onCreate from getApplicationContext, which must be an HLApplication or the cast
     * throws.
     */
    public HLApplication myApplication = null;
    /*** Loading对话框*/
    private MyCannotDialog dialog = null;
    /**
     * Inflated by the first showDialog call and reused by all later ones.
     */
    private View loadingDialogview = null;
    /**
     * Created by the first centerPopupWindow call; later calls show the same window with the
     * content view given that first time.
     */
    private PopupWindow popupWindow = null;
    /*** 读取配置文件*/
    private AssetManager assetManager = null;
    /*** 帧动画 */
    private AnimationDrawable animationDrawable = null;
    /*** 程序出错提示对话框*/
    private MyCannotDialog Faildialog = null;
    /**
     * Inflated once by showFailDialog; its text, sizes and listener are reapplied on each call.
     */
    private View FailDialogview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == myApplication) {
            myApplication = (HLApplication) getApplicationContext();
        }
        context = this;
        spt = SharedPreferencesTools.getInstance(context);
        assetManager = context.getAssets();
        // The value is read again each time a screen is created.
        baseUrl = ReadAssets.readAssets(context, assetManager,
                "configure.properties", "baseUrl");
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        try {
            // Showing dialogs are dismissed before the activity's window is torn down, so they do
            // not outlive it.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            if (Faildialog != null) {
                if (Faildialog.isShowing()) {
                    Faildialog.dismiss();
                }
                Faildialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 得到剩余存储空间
     */
    public String getRobotSurplusSize() {
        String robotSurplusSize = spt.readSharedPreferences("robotSurplusSize");
        // A blank or empty saved value falls back to a fixed default string.
        if (robotSurplusSize.trim().compareTo("") == 0) {
            robotSurplusSize = "314572800";
        }
        return robotSurplusSize;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * False hands every key event to the superclass; see onKeyDown.
     */
    public void setOverRideKeyDown(boolean bl) {
        this.bl = bl;
    }

    /**
     * Empty default so subclasses can register the activity itself as a click listener and
     * override this.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * @param notify 参数
     * @return void 返回类型
     * @Title: showToast
     * @Description: 显示土吐司
     */
    public void showToast(String notify) {
        if (null != this) {
            MyToast.getInstance().showToast(context.getApplicationContext(),
                    notify);
        }
    }

    /**
     * With bl true, the first back press shows the press-again toast, consumes the event and
     * schedules a reset of keyCount to 0 after 2000 ms; a second press before that finishes the
     * screen. Example: a press at 0 s makes keyCount 1, a press at 1 s makes it 2 and finishes; a
     * press at 3 s instead finds the count reset and counts as a first press again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Timer timer;
        boolean blResult = true;
        if (bl) {
            // 点击返回键
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                timer = null;
                if (null == timer) {
                    timer = new Timer();
                }
                keyCount++;// 按返回键计数，变化
                // Only the first press schedules the reset, so the 2-second window is measured
                // from it.
                if (ONCEAGENCOUNT == keyCount) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 重新初始化 keyCount=0
                            keyCount = INITCOUNT;
                        }
                    }, 2000);
                }
                if (QUITCOUNT == keyCount) {
                    finish();
                    timer.cancel();
                } else {
                    showToast(getResources().getString(R.string.once_agen_exit));
                    return true;
                }
            }
            // Reached for non-back keys and for the exiting press; returning false leaves the
            // event unhandled.
            blResult = false;
        } else {
            // With the override off, back reaches the framework default, which ends in
            // onBackPressed.
            blResult = super.onKeyDown(keyCode, keyEvent);
        }
        return blResult;
    }

    /**
     * 主页面弹出框
     *
     * @param view
     * @param width
     * @param high
     */
    public void basePopuWindow(View view, int width, int high) {

    }

    /**
     * @param parentView
     * @param contentView
     * @return void 返回类型
     * @Title: centerPopupWindow
     * @Description: 中间显示
     */
    public void centerPopupWindow(View parentView, View contentView) {
        // Built once with the full display width and height and a black background.
        if (null == popupWindow) {
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay()
                    .getHeight();
            Log.i(TAG, "Screen Display is Width & Height---->"
                    + "screenWidth:" + screenWidth + " ---->"
                    + "screenHeight:" + screenHeight);
            popupWindow = new PopupWindow(contentView, screenWidth,
                    screenHeight);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(android.R.color.black));
            popupWindow.setBackgroundDrawable(cd);
        }
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗体显示的位置,显示在屏幕中间
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * @param isShow
     * @param msg
     * @param isretrun
     * @Description: 显示Loading对话框
     */
    public void showDialog(boolean isShow, final String msg, final boolean isretrun) {
        // On show, the tip text is sized to 3/4 of the screen width and 1/12 of its height (810 by
        // 160 pixels on 1080x1920), the spinner's frame animation starts, and a single dialog is
        // created and reused. On hide, the dialog is dismissed and a running animation is stopped.
        try {
            if (isShow) {
                if (loadingDialogview == null) {
                    loadingDialogview = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
                }
                TextView tipView = (TextView) loadingDialogview
                        .findViewById(R.id.tip);
                ImageView progressBar1 = (ImageView) loadingDialogview
                        .findViewById(R.id.progressBar1);
                // 该对话框采用自适应屏幕
                tipView.setWidth(ScreenUtils.getScreenWidth(this) / 4 * 3);
                tipView.setHeight((ScreenUtils.getScreenHeight(this) / 12));
                tipView.setText(msg);
                // The spinner image's drawable must be an AnimationDrawable; anything else throws,
                // and the catch below logs it.
                animationDrawable = (AnimationDrawable) progressBar1
                        .getDrawable();

                animationDrawable.start();

                if (dialog == null) {
                    dialog = new MyCannotDialog(this, loadingDialogview);
                }
                dialog.show();
                // The listener is replaced on each show, so back is swallowed exactly when this
                // call's isretrun is false.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && !isretrun) {

                            return true;
                        } else {
                            return false; // 默认返回 false
                        }
                    }
                });
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only a running animation is stopped and cleared; a stopped one keeps its
                // reference until the next show replaces it.
                if (animationDrawable != null) {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        animationDrawable = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog异常");
            e.printStackTrace();
        }
    }

    /**
     * @param isShow
     * @param note
     * @return void 返回类型
     * @Title: showFailDialog
     * @Description: 提示对话框
     */
    public void showFailDialog(boolean isShow, String note) {
        // Shows a one-button notice with the given text. The note gets at least 1/12 of the screen
        // height, and note and button each get 3/4 of its width. The button dismisses the dialog,
        // and outside touches do not close it.
        try {
            if (isShow) {
                if (FailDialogview == null) {
                    FailDialogview = LayoutInflater.from(this).inflate(R.layout.register_dialog, null);
                }
                TextView Textnote = (TextView) FailDialogview.findViewById(R.id.note);
                Button confirm = (Button) FailDialogview.findViewById(R.id.confirm);
                Textnote.setMinimumHeight(ScreenUtils.getScreenHeight(this) / 12);
                Textnote.setWidth(ScreenUtils.getScreenWidth(this) / 4 * 3);
                confirm.setWidth(ScreenUtils.getScreenWidth(this) / 4 * 3);
                confirm.setHeight((ScreenUtils.getScreenHeight(this) / 12));
                Textnote.setText(note);
                confirm.setText("确定");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != Faildialog) {
                            Faildialog.dismiss();
                        }
                    }
                });
                if (null == Faildialog) {
                    Faildialog = new MyCannotDialog(this, FailDialogview);
                    // The back-key listener is set only when the dialog is first created; flag
                    // false leaves back to the dialog's default handling, so back can close it.
                    setMyCannotDialogCannotReturn(Faildialog, false);
                }
                Faildialog.show();
            } else {
                if (null != Faildialog) {
                    Faildialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录成功
     */
    public void successSkipPage() {
        // Shows the login_successfully string, opens LeadoneActivity, finishes this screen and
        // hides the loading dialog.
        showToast(getResources().getString(R.string.login_successfully));
        Intent intent = new Intent(this, LeadoneActivity.class);
        startActivity(intent);
        finish();
        this.showDialog(false, null, false);
    }

    /**
     * 异地登录跳转登录页
     */
    public void errorLog() {
        // Acts only when the application's isexitToLog flag is set: calls spt.deleteall, closes
        // screens through ActivityManager and opens LogActivity. The flag is then cleared in every
        // case, so repeated calls do nothing until it is set again.
        HLApplication myApplication = (HLApplication) context.getApplicationContext();
        if (myApplication.isIsexitToLog()) {
            spt.deleteall();
            // 消除所有activity
            ActivityManager.getInstance().exit();
            ActivityManager.getInstance().exitHomeActivity();
            Intent intent = new Intent(this, LogActivity.class);
            startActivity(intent);
        }
        myApplication.setIsexitToLog(false);
    }

    /**
     * 绑定不成功
     */
    public void BondingError() {
        // Blanks the devicesn, robotip, robotname and role_name entries before
        // ActivityManager.exit is called.
        spt.saveSharedPreferences("devicesn", "");
        spt.saveSharedPreferences("robotip", "");
        spt.saveSharedPreferences("robotname", "");
        spt.saveSharedPreferences("role_name", "");
        // 消除所有Activity 返回登录页
        ActivityManager.getInstance().exit();
    }

    /**
     * 设置定义dialog的大小
     */
    public void setMsgDialogSize(MsgDialog dialog, int wight, int height, int animationtype) {
        //设置弹出框小时的动画效果
        if (animationtype == 1) {
            // Only animationtype 1 applies the custom window animation; any other value keeps the
            // style's default.
            dialog.getWindow().setWindowAnimations(R.style.dialogAnimationstyle);
        }
        // Get the Window size attributes. 
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The division happens before the multiplication: on a 1080x1920 display, wight 3 and
        // height 2 give 270*3 = 810 by 160*2 = 320 pixels.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Set the width of the dialog proportional to wight/4 of the screen width 
        lp.width = display.getWidth() / 4 * wight;
        // Set the height of the dialog proportional to many of the screen height 
        lp.height = display.getHeight() / 12 * height;
        // Apply the newly created LayoutParams to the aler dialog window 
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 设置定义dialog的大小
     */
    public void setMyCannotDialogSize(MyCannotDialog dialog, int wight, int height, int animationtype) {
        //设置弹出框小时的动画效果
        if (animationtype == 1) {
            dialog.getWindow().setWindowAnimations(R.style.dialogAnimationstyle);
        }
        // Get the Window size attributes. 
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Same rule as setMsgDialogSize; a 1001-pixel width with wight 3 gives 1001/4 = 250, then
        // 750, because the remainder is dropped first.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Set the width of the dialog proportional to wight/4 of the screen width 
        lp.width = display.getWidth() / 4 * wight;
        // Set the height of the dialog proportional to many of the screen height 
        lp.height = display.getHeight() / 12 * height;
        // Apply the newly created LayoutParams to the aler dialog window 
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 自定义dialog 满屏控制不让返回
     */
    public void setMyCannotDialogCannotReturn(MyCannotDialog dialog, final Boolean flag) {
        // For back keys, true swallows the press so the dialog stays, and false leaves it to the
        // dialog's default handling; other keys are never consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return flag;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    /**
     * 自定义dialog 满屏控制不让返回
     */
    public void setMsgDialogCannotReturn(MsgDialog dialog, final Boolean flag) {
        // Same back-key rule as setMyCannotDialogCannotReturn, applied to a MsgDialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return flag;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    /**
     * 设置linelayout高度
     */
    public void setLinelayoutHeight(LinearLayout layout, int height) {
        // Get the Window size attributes. 
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The layout must already have layout params or this throws; height is in 24ths of the
        // display height, for example 1920/24*3 = 240 pixels.
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Set the height of the layout proportional to many of the screen height 
        lp.height = display.getHeight() / 24 * height;
        layout.setLayoutParams(lp);
    }

    /**
     * 得到屏幕的宽度
     */
    public int getweight() {
        // Get the Window size attributes. 
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 得到屏幕高度
     */
    public int getheight() {
        // Get the Window size attributes. 
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 设置显示宽高
     */
    public void setParams(ViewGroup.LayoutParams lay) {
        // Width becomes the full display width; height becomes the display height minus the space
        // above the visible window frame, for example 1920 - 72 = 1848 when the frame starts at
        // 72.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }
}
