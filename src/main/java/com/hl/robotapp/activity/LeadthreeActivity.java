/*
 * Third step of the robot Wi-Fi setup. It fills the network name from the phone's current Wi-Fi
 * connection, restores a saved password when the saved name matches, and on Next passes the name
 * and password to LeadfourActivity. When the "changewifi" preference is "yes", the screen runs in
 * change-Wi-Fi mode: the title changes, the back arrow is hidden, system back asks for
 * confirmation, and leaving clears the flag. Otherwise back returns to LeadtwoActivity. The exit
 * dialog and its view are built once, reused, and released in onDestroy.
 */
package com.hl.robotapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.views.MsgDialog;

public class LeadthreeActivity extends BaseActivity{
    private Button next;
    private TextView name;
    private ImageView reback_btn,close;
    /**
     * Read once in onCreate. Every handler compares it trimmed against "yes" to choose between
     * change-Wi-Fi mode and normal setup.
     */
    private String changewifi ;
    private EditText EditTextwifiname,EditTextwifipassword;
    private CheckBox save_wifi_name;

    //弹出框：是否退出
    private MsgDialog dialog = null;// 提示框
    private View Dialogview = null; // 提示布局

    /**
     * Current SSID with its quotes removed, or empty when no network is known. It decides whether
     * the saved password belongs to this network.
     */
    private String getwifina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOverRideKeyDown(false);
        setContentView(R.layout.activity_leadthree);
        ActivityManager.getInstance().addActivity(this);
        next = (Button) findViewById(R.id.next);
        name = (TextView) findViewById(R.id.name);
        reback_btn = (ImageView) findViewById(R.id.reback_btn);
        close = (ImageView) findViewById(R.id.close);
        EditTextwifiname = (EditText) findViewById(R.id.EditTextwifiname);
        EditTextwifipassword = (EditText) findViewById(R.id.EditTextwifipassword);
        save_wifi_name = (CheckBox) findViewById(R.id.save_wifi_name);

        //得到wifi名称
        String wfsid = getConnectWifiSsid();

        // Android reports "<unknown ssid>" when there is no usable connection info, and
        // getConnectWifiSsid returns "" when the lookup throws. Both leave the name field empty.
        if (wfsid.equals("<unknown ssid>") || wfsid.equals("")) {
            wfsid = "";
            getwifina = wfsid;
        } else {
            // 去掉SSID两侧的引号
            if ('\"' == wfsid.charAt(0)) {
                // Drops the first and last characters, so a reported "\"HomeNet\"" becomes
                // HomeNet. It assumes a closing quote matches the opening one.
                wfsid = wfsid.substring(1, wfsid.length() - 1);
            }
            getwifina = wfsid;
        }
        EditTextwifiname.setText 	(getwifina);
        String sptwifina = spt.readSharedPreferences("wifiname");
        String sptwifipass = spt.readSharedPreferences("wifipassword");

        changewifi = spt.readSharedPreferences("changewifi");
        // compareTo returning 0 means the strings are equal after trimming, so " yes " also turns
        // on change mode.
        if(changewifi.trim().compareTo("yes")==0){
            name.setText("更换wifi");
            reback_btn.setVisibility(View.INVISIBLE);
        }
        // The password is restored only for the same network. A saved name "HomeNet" with a
        // current SSID of "Office" leaves the password field empty.
        if(sptwifina.equals(getwifina)){
            EditTextwifipassword.setText(sptwifipass);
        }

        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String wifipass= EditTextwifipassword.getText().toString();
                if(validate()){
                    // Name and password are stored as a pair only when the box is ticked.
                    // Unticked, any earlier saved pair is kept unchanged.
                    if(save_wifi_name.isChecked()){
                        spt.saveSharedPreferences("wifiname",EditTextwifiname.getText().toString());
                        spt.saveSharedPreferences("wifipassword",wifipass);
                    }
                    // Taken from the edit field rather than getwifina, so a name the user edits or
                    // types by hand is what LeadfourActivity receives.
                    String wfname = EditTextwifiname.getText().toString();
                    Intent intent = new Intent(LeadthreeActivity.this, LeadfourActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wifina", wfname);
                    bundle.putString("wifipass",wifipass);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // Finishing keeps this step off the back stack. The slide animation is set
                    // after finish so it applies to this transition.
                    finish();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        reback_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In change mode the screen just closes, and the flag is cleared so the next visit
                // opens in normal setup mode.
                if(changewifi.trim().compareTo("yes")==0){
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    spt.saveSharedPreferences("changewifi","");
                }else{
                    Intent intent = new Intent(LeadthreeActivity.this, LeadtwoActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });
    }
    /**
     * Returns the raw SSID as the system reports it, quotes included, or "" if getting the service
     * or the connection info throws.
     */
    private String getConnectWifiSsid() {
        String ssid = "";
        try{
            WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        }catch(Exception e){e.printStackTrace();}
        return ssid;
    }
    @Override
    public void onBackPressed() {
        // In change mode system back asks for confirmation instead of going to step two.
        if(changewifi.trim().compareTo("yes")==0){
            showDialog(true);
        }else{
            Intent intent = new Intent(LeadthreeActivity.this, LeadtwoActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
    /**
     * 验证清单
     * @return
     */
    private boolean validate() {
        // Checks the name, then the password, and shows a toast only for the first empty one.
        // Whitespace-only input counts as empty.
        boolean isValidate = false;
        String wifipass= EditTextwifipassword.getText().toString();
        if ("".equals(EditTextwifiname.getText().toString().trim()))
            showToast("请输入wifi名称");
        else if ("".equals(wifipass.trim()))
            showToast("请输入WiFi密码");
        else
            isValidate = true;
        return isValidate;
    }
    /**
     * 是否退出的提示对话框
     * @param isShow :true 显示，false：取消
     */
    private void showDialog(boolean isShow) {
        try {
            if (isShow) {
                // The layout is inflated only once. The listeners are set again on every show and
                // read changewifi when clicked.
                if (Dialogview == null) {
                    Dialogview = (LayoutInflater.from(this))
                            .inflate(R.layout.delete_dialog, null);
                }

                TextView note = (TextView) Dialogview.findViewById(R.id.note);
                Button cancel = (Button) Dialogview.findViewById(R.id.cancel);
                Button sure = (Button) Dialogview.findViewById(R.id.sure);

                if(changewifi.trim().compareTo("yes")==0){
                    note.setText("确定退出更换WIFI？");
                }else{
                    note.setText("确定退出连接配置？");
                }
                cancel.setOnClickListener(new OnClickListener() {//点击取消按钮
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //退出当前页面
                sure.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        // A confirmed exit from change mode clears the flag, the same as the back
                        // arrow does.
                        if(changewifi.trim().compareTo("yes")==0){
                            spt.saveSharedPreferences("changewifi","");
                        }
                    }
                });

                // The dialog wraps the same view each time, so it is created only on the first
                // show.
                if (dialog == null) {
                    dialog = new MsgDialog(this, Dialogview);
                }
                dialog.show();
                setMsgDialogSize( dialog, 3,  3,  2);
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
     * 窗口关闭
     */
    private void closewindow(){
        // Acts only when the dialog is showing. It then nulls both the dialog and its view, so a
        // later show would build them again.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                Dialogview = null;
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }
    @Override
    protected void onDestroy() {
        try{
            // Unregisters from ActivityManager and closes the dialog before the base class tears
            // the window down.
            ActivityManager.getInstance().removeActivity(this);
            closewindow();
            System.gc();
        }catch(Exception e){
            e.printStackTrace();;
        }
        super.onDestroy();
    }

}
