/*
 * Lets the user change a password: the save button runs checkEdit, which copies the three fields
 * into the string fields, and only then gives the old and new password to a Request that reports
 * back through handler. On message code 1179648 the handler shows a toast and closes the screen
 * with a left-to-right slide. It does nothing for 1188352 and 16851456 and shows a server-error
 * toast for any other code. The back key and the back arrow close the screen with the same slide,
 * and onDestroy unregisters from ActivityManager and drops pending handler messages.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;

public class ReSetPasswordActivity extends BaseActivity {

	private EditText oldpasswordEditText, passwordEditText, repasswordEditText;
	private ImageView reback_btn;
	private Button save;
	private String oldpassword, password, repassword;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		// 允许在主线程中访问网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.resetpassword);
		ActivityManager.getInstance().addActivity(this);
		oldpasswordEditText = (EditText) this.findViewById(R.id.old_passwd);
		passwordEditText = (EditText) this.findViewById(R.id.password);
		repasswordEditText = (EditText) this.findViewById(R.id.repassword);
		reback_btn = (ImageView) this.findViewById(R.id.reback_btn);
		save = (Button) this.findViewById(R.id.save);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkEdit must run first because it fills oldpassword and password, which are
				// otherwise null or left over from an earlier tap.
				if (checkEdit()) {
					Request request = new Request(ReSetPasswordActivity.this,
							handler);
					// Only the new password is sent; repassword is used only by checkEdit to
					// confirm it.
					request.updatePassword(oldpassword, password);
				}
			}
		});
		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReSetPasswordActivity.this.finish();
				ReSetPasswordActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1179648:
				showToast("修改成功");
				ReSetPasswordActivity.this.finish();
				ReSetPasswordActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				break;
			case 1188352:
			case 16851456:
				break;
			default:
				showToast("服务器异常");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the checks in order, stops at the first one that fails with its own toast, and returns
	 * true only when all pass. Emptiness is tested on trimmed text but length on the raw text, so
	 * "  abcd" with two leading spaces counts as 6 characters and passes, while "abc" fails the
	 * 6-16 range.
	 */
	private boolean checkEdit() {
		oldpassword = oldpasswordEditText.getText().toString();
		password = passwordEditText.getText().toString();
		repassword = repasswordEditText.getText().toString();

		if (oldpassword == null || oldpassword.trim().compareTo("") == 0) {
			showToast("请输入当前密码");
		} else if (password == null || password.trim().compareTo("") == 0) {
			showToast("请输入密码");
		} else if (repassword == null || repassword.trim().compareTo("") == 0) {
			showToast("请再次输入密码");
		} else if (password.length() < 6 || password.length() > 16
				|| repassword.length() < 6 || repassword.length() > 16) {
			showToast("密码格式错误：请输入6-16位的密码");
		} else if (!password.equals(repassword)) {
			showToast("两次输入的密码不一致");
		} else {
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		ReSetPasswordActivity.this.finish();
		ReSetPasswordActivity.this.overridePendingTransition(
				R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Removes queued messages so a late reply cannot call finish or showToast on a
			// destroyed activity.
			handler.removeCallbacksAndMessages(null);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
