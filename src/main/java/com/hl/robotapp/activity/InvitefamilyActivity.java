/*
 * Collects a family member's title and phone number for a child's device, then asks the server
 * through Request.isRegister whether that number is registered. The launching Intent supplies the
 * initial title, device serial and child name. checkEdit copies the two fields into call and
 * phonenumber just before the request. The handler later forwards those same values, with the
 * returned user details, to Invitefamily_sureActivity. ischeck blocks a second request until a
 * reply arrives, and both back paths return to MyfamilyActivity.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.data.UserDetailInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;

/*
 * 添加家庭成员--输入手机号
 */
public class InvitefamilyActivity extends BaseActivity {

	/**
	 * Input fields read by checkEdit. onDestroy clears them.
	 */
	private EditText user_name_edit = null;
	private EditText phone_edit = null;

	/**
	 * call starts as the "identity" extra and is replaced by the edited title in checkEdit.
	 * phonenumber is only set there.
	 */
	private String call = null;
	private String phonenumber = null;
	private String deviceSN = null;
	private String babyname = null;

	/**
	 * Gate against duplicate requests: cleared when a request is sent, set back to true by the
	 * handler on any reply.
	 */
	private boolean ischeck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitefamily);
		setOverRideKeyDown(false);

		ActivityManager.getInstance().addActivity(this);
		ischeck = true;

		// Assumes the launcher always passes extras, since getExtras is used without a null check.
		Bundle bundle = this.getIntent().getExtras();
		call = bundle.getString("identity");
		deviceSN = bundle.getString("deviceSN");
		babyname = bundle.getString("babyname");

		user_name_edit = (EditText) findViewById(R.id.user_name_edit);
		phone_edit = (EditText) findViewById(R.id.numEdit);

		TextView address = (TextView) this.findViewById(R.id.address);
		Button invite = (Button) this.findViewById(R.id.invite);
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);

		address.setText("ta是" + babyname + "的");
		user_name_edit.setText(call);

		// For these two fixed titles the field is locked, so checkEdit reads back the preset value
		// unchanged. Any other title can be edited.
		if ("妈妈".equals(call) || "爸爸".equals(call)) {
			user_name_edit.setEnabled(false);
			user_name_edit.setFocusable(false);
		} else {
			user_name_edit.setEnabled(true);
		}

		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The short-circuit skips checkEdit while a request is pending, so the fields are
				// not reread mid-request.
				if (ischeck && checkEdit()) {
					ischeck = false;
					Request request = new Request(InvitefamilyActivity.this, handler);
					try {
						request.isRegister(phonenumber);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvitefamilyActivity.this,
						MyfamilyActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	/**
	 * Validates in order and returns at the first failure, so one click shows at most one toast.
	 * The phone must be exactly 11 characters of untrimmed text: "1380013800" (10) is rejected,
	 * and a whitespace-only entry counts as empty.
	 */
	private boolean checkEdit() {
		call = user_name_edit.getText().toString();
		phonenumber = phone_edit.getText().toString();

		if (phonenumber != null && !phonenumber.trim().equals("")) {
			if (phonenumber.length() < 11 || phonenumber.length() > 11) {
				showToast("手机号格式错误");
				return false;
			}
		} else {
			showToast("请输入手机号");
			return false;
		}

		if (call == null || call.trim().equals("")) {
			showToast("请输入身份");
			return false;
		}

		return true;
	}

	/**
	 * Same navigation as the back button: reopens the family list and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(InvitefamilyActivity.this,
				MyfamilyActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Created on the main thread without a Looper argument, so replies run on the UI thread. Two
	 * codes are ignored silently, the registered code moves on, and any other code shows a server
	 * error toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ischeck = true;
				switch (msg.what) {
				case 16851456:
				case 17895441:
					break;
				case 269553681:// 已注册

					// The registered reply is expected to carry a UserDetailInfo in obj. A
					// different type throws and is only printed.
					UserDetailInfo userDetailInfo = (UserDetailInfo) msg.obj;
					String username = userDetailInfo.getUser_name();
					String userheadurl = userDetailInfo.getFace_picture_url();
					Intent intent = new Intent(InvitefamilyActivity.this,
							Invitefamily_sureActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("username", username);
					bundle.putString("phonenumber", phonenumber);
					bundle.putString("userheadurl", userheadurl);
					// These are the values captured by checkEdit at click time, not the current
					// field text.
					bundle.putString("call", call);
					bundle.putString("babyname", babyname);
					bundle.putString("deviceSN", deviceSN);

					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);

					break;
				default:
					showToast("服务器异常");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Unregisters from ActivityManager and drops field references before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);

			user_name_edit = null;
			phone_edit = null;

			call = null;
			phonenumber = null;
			deviceSN = null;
			babyname = null;

			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
