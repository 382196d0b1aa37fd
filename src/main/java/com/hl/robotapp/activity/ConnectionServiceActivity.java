/*
 * Shows three customer-service contact fields, filled at once from values cached in shared
 * preferences and then refreshed by a parameter-list request. The Request is given this activity's
 * handler. The handler's list case reads msg.obj as a JSONArray of param_code/param_value entries.
 * It copies each matching value into its field and back into the cache, so the next launch shows
 * the latest values before the request finishes. onDestroy clears pending handler messages.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionServiceActivity extends BaseActivity {
	private TextView qq = null;
	private TextView phone = null;
	private TextView email = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// These two codes are ignored without closing any dialog.
				case 1184017:
				case 16851473:
					break;
				case 16851456:
					showDialog(false, "", true);
					break;
				case 286396688:
					// 获取参数列表
					JSONArray arr = (JSONArray) msg.obj;
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						String param_code = obj.optString("param_code");
						String param_value = obj.optString("param_value");
						// Entries with other codes are skipped. If a code appears twice, the later
						// entry's value is the one that stays shown and cached.
						if ("qqserve".equals(param_code)) {
							qq.setText(param_value);
							spt.saveSharedPreferences("qq", param_value);
						} else if ("phoneserve".equals(param_code)) {
							phone.setText(param_value);
							spt.saveSharedPreferences("phone", param_value);
						} else if ("emailserve".equals(param_code)) {
							email.setText(param_value);
							spt.saveSharedPreferences("email", param_value);
						}

					}
					break;

				// Any code not listed closes the dialog and shows a server-error toast.
				default:
					showDialog(false, "", true);
					showToast("服务器异常");
					super.handleMessage(msg);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handler异常");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectionservice);
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
		ImageView servise = (ImageView) findViewById(R.id.servise);
		qq = (TextView) findViewById(R.id.qq);
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);

		servise.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this, R.drawable.connect_service));
		String loacalqq = spt.readSharedPreferences("qq");
		String loacalphone = spt.readSharedPreferences("phone");
		String loacalemail = spt.readSharedPreferences("email");
		// A stored literal string "null" is treated as no value, so the field shows blank instead
		// of the word.
		if ("null".equals(loacalqq)) {
			loacalqq = "";
		}
		if ("null".equals(loacalphone)) {
			loacalphone = "";
		}
		if ("null".equals(loacalemail)) {
			loacalemail = "";
		}
		qq.setText(loacalqq);
		phone.setText(loacalphone);
		email.setText(loacalemail);

		// The request is sent only after the three TextViews are bound, because the handler writes
		// into them.
		Request request = new Request(this, handler);
		try {
			request.getParamList("connectionserve");// 获取参数
		} catch (Exception e) {
			e.printStackTrace();
		}

		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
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
			// Dropping queued messages keeps the handler from touching this activity's views after
			// it is destroyed.
			handler.removeCallbacksAndMessages(null);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
