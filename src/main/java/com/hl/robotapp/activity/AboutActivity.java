/*
 * Shows the app version and lets the user check for a newer version, download and install it, open
 * the user agreement page, or open the official site in a browser. Every request goes through a
 * Request built with the shared handler, whose message codes drive the update prompt, the download
 * progress dialog, the package installer and the browser intent. A version check starts
 * automatically on creation and again on each tap of the update row. The isfirst flag keeps an
 * up-to-date reply to the automatic check silent, while later checks show a notice. Both dialogs
 * are built on first use, reused, and dismissed in onDestroy after pending messages are dropped.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.ApkInstall;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MyCannotDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    // 定义控件
    private ImageView newversion = null;
    private TextView versions = null;
    private ProgressBar updataprogress = null;
    /**
     * True until the first version reply is handled; init resets it, so the check that onCreate
     * starts never shows the up-to-date notice.
     */
    private boolean isfirst = true;

    /**
     * Created on the activity's thread, so handleMessage runs there and may touch views; an
     * exception in any case is caught and logged rather than crashing the screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 268435473: // 检查更新版本
                        String downloadUrl = "", updatecode = "";
                        // The newer-version reply carries a JSONObject whose url and description
                        // fields fill the prompt; optString does not throw when a field is
                        // missing.
                        JSONObject obj = (JSONObject) msg.obj;
                        downloadUrl = obj.optString("url");
                        updatecode = obj.optString("description");
                        newversion.setVisibility(View.VISIBLE);
                        // The prompt's OK button starts the download of downloadUrl and switches
                        // to the progress dialog.
                        shownoteDialog(true, downloadUrl, updatecode);
                        // Finding an update also ends the silent first check, so a later
                        // up-to-date reply will be shown.
                        isfirst = false;
                        break;
                    case 287440896: // 下载文件成功
                        showsProgressDialog(false);
                        // msg.obj holds the saved file's path; its string form is handed to
                        // ApkInstall to open the downloaded package.
                        String filepath = msg.obj.toString();
                        File file = new File(filepath);
                        ApkInstall.openFile(file, AboutActivity.this);
                        break;
                    case 287441440: // 下载文件失败
                        showsProgressDialog(false);
                        showToast("下载失败，请检查您的网络连接是否正常");
                        break;
                    case 555815184: // 显示进度
                        // updataprogress is assigned in showsProgressDialog, so this expects the
                        // progress dialog to have been shown; the value is applied against the
                        // bar's max of 100.
                        int count = (Integer) msg.obj;
                        updataprogress.setProgress(count);
                        break;
                    case 16851456:
                        showsProgressDialog(false);
                        break;
                    case 286330897:
                        break;
                    case 286396688: // 官方网站地址获取成功
                        // Only the first element of the returned parameter array is read, and its
                        // param_value is used as the site address.
                        JSONArray array = (JSONArray) msg.obj;
                        JSONObject o = array.optJSONObject(0);
                        String url = o.optString("param_value");
                        // Starting an ACTION_VIEW intent throws when no app can handle the
                        // address, so that failure becomes a toast.
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            showToast("无法打开链接，请确认已安装浏览器");
                        }
                        break;
                    case 268505105: // 已是最新版本
                        // The first reply after init stays silent; only checks after it report
                        // that the app is current.
                        if (!isfirst) {
                            showFailDialog(true, "当前已是最新版本");
                        }
                        isfirst = false;
                        break;
                    // Every code not matched above, including unknown ones, closes the progress
                    // dialog and reports a server error.
                    default: // 服务器异常
                        showsProgressDialog(false);
                        showToast("服务器异常");
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "handler异常");
            }
        }

    };
    // 定义全局变量
    private MyCannotDialog dialog = null;
    /**
     * Update prompt dialog and its inflated view; both are created on the first prompt and reused
     * for later ones.
     */
    private View Dialogview = null;

    /**
     * Download progress dialog and its view, created on the first download and reused afterwards.
     */
    private MyCannotDialog progressplyerdialog = null;
    private View progressplyerDialogview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Turns off BaseActivity's press-back-twice-to-exit handling, so keys go to the framework
        // default, which reaches onBackPressed below.
        setOverRideKeyDown(false);

        // Registration with ActivityManager is paired with removeActivity in onDestroy.
        try {
            // 添加到Activity控制器
            ActivityManager.getInstance().addActivity(this);
            // 初始化控件
            init();
            // 检查最新版本
            Request request = new Request(AboutActivity.this, handler);
            // Starts the automatic check; an up-to-date reply to it stays silent because isfirst
            // was just set to true by init.
            request.getLastVersions();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onCreate异常");
        }

    }

    private void init() {
        try {
            ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
            newversion = (ImageView) findViewById(R.id.newversion);
            ImageView VersonImageView = (ImageView) findViewById(R.id.VersonImageView);
            LinearLayout updata = (LinearLayout) findViewById(R.id.updata);// 版本更新
            LinearLayout treaty = (LinearLayout) findViewById(R.id.treaty);// 协议
            LinearLayout officialWeb = (LinearLayout) findViewById(R.id.officialWeb);
            versions = (TextView) findViewById(R.id.versions);
            // Reset so the version check started right after init counts as the silent first one.
            isfirst = true;
            // 设置版本号
            String v = Utils.getVersionName(AboutActivity.this);
            versions.setText("版本号: " + v);
            // 设置显示图片
            VersonImageView.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(AboutActivity.this,
                    R.drawable.aboutpage));

            // 监听点击事件
            updata.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 检查更新
                    Request request = new Request(AboutActivity.this, handler);
                    // Once the first reply has been handled, an up-to-date reply to this manual
                    // check shows a notice.
                    request.getLastVersions();
                }
            });
            treaty.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("pagename", "用户协议及隐私政策");
                    bundle.putString("url", "userservetreaty.htm");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            officialWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Request request = new Request(AboutActivity.this, handler);
                    try {
                        // Requests the parameter named officalipaddr; the handler's official-site
                        // case expects the reply as a JSONArray.
                        request.getParamList("officalipaddr");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            reback_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 消除当前Activity并返回主界面
                    AboutActivity.this.finish();
                    AboutActivity.this.overridePendingTransition(
                            R.anim.in_from_left, R.anim.out_to_right);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init异常");
        }
    }

    /**
     * The view and dialog are created once, but each call rebinds the notes text and both button
     * listeners, so OK always downloads the URL passed in this call. OK calls download with
     * arguments robot, apk and 1, closes the prompt and shows the progress dialog; cancel only
     * closes the prompt.
     */
    private void shownoteDialog(boolean isShow, final String fileurl,
                                final String updatecode) {
        try {
            if (isShow) {
                if (Dialogview == null) {
                    Dialogview = LayoutInflater.from(AboutActivity.this)
                            .inflate(R.layout.updatanote_dialog, null);
                }
                if (dialog == null) {
                    dialog = new MyCannotDialog(AboutActivity.this, Dialogview);
                }
                Button cancel = (Button) Dialogview.findViewById(R.id.cancel);
                Button ok = (Button) Dialogview.findViewById(R.id.ok);
                TextView updateLog = (TextView) Dialogview.findViewById(R.id.updateLog);
                updateLog.setText(updatecode);
                // 监听层里事件
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 下载文件
                        Request request = new Request(AboutActivity.this,
                                handler);
                        try {
                            request.download(fileurl, "robot", "apk", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // This message is queued, so it is handled only after
                            // showsProgressDialog(true) below has run, and the failure case then
                            // closes that dialog.
                            handler.sendEmptyMessage(287441440);
                        }
                        dialog.dismiss();
                        showsProgressDialog(true);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Sized after show(): with a 1080x1920 display this gives 1080/4*3 = 810 by
                // 1920/12*4 = 640 pixels; animation type 2 skips the custom window animation.
                setMyCannotDialogSize(dialog, 3, 4, 2);
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progressbar Dialog
     *
     * @param isShow
     */
    private void showsProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (progressplyerDialogview == null) {
                    progressplyerDialogview = LayoutInflater.from(
                            AboutActivity.this).inflate(
                            R.layout.progressbar_dialog, null);
                }
                if (progressplyerdialog == null) {
                    progressplyerdialog = new MyCannotDialog(AboutActivity.this,
                            progressplyerDialogview);
                }
                // Assigned on every show so the handler's progress case has a bar to update.
                updataprogress = (ProgressBar) progressplyerDialogview
                        .findViewById(R.id.updataprogress);
                TextView processnote = (TextView) progressplyerDialogview
                        .findViewById(R.id.note);
                // Sets the scale that the handler's progress values are applied against.
                updataprogress.setMax(100);
                processnote.setText("下载中……");

                progressplyerdialog.show();
                // 3/4 of the screen width by 2/12 of its height; passing true then swallows
                // back-key presses, so the dialog stays up during the download.
                setMyCannotDialogSize(progressplyerdialog, 3, 2, 2);
                setMyCannotDialogCannotReturn(progressplyerdialog, true);
            } else {
                if (progressplyerdialog != null) {
                    progressplyerdialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the reverse slide, since onCreate switched off the base double-press exit.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        try {
            // 消除消息队列
            ActivityManager.getInstance().removeActivity(this);
            // Drops queued replies so the handler does not act on this activity's views after it
            // is destroyed.
            handler.removeCallbacksAndMessages(null);
            if (progressplyerdialog != null) {
                if (progressplyerdialog.isShowing()) {
                    progressplyerdialog.dismiss();
                }
                progressplyerdialog = null;
            }
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onDestroy();
    }
}
