/*
 * Shows an invitee's name, phone number, title and head picture from the extras, and on
 * confirmation sends Request.addFamilyMember with the title, phone number and device serial.
 * ischeck keeps a second send from starting until the handler has seen a reply. One reply code
 * returns to MyfamilyActivity, as do both back paths, which send nothing.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;

/*
 * 添加家庭成员--确认
 */
public class Invitefamily_sureActivity extends BaseActivity {

	/**
	 * Cleared when the add request is sent and set back to true by the handler on any reply.
	 */
	private boolean ischeck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitefamily_sure);
		setOverRideKeyDown(false);

		ActivityManager.getInstance().addActivity(this);
		ischeck = true;

		Bundle bundle = this.getIntent().getExtras();
		// These locals are final because the invite listener captures them.
		final String deviceSN = bundle.getString("deviceSN");

		String photourl = bundle.getString("userheadurl");
		// The phone number entered on the previous screen serves as the member id sent to the
		// server.
		final String userid = bundle.getString("phonenumber");
		String username = bundle.getString("username");
		final String userCall = bundle.getString("call");
		String babyname = bundle.getString("babyname");

		TextView Textname = (TextView) findViewById(R.id.name);
		TextView Textidentity = (TextView) findViewById(R.id.identity);
		TextView Textuserid = (TextView) findViewById(R.id.userid);
		ImageView userhead = (ImageView) findViewById(R.id.userhead);

		Button invite = (Button) this.findViewById(R.id.invite);
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
		RelativeLayout forward1 = (RelativeLayout) findViewById(R.id.forward1);

		forward1.setVisibility(View.GONE);

		setHeadSize(userhead);
		Textname.setText(username);
		// Example: child name "Tom" with title "爸爸" shows "Tom的爸爸".
		Textidentity.setText(babyname + "的" + userCall);
		Textuserid.setText(userid);

		// The head picture URL is the base URL, then "/robot/", then the relative path from the
		// previous screen's server reply.
		String imagepath = getBaseUrl() + "/robot/" + photourl;
		if (imagepath != null) {
			BitmapUtils.getInstance().LoadNetHead(imagepath,
					userhead);
		}

		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ischeck) {
					ischeck = false;
					Request request = new Request(Invitefamily_sureActivity.this,
							handler);
					try {
						request.addFamilyMember(userCall, userid, deviceSN);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Invitefamily_sureActivity.this,
						MyfamilyActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	/**
	 * Sizes the head image as a square. The side is the smaller of weight/2*4/5 and height/4*3/5,
	 * minus 10, using integer division from left to right. Example: 1080 and 1920 give 432 and
	 * 288, so the side is 278. Any exception, such as missing layout params, is only printed.
	 */
	private void setHeadSize(ImageView userhead) {
		try {
			int weight = getweight();
			int height = getheight();

			int max = 0;
			if (weight / 2 * 4 / 5 > height / 4 * 3 / 5) {
				max = height / 4 * 3 / 5;
			} else {
				max = weight / 2 * 4 / 5;
			}

			ViewGroup.LayoutParams para = userhead.getLayoutParams();
			para.height = max - 10;
			para.width = max - 10;
			userhead.setLayoutParams(para);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Invitefamily_sureActivity.this,
				MyfamilyActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Replies run on the UI thread. Two codes are ignored, one success code goes back to the
	 * family list, and anything else shows a server error toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ischeck = true;
				switch (msg.what) {
				case 16851456:
				case 303169537:
					break;
				case 269623841:
					Intent intent = new Intent(Invitefamily_sureActivity.this,
							MyfamilyActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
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

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);

			// Drops queued replies so that a late message cannot start MyfamilyActivity after this
			// screen is gone.
			handler.removeCallbacksAndMessages(null);

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
