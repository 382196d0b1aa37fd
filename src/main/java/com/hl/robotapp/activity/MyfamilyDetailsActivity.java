/*
 * Shows one family member's details for a robot and lets a robot administrator force-unbind that
 * member. onCreate reads the member's data from the launching Intent's extras, fills the views and
 * sizes the avatar. The unbind button opens a confirm dialog built by showdeleteDialog, and its
 * confirm button calls forceDisBindingDevice through a Request that holds the handler. The handler
 * clears the ischeck guard on every reply. On the success code it either blanks the stored device
 * settings, when the removed member is the logged-in administrator, or reopens MyfamilyActivity.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.views.MsgDialog;

//亲情账号列表的二级页面
public class MyfamilyDetailsActivity extends BaseActivity {

	private ImageView personhead;
	private TextView nameText, eqname;
	private TextView useridTv;
	private TextView identity;
	private Button remove_bonding;
	private String deviceSN, robotname, babyname, photourl, username, userCall,
			userid, rolename, role_name,loguserid;
	private ImageView reback_btn;
	private int usernumber;
	private RelativeLayout forward1;
	/**
	 * The dialog and its view are created lazily on first show and then reused; closewindow nulls
	 * both, so a later show builds them again.
	 */
	private MsgDialog deletedialog = null;
	private View deleteDialogview = null;
	private boolean ischeck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilydetails);
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		ischeck = true;
		// role_name is the logged-in user's role, while rolename from the extras is the shown
		// member's role; the first decides whether the unbind button is visible, the second picks
		// the path taken after unbinding.
		role_name = spt.readSharedPreferences("role_name");
		// Stored under "userName" and compared with the shown member's id once the unbind
		// succeeds.
		loguserid = spt.readSharedPreferences("userName");
		// Every field below comes from these extras, so the launching Intent must carry a bundle.
		Bundle bundle = getIntent().getExtras();
		deviceSN = bundle.getString("deviceSN");
		robotname = bundle.getString("robotname");
		babyname = bundle.getString("babyname");
		photourl = bundle.getString("photourl");
		username = bundle.getString("username");
		userCall = bundle.getString("userCall");
		userid = bundle.getString("Userid");
		rolename = bundle.getString("rolename");
		usernumber = bundle.getInt("usernumber");
		nameText = (TextView) findViewById(R.id.nameText);
		identity = (TextView) findViewById(R.id.identity);
		eqname = (TextView) findViewById(R.id.eqname);
		useridTv = (TextView) findViewById(R.id.useridTv);
		personhead = (ImageView) findViewById(R.id.personhead);
		remove_bonding = (Button) findViewById(R.id.remove_bonding);
		reback_btn = (ImageView) findViewById(R.id.reback_btn);
		forward1 = (RelativeLayout) findViewById(R.id.forward1);
		forward1.setVisibility(View.GONE);
		int weight = getweight();
		int height = getheight();
		// The avatar side is the smaller of width/2*4/5 and height/4*3/5 (from getweight and
		// getheight), minus 10; e.g. 1080 and 1920 give 432 and 288, so the avatar is 278 by 278.
		int temp = 0;
		if ((weight / 2 * 4 / 5) > ((height / 4 * 3 / 5))) {
			temp = (height / 4 * 3 / 5);
		} else {
			temp = (weight / 2 * 4 / 5);
		}
		ViewGroup.LayoutParams para = personhead.getLayoutParams();
		para.height = temp - 10;
		para.width = temp - 10;
		personhead.setLayoutParams(para);
		// photourl is a path relative to the base URL plus "/robot/".
		String imagepath = getBaseUrl() + "/robot/" + photourl;
		if (imagepath != null) {

			BitmapUtils.getInstance().LoadNetHead(imagepath,
					personhead);
		}
		nameText.setText(username);
		useridTv.setText(userid);
		identity.setText(babyname + "的" + userCall);
		eqname.setText(robotname);
		// INVISIBLE hides the button but keeps its layout space, so the page layout is the same
		// for every role.
		if (!"机器人管理员".equals(role_name)) {
			remove_bonding.setVisibility(View.INVISIBLE);
		}
		remove_bonding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showdeleteDialog(true);
			}
		});
		reback_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a fresh MyfamilyActivity before finishing, as onBackPressed also does,
				// and slides this page out to the right.
				startActivity(new Intent(MyfamilyDetailsActivity.this,MyfamilyActivity.class));
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);

			}
		});
	}
	/**
	 * true shows the dialog, building or reusing it and re-binding its buttons; false only
	 * dismisses an existing dialog.
	 */
	private void showdeleteDialog(boolean isShow){
		try {
			if (isShow) {
				if (deleteDialogview == null) {
					deleteDialogview = LayoutInflater.from(this).inflate(
							R.layout.delete_dialog, null);
				}
				// The view is reused, so the listeners are set again on every show;
				// setOnClickListener replaces the previous listener rather than adding one.
				final Button cancel = (Button) deleteDialogview
						.findViewById(R.id.cancel);
				final Button sure = (Button) deleteDialogview
						.findViewById(R.id.sure);
				TextView note = (TextView) deleteDialogview
						.findViewById(R.id.note);
				note.setText("解除绑定后,将无法连接机器人");
				sure.setText("解绑");
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deletedialog.dismiss();
					}
				});
				sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// ischeck stops a second unbind request while one is pending. The handler
						// sets it back on any reply, and a request that fails to start sets it back
						// here.
						if (ischeck) {
							ischeck = false;
							Request request = new Request(
									MyfamilyDetailsActivity.this, handler);
							try {
								request.forceDisBindingDevice(deviceSN,
										userid);// 删除用户
							} catch (Exception e) {
								e.printStackTrace();
								ischeck = true;
							}
							// The dialog closes whether or not the request started; while a
							// request is pending, a click does nothing and the dialog stays open.
							deletedialog.dismiss();
						}
					}
				});
				// The dialog must be sized after show().
				if (deletedialog == null)
					deletedialog = new MsgDialog(this, deleteDialogview);
				deletedialog.show();
				// 对话框大小
				setMsgDialogSize(deletedialog, 3, 3, 2);
			} else {
				if (deletedialog != null)
					deletedialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only a dialog that is showing is dismissed and released; a hidden one keeps its references.
	 */
	private void closewindow() {
		try {
			if (deletedialog != null && deletedialog.isShowing()) {
				deletedialog.dismiss();
				deletedialog = null;
				deleteDialogview = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// Reset before the switch so that every reply, including an error, re-enables the
				// unbind button.
				ischeck = true;
				switch (msg.what) {
				// These two codes end with no action and no toast.
				case 16851456:
				case 303169536:
					break;
				case 269619745:
					// If the shown member is an administrator and is the logged-in user, the
					// stored device keys are blanked; otherwise the list page is reopened.
					if ("机器人管理员".equals(rolename)
							&& userid.equals(loguserid)) {
						spt.saveSharedPreferences("devicesn", "");
						spt.saveSharedPreferences("robotip", "");
						spt.saveSharedPreferences("robotname", "");
						spt.saveSharedPreferences("role_name", "");
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					} else {
						startActivity(new Intent(MyfamilyDetailsActivity.this,
								MyfamilyActivity.class));
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
					showToast("解绑成功");
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					break;
				default:
					// Any other code shows a server error, and the button is already usable again.
					showToast("服务器异常");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onBackPressed() {
		startActivity(new Intent(MyfamilyDetailsActivity.this,
				MyfamilyActivity.class));
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Dropping queued messages keeps a late reply from being handled after destroy;
			// closewindow then dismisses a dialog that is still showing.
			handler.removeCallbacksAndMessages(null);
			closewindow();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
