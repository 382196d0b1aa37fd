/*
 * Failure page shown after robot WiFi setup. It keeps the network name, password and error code
 * from the extras. The check button turns the code into a toast. Try again sends the network name
 * and password back to LeadfourActivity, and back reopens LeadthreeActivity. The close icon opens
 * a confirmation dialog that is built on first use and reused. closewindow releases it during
 * onDestroy.
 */
package com.hl.robotapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.views.MsgDialog;

/*
 * 机器人WIFI配置失败页面
 */
public class LeadfiveActivity extends BaseActivity {

	private String wifina = null;
	private String wifipass = null;
	private String code = null;
	/**
	 * The dialog and its inflated view are created once in showDialog and nulled again only by
	 * closewindow.
	 */
	private MsgDialog dialog = null;
	private View Dialogview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leadfive);
		setOverRideKeyDown(false);

		ActivityManager.getInstance().addActivity(this);

		Bundle bundle = this.getIntent().getExtras();
		wifina = bundle.getString("wifina");
		wifipass = bundle.getString("wifipass");
		code = bundle.getString("code");

		ImageView reback_btn = (ImageView) this.findViewById(R.id.reback_btn);
		ImageView close = (ImageView) this.findViewById(R.id.close);
		Button check = (Button) this.findViewById(R.id.check);
		Button tryagain = (Button) this.findViewById(R.id.tryagain);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(true);
			}
		});

		reback_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LeadfiveActivity.this, LeadthreeActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});

		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only codes "1" to "3" map to a message. Any other code, including null, shows
				// nothing.
				if ("1".equals(code)) {
					showToast("发送数据格式错误");
				} else if ("2".equals(code)) {
					showToast("机器人wifi连接失败");
				} else if ("3".equals(code)) {
					showToast("服务器异常");
				}
			}
		});

		tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeadfiveActivity.this,
						LeadfourActivity.class);
				// Only the network name and password are forwarded. The error code is not.
				Bundle bundle = new Bundle();
				bundle.putString("wifina", wifina);
				bundle.putString("wifipass", wifipass);

				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	/**
	 * With true, inflates the view on first call, rebinds the button listeners, creates the
	 * MsgDialog once and shows it. With false, just dismisses an existing dialog. Exceptions are
	 * only printed.
	 */
	private void showDialog(boolean isShow) {
		try {
			if (isShow) {
				if (Dialogview == null) {
					Dialogview = LayoutInflater.from(this).inflate(
							R.layout.delete_dialog, null);
				}

				TextView note = (TextView) Dialogview.findViewById(R.id.note);
				Button cancel = (Button) Dialogview.findViewById(R.id.cancel);
				Button sure = (Button) Dialogview.findViewById(R.id.sure);

				note.setText("确定退出连接配置？");
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});

				sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}

						// Confirming closes this screen without opening another, unlike the back
						// paths.
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
				});

				if (dialog == null) {
					dialog = new MsgDialog(this, Dialogview);
					setMsgDialogSize(dialog, 3, 3, 2);
				}
				dialog.show();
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
		try {
			Intent intent = new Intent();
			intent.setClass(LeadfiveActivity.this, LeadthreeActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses and releases the dialog only if it is showing. A dialog that exists but is hidden
	 * keeps its references.
	 */
	private void closewindow() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();

				dialog = null;
				Dialogview = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			closewindow();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
