/*
 * Login screen. It fills in saved credentials, checks that the account is a valid phone number and
 * the password is not empty, and sends the login through Request, which is given handler. handler
 * switches on msg.what. In the User case it stores the user in myApplication.user, runs deleteall
 * when a different account logs in, saves the credentials and the "logsuccess" flag, and routes on
 * with successSkipPage. onCreate deletes the local database files when the stored version differs
 * from the installed one, and skips the form when "logsuccess" is "1".
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hl.robot.data.User;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.Utils;

import java.io.File;

/**
 * 登录页面
 */
@SuppressLint("SdCardPath")
public class LogActivity extends BaseActivity {
	private EditText userNameEditText;
	private EditText userPasswordEditText;

	private String userName;
	private String userPassword;
	private ImageView logoImageview,name,pass;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {						//接收异步发送的信息
			try {
				switch (msg.what) {
					// This case only hides the progress dialog.
					case 16851456: {
						showDialog(false , "", false);				//退网络锁屏耗时dialog
					} break;
					case 572653568: {			//登陆成功
						// Relies on the sender placing a User in obj for this message code.
						User user = (User) msg.obj;
						myApplication.user = user;

						String name = spt.readSharedPreferences("userName");
						// When the account differs from the last saved one, deleteall runs before
						// the new account's values are written. Those writes therefore come after
						// it.
						if( ! userName.equals(name)) {										// 不同时
							spt.deleteall();
						}
						spt.saveSharedPreferences("userName", userName);	//保存账号
						spt.saveSharedPreferences("password", userPassword);	//保存密码
						spt.saveSharedPreferences("logsuccess","1");
						showDialog(false , "", false);				//退网络锁屏耗时dialog
						successSkipPage();							//成功业务逻辑处理
					} break;
					// Any other message code hides the progress dialog and reports a server error.
					default:
						showDialog(false , "", false);				//退网络锁屏耗时dialog
						showToast("服务器异常" );
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every case, including after a caught exception.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);					//设置界面
		initView();
		ActivityManager.getInstance().addActivity(this);

		String versions = spt.readSharedPreferences("versions");
		String ve = Utils.getVersionName(this);
		// The stored name is the one LoadingActivity writes. On a mismatch the database file and
		// its journal are both removed, then SQLiteUtils.getInstance() is called.
		if( ! versions.equals(ve )) {		//版本不同删除数据库
			File file1 = new File("/sdcard/Android/data/com.hl.robotapp.activity/robotdata.db");
			File file2 = new File("/sdcard/Android/data/com.hl.robotapp.activity/robotdata.db-journal");
			if (file1.exists()) {
				file1.delete();
			}
			if (file2.exists()) {
				file2.delete();
			}
			SQLiteUtils.getInstance();
			Log.e(TAG, "版本不同，重新创建数据库");
		}

		// With the flag set, the form is skipped and routing happens at once, without a network
		// request.
		if (spt.readSharedPreferences("logsuccess").trim().compareTo("1") == 0) {
			successSkipPage();
		}
	}
	/**初始化界面*/
	private void initView() {
		userNameEditText = (EditText) findViewById(R.id.user_name_edit);	//用户名
		userPasswordEditText = (EditText) findViewById(R.id.user_password_edit);	//用户密码
		Button forget_password = (Button) findViewById(R.id.forget_password);	//忘记密码
		logoImageview = (ImageView) findViewById(R.id.logoImageview);
		name = (ImageView) findViewById(R.id.name);
		pass = (ImageView) findViewById(R.id.pass);

		logoImageview.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this,R.drawable.logo));
		name.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this,R.drawable.zhang_hao));
		pass.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this,R.drawable.mi_ma));

		userNameEditText.setText(spt.readSharedPreferences("userName"));
		userPasswordEditText.setText(spt.readSharedPreferences("password"));

		Button loginButton = (Button) findViewById(R.id.loginButton);		//登录
		Button registerButton = (Button) findViewById(R.id.registerButton);	//用户注册

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}
	/**
	 * 验证控件不为空
	 */
	private boolean validate() {
		boolean isValidate = false;
		// Stores the typed values in fields, and the handler later saves exactly these values.
		userName = userNameEditText.getText().toString();
		userPassword = userPasswordEditText.getText().toString();
		if ("".equals(userName.trim())) {
			showToast("请输入账号");
		} else if ( ! Utils.isMobile(userName) ) {
			showToast("请输入正确的手机号");
		} else if("".equals(userPassword.trim())){
			showToast("请输入密码");
		}else {
			isValidate = true;
		}
		return isValidate;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loginButton:	{		//登录按钮点击
				if (validate()) {
					// The progress dialog is shown before the request. The handler cases dismiss
					// it.
					showDialog(true,"    正在登陆，请稍后     ",false);//请稍候正在登录
					Request request = new Request(this, handler);
					request.login(userName,userPassword);
				}
			}
			break;
			case R.id.registerButton:{		//注册按钮点击
				Intent intent = new Intent();
				intent.setClass(LogActivity.this, RegisterOneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}break;
			case R.id.forget_password:{		//忘记密码点击
				Bundle bundle = new Bundle();
				// The typed account name is passed on so the forgot-password screen can start with
				// it.
				bundle.putString("userName",userNameEditText.getText().toString());
				Intent intentforget = new Intent();
				intentforget.putExtras(bundle);
				intentforget.setClass(LogActivity.this, Forget_passwordActivity.class);
				startActivityForResult(intentforget, 0);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}break;
			default:
				break;
		}
	}
	@Override
	public void successSkipPage() {//成功业务逻辑处理
		spt.saveSharedPreferences("isset","1");
		String isset = spt.readSharedPreferences("isset");
		if(isset.trim().compareTo("1")!=0){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {							//4.0以下 进入引导页
				startActivity(new Intent(this, LeadoneActivity.class));
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else{																//4.0以上
				spt.saveSharedPreferences("where","first");
				Intent intent = new Intent(LogActivity.this, LeadtwoActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		} else{																		//已经设置过机器人
			// Finishing removes the login screen from the back stack.
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	@Override
	protected void onDestroy() {
		try{
			ActivityManager.getInstance().removeActivity(this);			//移除窗口
			// Discards queued replies so a late response is not handled after the screen is gone.
			handler.removeCallbacksAndMessages(null);
			System.gc();
		}catch(Exception e){
			e.printStackTrace();;
		}
		super.onDestroy();
	}
}
