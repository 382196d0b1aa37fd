/*
 * Second step of sign-up: takes the username passed in the launching intent, lets the user enter
 * the verification code and a password twice, and submits them through Request. A 60-second
 * TimeCount starts as soon as the screen opens and again after each resend tap, keeping the resend
 * button unclickable while it counts. Replies reach handler: on 16842752 the credentials go into
 * shared preferences and LoadingActivity opens, on 16908288 a resend toast appears, and 16851456
 * or any other code returns the user to LogActivity, the latter with a server-error toast.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;

public class RegisterActivity extends BaseActivity {

	private EditText codeEditText, register_passwdEditText,
			new_register_passwdEditText;
	private Button register_submit, security_code;
	private ImageView reback_btn;
	private String username;
	private String authCode, register_passwd, new_register_passwd;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		// 允许在主线程中访问网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.register);
		ActivityManager.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// Expects the "username" extra that RegisterOneActivity puts; if the intent carries no
		// extras, getExtras returns null and this line throws.
		username = bundle.getString("username");
		// Locks the resend button right away, since RegisterOneActivity has just requested a code
		// before opening this screen.
		time = new TimeCount(60000, 1000);
		time.start();
		codeEditText = (EditText) this.findViewById(R.id.codeEditText);
		register_passwdEditText = (EditText) this
				.findViewById(R.id.register_passwdEditText);
		new_register_passwdEditText = (EditText) this
				.findViewById(R.id.new_register_passwdEditText);

		security_code = (Button) this.findViewById(R.id.security_code);
		reback_btn = (ImageView) this.findViewById(R.id.reback_btn);
		register_submit = (Button) this.findViewById(R.id.register_submit);

		security_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Request request = new Request(RegisterActivity.this, handler);
				request.getAuthorCode(username, "");
				// Replaces the field with a new 60000 ms countdown ticking every 1000 ms, so the
				// button stays locked until onFinish makes it clickable again.
				time = new TimeCount(60000, 1000);
				time.start();
			}
		});
		register_submit.setOnClickListener(new View.OnClickListener() {
			// Passed unchanged as the last argument of registerAccount.
			String deviceType = "3";
			@Override
			public void onClick(View v) {
				if (checkEdit()) {
					// The wait dialog opened here is closed by every handler path except 16908288,
					// which only shows a toast.
					RegisterActivity.this.showDialog(true, "    请稍后     ", false);
					Request request = new Request(RegisterActivity.this, handler);
					request.registerAccount(authCode, "", register_passwd,
							username,deviceType);
				}
			}
		});
		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
				RegisterActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 16842752: // 注册成功
					RegisterActivity.this.showDialog(false, "    请稍后     ", false);
					RegisterActivity.this.showToast("注册成功");
					// 记住注册成功的用户名、密码
					spt.saveSharedPreferences("userName", username);
					spt.saveSharedPreferences("password", register_passwd);
					spt.saveSharedPreferences("devicesn", "");
					spt.saveSharedPreferences("robotip", "");
					spt.saveSharedPreferences("robotname", "");
					spt.saveSharedPreferences("role_name", "");
					spt.saveSharedPreferences("usernickname", "");
					startActivity(new Intent(RegisterActivity.this,LoadingActivity.class));
					RegisterActivity.this.finish();
					RegisterActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					break;
				case 16851456:
					RegisterActivity.this.showDialog(false, "    请稍后     ", false);
					startActivity(new Intent(RegisterActivity.this,LogActivity.class));
					RegisterActivity.this.finish();
					RegisterActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					break;
				case 16908288: // 发送信息成功
					RegisterActivity.this.showToast("验证信息已重发");
					break;
				default:
					RegisterActivity.this.showDialog(false, "    请稍后     ", false);
					RegisterActivity.this.showToast("服务器异常");
					startActivity(new Intent(RegisterActivity.this,	LogActivity.class));
					RegisterActivity.this.finish();
					RegisterActivity.this.overridePendingTransition(
							R.anim.in_from_left, R.anim.out_to_right);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads all three fields into the string fields used by the submit listener and the handler,
	 * then reports the first rule that fails. Each password's length is checked right after its
	 * own emptiness test, so a 5-character first password is reported before the second field is
	 * looked at.
	 */
	private boolean checkEdit() {

		register_passwd = register_passwdEditText.getText().toString();
		new_register_passwd = new_register_passwdEditText.getText().toString();
		authCode = codeEditText.getText().toString();

		if (authCode == null || authCode.trim().equals("")) {
			showToast("请输入验证码");
		} else if (register_passwd == null || register_passwd.trim().equals("")) {
			showToast("请输入密码");
		} else if (register_passwd.length() < 6 || register_passwd.length() > 16) {
			showToast("密码格式错误：请输入6-16位的密码");
		} else if (new_register_passwd == null
				|| new_register_passwd.trim().equals("")) {
			showToast("请再次输入密码");
		} else if (new_register_passwd.length() < 6
				|| new_register_passwd.length() > 16) {
			showToast("密码格式错误：请输入6-16位的密码");
		} else if (!new_register_passwd.equals(register_passwd)) {
			showToast("两次输入的密码不一致");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * A non-static inner class, so its callbacks reach security_code on the activity directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			security_code.setText("重新发送");
			security_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Runs on each 1000 ms tick and shows whole seconds by integer division: 59400 ms left
			// gives " 59 秒   ". It also disables the button again on every tick.
			security_code.setClickable(false);
			security_code.setText(" " + millisUntilFinished / 1000 + " 秒   ");
		}
	}

	private TimeCount time;

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			handler.removeCallbacksAndMessages(null);
			// time is assigned in onCreate, so it exists here; cancelling stops ticks from
			// updating the button after the screen is gone.
			time.cancel();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
