/*
 * Settings screen that wires its rows and buttons to navigation, binds two toggles to stored
 * preference flags, and runs the logout sequence. Flags go through the inherited spt preference
 * helper: a blank value turns a toggle on, and "off" records it as off. Logout sends the request's
 * logout call, wipes the preferences except the user name, stores the app version, closes the
 * tracked activities and starts LogActivity.
 */
package com.hl.robotapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.Utils;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

public class SetActivity extends BaseActivity {
	private LinearLayout changewifi,about,question,service;
	private Button loginout;
	private ImageView reback_btn;
	 private ToggleButton ToggleButton1,ToggleButton2;
		/**
		 * These hold the stored "network" and "wifi" values read in onCreate, and only set each
		 * toggle's starting position.
		 */
		private String network = "",wifi="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		changewifi = (LinearLayout) findViewById(R.id.changewifi);
		about = (LinearLayout) findViewById(R.id.about);
		question = (LinearLayout) findViewById(R.id.question);
		service = (LinearLayout) findViewById(R.id.service);
		reback_btn=(ImageView)findViewById(R.id.reback_btn);
		loginout=(Button)findViewById(R.id.loginout);
		 ToggleButton1=(ToggleButton)findViewById(R.id.ToggleButton1);
		ToggleButton2=(ToggleButton)findViewById(R.id.ToggleButton2);

		network = spt.readSharedPreferences("network");
		wifi = spt.readSharedPreferences("wifi");
		// A value that is blank after trimming, such as the "" written when a toggle is turned on,
		// switches the toggle on; "off" or any other value leaves it untouched.
		if(network.trim().compareTo("")==0){
			ToggleButton1.toggle(true);
		}
		if(wifi.trim().compareTo("")==0){
			ToggleButton2.toggle(true);
		}

		reback_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
		        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});

		question.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,
						WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pagename", "常见问题");
				bundle.putString("url", "frequentlyaskedquestions.htm");
				intent.putExtras(bundle);
				startActivity(intent);
		        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		about.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetActivity.this, AboutActivity.class);
				startActivity(intent);
		        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetActivity.this, ConnectionServiceActivity.class);
				startActivity(intent);
		        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		loginout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The request's logout() runs before out() clears the stored preferences, so those
			// values are still in place when it is called.
			Request re = new Request(SetActivity.this, null);
			re.logout();
			out();
			}
		});
		changewifi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The "changewifi" flag is saved as "yes" before LeadthreeActivity starts, so it is
			// already stored when that screen opens.
			spt.saveSharedPreferences("changewifi", "yes");
			startActivity(new Intent(SetActivity.this, LeadthreeActivity.class));
	        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		

		  // On stores "" and off stores "off", matching the blank check above, so the choice is
		  // restored the next time this screen is created.
		  ToggleButton1.setOnToggleChanged(new OnToggleChanged() {
		
		  @Override public void onToggle(boolean on) { if(on) {
		
		
		  spt.saveSharedPreferences("network", ""); } else {
		  spt.saveSharedPreferences("network", "off"); }
		  } });

		  ToggleButton2.setOnToggleChanged(new OnToggleChanged() {
		  
		  @Override public void onToggle(boolean on) { if(on) {
		  
		  spt.saveSharedPreferences("wifi",""); } else {
		  spt.saveSharedPreferences("wifi", "off"); }
		  } });
	}
	
	private void out() {
		// The user name is read before deleteall() because the wipe would erase it; it is then
		// written back, so after logout only the user name and the version remain.
		String urserid = spt.readSharedPreferences("userName");
		spt.deleteall();// 清除所有的sharedpre的内容
		spt.saveSharedPreferences("userName", urserid);// 保留用户名

		// ----------记录软件版本号

		String ve = Utils.getVersionName(this);// 得这个版本名称
		spt.saveSharedPreferences("versions", ve);

		// The home activity is closed first, then exit() closes the remaining registered
		// activities, and only then is LogActivity started and this screen finished.
		ActivityManager.getInstance().exitHomeActivity();

		ActivityManager.getInstance().exit();// 再退出所有

		Intent outlog = new Intent(this, LogActivity.class);

		startActivity(outlog);
		finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	
	}
	
	@Override
	public void onBackPressed() {
		finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	@Override
	protected void onDestroy() {
		try {
			// This undoes the addActivity call made in onCreate; any exception is printed and
			// super.onDestroy() still runs.
			ActivityManager.getInstance().removeActivity(this);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
