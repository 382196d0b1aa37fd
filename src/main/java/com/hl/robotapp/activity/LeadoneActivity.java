/*
 * Shows the first page of the guide and leaves it either forward to LeadtwoActivity or back, each
 * way with its own slide animation. The activity registers itself with ActivityManager in onCreate
 * and removes itself in onDestroy, so those two calls stay paired.
 */
package com.hl.robotapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.hl.robot.general.ActivityManager;

/**
 * First page of the robot binding guide; next goes on to LeadtwoActivity.
 */
public class LeadoneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.activity_leadone);
		ActivityManager.getInstance().addActivity(this);

		findViewById(R.id.next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LeadoneActivity.this, LeadtwoActivity.class));
				// Finishing right after starting the next page removes this page from the back
				// stack, so going back from LeadtwoActivity does not return here.
				finish();
				// Called after startActivity and finish so it applies to this transition: the new
				// page slides in from the right.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.reback_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header's back button reuses onBackPressed, so both ways out finish with the
				// same reverse slide.
				onBackPressed();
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
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
