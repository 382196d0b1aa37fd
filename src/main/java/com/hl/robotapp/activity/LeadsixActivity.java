/*
 * First identity step: the label of the checked RadioButton becomes patriarch, and the next button
 * sends it with devicesn through Request.changeRelationName. A reply with the expected code opens
 * LeadsevenActivity carrying devicesn and patriarch. The ischeck flag blocks repeat requests until
 * the handler gets any reply. Back navigation goes to LeadthreeActivity without extras.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;

/**
 * 身份选择
 * @see BaseActivity
 */
public class LeadsixActivity extends BaseActivity  {
	
	/**
	 * 选择身份组
	 */
	private RadioGroup radiogroup;
	
	/**
	 * 下一步按钮
	 */
	private Button next;
	
	/**
	 * Read from the starting intent, which must carry extras, and forwarded to the next step.
	 */
	private String devicesn;
	
	/**
	 * 父母身份
	 */
	private String patriarch;
	
	/**
	 * 返回按钮
	 */
	private ImageView reback_btn;

	
	/**
	 * Cleared when a request is sent and restored by the handler on every reply.
	 */
	private boolean ischeck = true;

	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				ischeck = true;
				switch (msg.what) {
				// Messages with this code only re-enable the button.
				case 16851456:
				{
				}
				break;	
				
				// This reply advances to LeadsevenActivity and finishes this screen.
				case 303178240:
				{
					Intent intents = new Intent(LeadsixActivity.this, LeadsevenActivity.class);
					Bundle bundles = new Bundle();
					bundles.putString("devicesn", devicesn);
					bundles.putString("patriarch", patriarch);
					intents.putExtras(bundles);
					startActivity(intents);
					finish();
					overridePendingTransition(
							R.anim.in_from_right,
							R.anim.out_to_left);
				}
				break;
				
				default:
					// Any other code is shown as a server error.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false); 
		setContentView(R.layout.activity_leadsix);
		ActivityManager.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		devicesn = bundle.getString("devicesn");
		
		ischeck = true;
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		next = (Button) findViewById(R.id.next);
		reback_btn = (ImageView) findViewById(R.id.reback_btn);
		
		//下一步
		next.setOnClickListener(new View.OnClickListener() 
		{
			@Override 
			public void onClick(View v) 
			{
				if (ischeck) 
				{
					// patriarch stays null until a radio button is checked.
					if (patriarch == null || patriarch.equals("")) 
					{
						showToast("请选择身份");
					}
					else 
					{
						ischeck = false;
						Request request = new Request(LeadsixActivity.this, handler);
						try 
						{
							request.changeRelationName(devicesn, patriarch);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The button's visible label is stored as patriarch, and that same text is sent to
				// the server and shown in the next screen's greeting.
				int radioButtonId = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) LeadsixActivity.this.findViewById(radioButtonId);
				patriarch = rb.getText().toString();
			}
		});
		
		reback_btn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Unlike onBackPressed, this path sets no transition animation.
				Intent intent = new Intent();
				intent.setClass(LeadsixActivity.this, LeadthreeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.setClass(this, LeadthreeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}
	
	@Override
	protected void onDestroy()
	{
		try 
		{
			ActivityManager.getInstance().removeActivity(this);
			// Drops any pending reply so that a late message cannot start LeadsevenActivity after
			// this screen is destroyed.
			handler.removeCallbacksAndMessages(null);
			System.gc();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
