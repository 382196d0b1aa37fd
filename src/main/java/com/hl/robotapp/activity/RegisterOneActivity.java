/*
 * First step of sign-up: the user types a phone number and ticks the agreement box, and submit
 * asks the server through Request to send a verification code. On reply code 16908288 the number
 * is handed to RegisterActivity and this screen closes. On 16908304 with msg.obj equal to
 * "30300001", a dialog appears whose confirm button closes the screen, and unlisted codes show a
 * server-error toast. The ischeck flag holds back another request while one is waiting, and the
 * treaty link opens the agreement page in WebViewActivity.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MsgDialog;

public class RegisterOneActivity extends BaseActivity {

	private EditText accountNo;
	private TextView treaty;
	private Button submit;
	private Button confirm;
	private ImageView reback_btn;
	private CheckBox isagree;
	private String username;
	private MsgDialog dialog = null;
	private View Dialogview = null;
	/**
	 * Cleared when a code request goes out and set again at the start of every handler message, so
	 * repeated submit taps send one request per reply.
	 */
	private boolean ischeck = true;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		// 允许在主线程中访问网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.registerone);
		ActivityManager.getInstance().addActivity(this);
		accountNo = (EditText) this.findViewById(R.id.accountNo);
		submit = (Button) this.findViewById(R.id.submit);
		reback_btn = (ImageView) this.findViewById(R.id.reback_btn);
		treaty = (TextView) this.findViewById(R.id.treaty);
		isagree = (CheckBox) this.findViewById(R.id.isagree);
		// Starts unticked, so checkEdit rejects submit until the user ticks the box.
		isagree.setChecked(false);
		ischeck = true;
		// 请求验证码，成功后跳转到注册页面
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkEdit() && ischeck) {
					// checkEdit has already set username from this same field; this reads it
					// again.
					username = accountNo.getText().toString();
					Request request = new Request(RegisterOneActivity.this,
							handler);
					request.getAuthorCode(username, "");
					Log.e("注册", "请求验证码");
					ischeck = false;
				}
			}
		});

		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterOneActivity.this.finish();
				RegisterOneActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// 跳转到用户协议及隐私政策页面
		treaty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterOneActivity.this,
						WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pagename", "用户协议及隐私政策");
				// Passed as the "url" extra, with the page title under "pagename".
				bundle.putString("url", "userservetreaty.htm");
				intent.putExtras(bundle);
				startActivity(intent);
				RegisterOneActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Reset before the switch and for every code, including errors, so the user can
				// submit again after any reply.
				ischeck = true;
				switch (msg.what) {
				case 16851456:
					break;
				case 16908288: // 获取验证码成功
					showToast("验证信息已发送！");
					Intent intent = new Intent(RegisterOneActivity.this,
							RegisterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", username);
					intent.putExtras(bundle);
					startActivity(intent);
					RegisterOneActivity.this.finish();
					RegisterOneActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
					break;
				case 16908304: // 获取验证码注册过
					// If obj is not a String, the cast throws ClassCastException, which the catch
					// below swallows and leaves the screen as it is.
					String errorcode = (String) msg.obj;
					if ("30300001".equals(errorcode)) {
						// Any other error string under this code shows nothing.
						showDialog(true, "");
					}
					break;
				default:
					showToast("服务器异常");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	private boolean checkEdit() {
		username = accountNo.getText().toString();
		if (username == null || username.trim().equals("")) {
			showToast("请输入手机号");
		} else if (!Utils.isMobile(username)) {
			showToast("请输入正确的手机号");
		} else if (!isagree.isChecked()) {
			showToast("请阅读并同意用户协议及隐私政策");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The inflated view and the MsgDialog are built once and reused, while sizes and the click
	 * listener are set again on each show. Sizes divide before multiplying: on a 1080×1920 screen
	 * the note and button are 810 wide, and the note is at least 160 high.
	 */
	private void showDialog(boolean isShow, String msg) {
		try {
			if (isShow) { // 显示
				if (Dialogview == null) {
					Dialogview = LayoutInflater.from(this).inflate(
							R.layout.register_dialog, null);
				}
				TextView Textnote = (TextView) Dialogview
						.findViewById(R.id.note);
				confirm = (Button) Dialogview.findViewById(R.id.confirm);
				Textnote.setMinimumHeight(ScreenUtils.getScreenHeight(this) / 12);
				Textnote.setWidth(ScreenUtils.getScreenWidth(this) / 4 * 3);
				confirm.setWidth(ScreenUtils.getScreenWidth(this) / 4 * 3);
				confirm.setHeight(ScreenUtils.getScreenHeight(this) / 12);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses the dialog before finishing so it is not left attached to the
						// finishing activity.
						dialog.dismiss();
						RegisterOneActivity.this.finish();
						RegisterOneActivity.this.overridePendingTransition(
								R.anim.in_from_left, R.anim.out_to_right);
					}
				});

				if (dialog == null) {
					dialog = new MsgDialog(RegisterOneActivity.this,
							Dialogview);
				}
				dialog.show();
				setMsgDialogSize(dialog, 3, 2, 2);
			} else {
				if (dialog != null)
					dialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		RegisterOneActivity.this.finish();
		RegisterOneActivity.this.overridePendingTransition(
				R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Acts only while the dialog is showing, and then also clears the cached view so a later
	 * showDialog would build both again.
	 */
	private void closewindow() {
		try {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				Dialogview = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			closewindow();
			handler.removeCallbacksAndMessages(null);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
