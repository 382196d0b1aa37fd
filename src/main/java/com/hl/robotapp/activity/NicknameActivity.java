/*
 * Edits a single name and either saves it to the server or hands it straight back to the caller,
 * depending on the "where" extra. Save first checks the text with ischecked, which requires a
 * non-blank name of at most 7 characters. For "personinfo", "babyinfo" and "robortinfo" it sends
 * the matching Request update with the handler as its callback. For "chshihuababy" and
 * "chshihuarobot" it returns the text at once. The handler re-enables saving on every reply; on
 * success codes it returns the name in the "name" extra with result code 163, and otherwise it
 * shows a toast.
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

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;

/**
 * 昵称，宝贝信息和机器人信息共用
 */
public class NicknameActivity extends BaseActivity {
	private ImageView reback_btn;
	private Button save;
	private int babyage, babysex,voice_type, step_type;
	private String name, headurl, where,devicesn;
	private EditText nickname;
	/**
	 * Blocks repeated saves while an update is pending; the handler resets it on any reply, and so
	 * does an update call that throws.
	 */
	private boolean ischeck = true;
	/**
	 * Used with setResult on every path that returns a name, so the caller must check for 163
	 * rather than RESULT_OK.
	 */
	private static final int CODE_RESULT_NAME = 163;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nicknameset);
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		// The baby and robot updates take the device serial from preferences, not from the extras.
		devicesn = spt.readSharedPreferences("devicesn");
		ischeck = true;
		Bundle bundle = getIntent().getExtras();
		where = bundle.getString("where");
		// headurl, babyage and babysex are passed to the update calls unchanged, alongside the new
		// name.
		headurl = bundle.getString("headurl");
		babyage = bundle.getInt("babyage");
		babysex = bundle.getInt("babysex");
		voice_type = bundle.getInt("babyage");
		step_type = bundle.getInt("babysex");
		reback_btn = (ImageView) findViewById(R.id.reback_btn);
		save = (Button) findViewById(R.id.save);
		nickname = (EditText) findViewById(R.id.nickname);
		reback_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ischeck && ischecked()) {
					ischeck = false;
					Request request = new Request(NicknameActivity.this,
							handler);
					// Kept in a field so the handler can return it once the server replies.
					name = nickname.getText().toString();
					if ("personinfo".equals(where)) {//修改用户昵称
						request.updateUserInfo(name, "1", headurl, null);
					} else if ("babyinfo".equals(where)) {
						try {
							request.updateBabyInfo(devicesn, name, babyage, babysex,
									headurl);
						} catch (Exception e) {
							e.printStackTrace();
							ischeck = true;
						}
					} else if ("robortinfo".equals(where)) {
						try {
							request.updateRobotName(devicesn, name);
						} catch (Exception e) {
							e.printStackTrace();
							ischeck = true;
						}
					} else if("chshihuababy".equals(where)){
						Intent intent=new Intent();
						intent.putExtra("name", name);
						setResult(CODE_RESULT_NAME, intent);          
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}else if("chshihuarobot".equals(where)){
						Intent intent=new Intent();
						intent.putExtra("name", name);
						setResult(CODE_RESULT_NAME, intent);          
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
				}
			}
		});
	}

	/**
	 * The blank check uses the trimmed text but the length check uses the raw text, so "  abcdef"
	 * is 8 characters and is rejected.
	 */
	private boolean ischecked() {
		boolean isValidate = false;
		String name = nickname.getText().toString();
		if ("".equals(name.trim())) {
			showToast("请输入昵称");
		} else if (name.length() > 7) {
			showToast("昵称最长为7位");
		} else {
			isValidate = true;
		}
		return isValidate;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Reset first so that every reply, success or failure, allows another save.
			ischeck = true;
			try {
				switch (msg.what) {
				// These two codes end with no action and no toast.
				case 16851456:
					break;
				case 16851473:
					break;	
				// A success code: returns the saved name to the caller and closes the page.
				case 19005440: {
					Intent intent=new Intent();
					intent.putExtra("name", name);
					setResult(CODE_RESULT_NAME, intent);          
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					break;
				}
				case 303169536:
				case 303170065: {
					Intent intent=new Intent();
					intent.putExtra("name", name);
					setResult(CODE_RESULT_NAME, intent);          
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					break;
				}
				// These codes show a failure toast and leave the page open for another try.
				case 1179664:
				case 303108625:
					showToast("修改失败");
					break;
				case 303169792:
					showToast("修改失败");
					break;
				// Any other code shows a server error and passes the message to the base Handler.
				default:
					showToast("服务器异常");
					super.handleMessage(msg);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Removes queued messages so no reply is handled after destroy.
			handler.removeCallbacksAndMessages(null);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
