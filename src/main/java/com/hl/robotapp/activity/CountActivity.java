/*
 * A menu screen of eight rows, each given a height through the inherited setLinelayoutHeight, plus
 * a back button that finishes it. Only the chakan row responds to taps; it opens
 * CountMasterWordsActivity. The activity registers with ActivityManager in onCreate and
 * unregisters in onDestroy.
 */
package com.hl.robotapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hl.robot.general.ActivityManager;

public class CountActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.count);
		ActivityManager.getInstance().addActivity(this);
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
		LinearLayout timenote = (LinearLayout) findViewById(R.id.timenote);
		LinearLayout day = (LinearLayout) findViewById(R.id.day);
		LinearLayout story = (LinearLayout) findViewById(R.id.story);
		LinearLayout babysong = (LinearLayout) findViewById(R.id.babysong);
		LinearLayout game = (LinearLayout) findViewById(R.id.game);
		LinearLayout quxue = (LinearLayout) findViewById(R.id.quxue);
		LinearLayout cihui = (LinearLayout) findViewById(R.id.cihui);
		LinearLayout chakan = (LinearLayout) findViewById(R.id.chakan);
		// The second argument is 1 for timenote, 2 for day and chakan, and 4 for the other five
		// rows.
		setLinelayoutHeight(timenote, 1);
		setLinelayoutHeight(day, 2);
		setLinelayoutHeight(story, 4);
		setLinelayoutHeight(babysong, 4);
		setLinelayoutHeight(game, 4);
		setLinelayoutHeight(quxue, 4);
		setLinelayoutHeight(cihui, 4);
		setLinelayoutHeight(chakan, 2);
		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The other rows get no listener, so tapping them does nothing.
		chakan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent (CountActivity.this,CountMasterWordsActivity.class));
			}
		});

	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering before super.onDestroy pairs with the addActivity call in onCreate.
			ActivityManager.getInstance().removeActivity(this);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


}
