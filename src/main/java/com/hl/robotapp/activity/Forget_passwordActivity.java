/*
 * Starts a password reset by reusing the registration layout: it hides the treaty text and
 * checkbox and retitles the page. A valid 11-character phone number is sent through
 * getAuthorCodeToForget. The handler either opens RevisecodeActivity with that number or shows a
 * toast. The ischeck flag blocks a second submit until the handler receives a message.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.Utils;

public class Forget_passwordActivity extends BaseActivity {
	private EditText accountNo = null;// 手机号
	private TextView pagename = null;
	private String username = null;// 手机号
	/**
	 * Set false when a request goes out and back to true on every handler message, so a submit is
	 * possible only when no request is pending.
	 */
	private boolean ischeck = true;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Reset before the switch, so any reply, including an error or an unknown code,
				// re-enables the submit button.
				ischeck = true;
				switch (msg.what) {
				// 验证信息已发送
				case 1114112:
					showToast("验证信息已发送");
					// Passes the number captured at submit time, so the next screen works on the
					// same account.
					Intent intent = new Intent(Forget_passwordActivity.this, RevisecodeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", username);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
					// 手机号未注册
				case 1118464:
					// Only error code "30300002" produces a toast; other error codes under this
					// case are silent.
					String errorcode = (String) msg.obj;
					if ("30300002".equals(errorcode)) {
						showToast("手机号尚未注册");
					}
					break;
				case 16851456:

					break;

				default:
					showToast("服务器异常");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		// permitAll turns off every StrictMode thread check for the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.registerone);
		ischeck = true;
		ActivityManager.getInstance().addActivity(this);
		accountNo = (EditText) findViewById(R.id.accountNo);
		pagename = (TextView) findViewById(R.id.pagename);
		Button submit = (Button) findViewById(R.id.submit);
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
		TextView treaty = (TextView) findViewById(R.id.treaty);
		CheckBox isagree = (CheckBox) findViewById(R.id.isagree);
		treaty.setVisibility(View.INVISIBLE);
		isagree.setVisibility(View.INVISIBLE);
		pagename.setText("忘记密码");// 设置页面标题

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkEdit runs before ischeck is tested, so validation toasts still appear while
				// a request is pending.
				if (checkEdit() && ischeck) {
					ischeck = false;
					username = accountNo.getText().toString();
					Request request = new Request(Forget_passwordActivity.this, handler);
					request.getAuthorCodeToForget(username, "");
				}
			}
		});

		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	// 检查输入
	private boolean checkEdit() {
		// Also stores the text in the username field as a side effect.
		username = accountNo.getText().toString();
		if (!Utils.isMobile(username)) {
			showToast("请输入正确的手机号");
		} else {
			// Accepts exactly 11 characters: an 11-character number that passes isMobile returns
			// true, while a 10-character one shows the format error.
			if (username.length() >= 11 && username.length() <= 11) {
				return true;
			} else {
				showToast("手机号格式错误");
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Clears queued messages so the handler cannot start RevisecodeActivity after this
			// screen is gone.
			handler.removeCallbacksAndMessages(null);// 释放内存
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
