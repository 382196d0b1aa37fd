/*
 * A screen with only a back button that finishes it, registered with ActivityManager from onCreate
 * until onDestroy.
 */
package com.hl.robotapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hl.robot.general.ActivityManager;

public class CountMasterWordsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.countmasterwords);
		ActivityManager.getInstance().addActivity(this);
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
		
		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
