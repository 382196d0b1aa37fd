/*
 * Screen for resetting a password for the username passed in the launching intent. A 60-second
 * TimeCount locks the resend-code button. checkEdit validates the code field and the two password
 * fields before a reset request is sent. Request reports each outcome to handler as a Message
 * code, and handler either finishes the screen or shows a toast. onDestroy unregisters the
 * activity, drops queued messages and cancels the current timer.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;

public class RevisecodeActivity extends BaseActivity{
	private ImageView reback_btn;							// 返回
	private TextView pagename;								// 页面tital
	private Button register_submit;							// 提交按钮
	private EditText codeEditText, register_passwdEditText, new_register_passwdEditText;
	private Button security_code;							// 获取验证码的按钮
	private String username,register_passwd,new_register_passwd,authCode;
	private TimeCount time;									// 计时器

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.register);
		
		ActivityManager.getInstance().addActivity(this);
		// The launching intent must carry a "username" extra, because both the reset and the
		// resend requests send it.
		username = this.getIntent().getExtras().getString("username");
		
		// The countdown starts at once, so the code button stays unclickable until onFinish
		// re-enables it.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		time.start();
		// 初始化组件
		pagename = (TextView) findViewById(R.id.pagename);						// titile
		codeEditText = (EditText) findViewById(R.id.codeEditText);				// 验证码
		register_passwdEditText = (EditText) findViewById(R.id.register_passwdEditText); // 密码
		new_register_passwdEditText = (EditText) findViewById(R.id.new_register_passwdEditText); // 重复密码
		security_code = (Button) findViewById(R.id.security_code);				// 获取验证码按钮
		reback_btn = (ImageView) findViewById(R.id.reback_btn);					// 返回
		register_submit = (Button) findViewById(R.id.register_submit);			// 提交
		
		pagename.setText("修改密码");												// title

		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断信息是否合法
				if (checkEdit()) {
					showDialog(true, "    请稍后     ", false);
					// 开始访问服务器，提交重置密码请求
					Request request = new Request(RevisecodeActivity.this, handler);
					// checkEdit has just refreshed authCode and new_register_passwd from the
					// fields, so the request sends the current input. The result comes back
					// through handler.
					request.forgetPassword(username, authCode, null, new_register_passwd, "3");
				}
			}
		});
		
		// 重新获取验证码
		security_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Request request = new Request(RevisecodeActivity.this, handler);
				request.getAuthorCodeToForget(username, "");
				// A new TimeCount replaces the field, so onDestroy cancels the most recent
				// countdown.
				time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				time.start();
			}
		});
	}
	

	/**
	 * 检查数据是否合法
	 */
	private boolean checkEdit() {
		// 获取最新的数据
		register_passwd = register_passwdEditText.getText().toString();
		new_register_passwd = new_register_passwdEditText.getText().toString();
		authCode = codeEditText.getText().toString();
		
		// 判断用户输入的验证码是否有效，格式是否合法
		if (authCode == null || authCode.trim().equals("")) {
			showToast("请输入验证码");
			return false;
		}
		
		// 判断用户输入的密码是否合法，格式是否合法
		if (register_passwd == null || register_passwd.trim().equals("")) {
			showToast("请输入密码");
			return false;
		}
		// Length is counted on the raw text, and trim is only used for the emptiness test. For
		// example, "abc12" (5 chars) is rejected and "abc123" (6) passes. Six spaces never reach
		// this check because trim makes them empty.
		if (register_passwd.length() < 6 || register_passwd.length() > 16) {
			showToast("密码格式错误：请输入6-16位的密码");
			return false;
		}
		if (new_register_passwd == null || new_register_passwd.trim().equals("")) {
			showToast("请再次输入密码");
			return false;
		}
		if (new_register_passwd.length() < 6 || new_register_passwd.length() > 16) {
			showToast("密码格式错误：请输入6-16位的密码");
			return false;
		}

		// The comparison is exact and case-sensitive, so "Abc123" and "abc123" do not match.
		if (!new_register_passwd.equals(register_passwd)) {
			showToast("两次输入的密码不一致");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Receives Request results on the thread that created it. Each known msg.what code selects one
	 * outcome, and any other code is shown as a server error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String result = "";

				// 服务器返回的消息码
				switch (msg.what) {
				// On success the progress dialog is closed before finishing, so no dialog outlives
				// the activity.
				case 269615104:
					result = "密码重置成功";
					showDialog(false, "    请稍后     ", false);
					showToast(result);
					finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
					
				// This code only hides the dialog and shows no toast.
				case 16851456:
					showDialog(false, "    请稍后     ", false);
					break;

				// The resend path never opened the dialog, so this case leaves it alone.
				case 1114112:
					showToast("验证信息已重发");
					break;

				default:
					showDialog(false, "    请稍后     ", false);
					result = "服务器异常";
					showToast(result);
					break;
				}

			} catch (Exception e) {
				// Exceptions are printed and swallowed, so super.handleMessage still runs.
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
		
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	
	// 验证码重发倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			security_code.setText("重新发送");
			security_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			security_code.setClickable(false);
			// Integer division truncates the remainder. For example, 59999 ms left shows " 59 秒
			// ".
			security_code.setText(" " + millisUntilFinished / 1000 + " 秒   ");
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Passing null removes every pending message, so a late server reply cannot toast or
			// finish a destroyed screen.
			handler.removeCallbacksAndMessages(null);
			time.cancel();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}
}
