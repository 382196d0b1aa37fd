/*
 * Lets the user choose a robot nickname and saves it through Request.updateRobotName for the
 * device serial from the extras. Tapping the nickname row opens NicknameActivity for a result, and
 * onActivityResult writes the returned name into nameText. checkEdit reads nameText back before
 * sending. On the success reply the handler calls ActivityManager.exit and finishes. Both back
 * paths reopen LeadsevenActivity, passing devicesn and patriarch so that screen gets the extras it
 * was given.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;

/*
 * 设置机器人昵称
 */
public class LeadeightActivity extends BaseActivity {

	/**
	 * Displays the chosen nickname and serves as checkEdit's source, so the name comes only from
	 * NicknameActivity's result.
	 */
	private TextView nameText = null;

	private String robotname = null;
	private String devicesn = null;
	private String patriarch = null;

	/**
	 * Request code that onActivityResult matches to recognise the nickname result.
	 */
	private static final int CODE_RESULT_NAME = 0xA3;

	/**
	 * Blocks a second update while one is pending. The handler resets it on any reply.
	 */
	private boolean ischeck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.activity_leadeight);

		ActivityManager.getInstance().addActivity(this);
		ischeck = true;

		Bundle bundle = this.getIntent().getExtras();
		devicesn = bundle.getString("devicesn");
		patriarch = bundle.getString("patriarch");
		String babyname = bundle.getString("babyname");

		LinearLayout nickname = (LinearLayout) this.findViewById(R.id.nickname);
		Button complete = (Button) this.findViewById(R.id.complete);
		nameText = (TextView) this.findViewById(R.id.name);
		TextView note = (TextView) this.findViewById(R.id.note);
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);

		// The child's name from the extras opens the prompt sentence.
		note.setText(babyname + "，这个昵称真好！在这个家里我也想有个属于自己的昵称，您能帮我取个名字吗？");

		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ischeck && checkEdit()) {
					ischeck = false;
					Request request = new Request(LeadeightActivity.this,
							handler);
					try {
						request.updateRobotName(devicesn, robotname);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeadeightActivity.this,
						NicknameActivity.class);
				Bundle bundle = new Bundle();
				// Tags this caller for NicknameActivity. The remaining extras are fixed constants,
				// not taken from any input here.
				bundle.putString("where", "chshihuarobot");
				bundle.putString("headurl", "");

				bundle.putInt("babyage", 1);
				bundle.putInt("babysex", 1);
				bundle.putInt("voice_type", 1);
				bundle.putInt("step_type", 1);

				intent.putExtras(bundle);
				// The chosen name comes back through onActivityResult under CODE_RESULT_NAME.
				startActivityForResult(intent, CODE_RESULT_NAME);
			}
		});
		
		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(LeadeightActivity.this,
						LeadsevenActivity.class);
				Bundle bundles = new Bundle();
				bundles.putString("devicesn", devicesn);
				bundles.putString("patriarch", patriarch);
				intents.putExtras(bundles);
				startActivity(intents);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	/**
	 * Reads the displayed nickname into robotname, which the click handler sends. It accepts 1 to
	 * 7 characters of untrimmed text, so an 8-character name is rejected and whitespace only
	 * counts as empty.
	 */
	private boolean checkEdit() {
		robotname = nameText.getText().toString();
		if (robotname != null && !robotname.trim().equals("")) {
			if (robotname.length() > 7) {
				showToast("昵称格式错误");
				return false;
			}
		} else {
			showToast("请输入昵称");
			return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		Intent intents = new Intent(LeadeightActivity.this,
				LeadsevenActivity.class);
		Bundle bundles = new Bundle();
		bundles.putString("devicesn", devicesn);
		bundles.putString("patriarch", patriarch);
		intents.putExtras(bundles);
		startActivity(intents);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Replies arrive on the UI thread. One code is ignored, one success code ends the flow, and
	 * other codes show a server error toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ischeck = true;
				switch (msg.what) {
				case 16851456:
					break;
				case 303170065:
					// Calls ActivityManager's exit and then finishes this screen as well.
					ActivityManager.getInstance().exit();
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
	 * resultCode is not checked. Only non-null data for the nickname request updates the displayed
	 * name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CODE_RESULT_NAME:
			if (data != null) {
				String name = data.getStringExtra("name");
				nameText.setText(name);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);

			// Clears pending replies so none is handled after teardown.
			handler.removeCallbacksAndMessages(null);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
