/*
 * Collects the child's nickname, age and sex for one device, submits them with
 * Request.updateBabyInfo, and on the success reply opens LeadeightActivity with devicesn,
 * patriarch and babyname. The nickname comes back from NicknameActivity through onActivityResult,
 * the age from a bottom picker dialog and the sex from a bottom button dialog. Each choice sets
 * both a value sent to the server (babyname, age, sex) and a TextView that checkEdit reads back to
 * validate. The ischeck flag blocks repeat submits until the handler receives a reply, and back
 * navigation returns to LeadsixActivity with only devicesn.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.PickerView;
import com.hl.robot.views.MsgDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置宝宝信息界面
 */
public class LeadsevenActivity extends BaseActivity {

	
	private LinearLayout setsex;
	private LinearLayout nickname;
	private LinearLayout setage;
	
	private TextView ageText;
	private TextView nameText;
	private TextView sexText;
	private TextView note;
	
	
	/**
	 * Label strings; checkEdit overwrites all three from the TextViews before each submit.
	 */
	private String babyage;
	private String babyname;
	private String babysex;
	private String devicesn;
	private Button next;
	private ImageView reback_btn;
	private String patriarch; 

	/**
	 * Numeric values sent to updateBabyInfo. sex is 0 for the 王子 button and 1 for the 公主 button,
	 * and both ints start at 0 until a dialog sets them.
	 */
	private int age;
	private int sex;
	  
	/**
	 * Each dialog and its inflated view is created on first open and reused on later opens until
	 * closewindow drops them.
	 */
	private MsgDialog dialog = null;
	private View Dialogview = null;
	private MsgDialog sexdialog = null;
	private View sexDialogview = null;

	/**
	 * Request code that onActivityResult matches to read the nickname returned by
	 * NicknameActivity.
	 */
	private static final int CODE_RESULT_NAME = 0xa3;
	private List<String> agelist = new ArrayList<String>();
	
	
	/**
	 * True once the picker has reported a selection since the age dialog was last opened. The
	 * ensure button falls back to 11 when it is false.
	 */
	private Boolean isselect = false;
	
	
	/**
	 * Submit guard: cleared when a request is sent and set back to true by the handler on every
	 * reply.
	 */
	private boolean ischeck = true;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Re-enabled before the switch, so any reply, including an unknown code, unblocks
				// the next button.
				ischeck = true;
			switch (msg.what) {
				
				// Messages with this code take no action beyond re-enabling the button.
				case 16851456:
				{
				}
				break;	
					
				// This reply moves the flow forward. Only the device, the parent identity and the
				// nickname are passed on; age and sex are not.
				case 303169536:
				{
					Intent intents = new Intent(LeadsevenActivity.this, LeadeightActivity.class);
					Bundle bundles = new Bundle();
					bundles.putString("devicesn", devicesn);
					bundles.putString("patriarch", patriarch);
		            bundles.putString("babyname", babyname);
					intents.putExtras(bundles);
					startActivity(intents);
					// Finishing keeps this step off the back stack; the animation slides the next
					// screen in from the right.
					finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					
				}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.activity_leadseven);
		ActivityManager.getInstance().addActivity(this);
		
		
		ischeck = true;
		// The starting intent must carry extras; LeadsixActivity supplies devicesn and patriarch.
		Bundle bundle = getIntent().getExtras();
		devicesn = bundle.getString("devicesn");
		patriarch = bundle.getString("patriarch");
		setsex = (LinearLayout) findViewById(R.id.setsex);
		nickname = (LinearLayout) findViewById(R.id.nickname);
		setage = (LinearLayout) findViewById(R.id.setage);
		nameText = (TextView) findViewById(R.id.name);
		ageText = (TextView) findViewById(R.id.age);
		sexText = (TextView) findViewById(R.id.sex);
		next = (Button) findViewById(R.id.next);
		note = (TextView) findViewById(R.id.note);
		reback_btn = (ImageView) findViewById(R.id.reback_btn);
		
		// The chosen parent identity is placed at the front of the greeting text.
		note.setText(patriarch+"，请允许我也像我的玩伴一样这么称呼您。我现在对我的玩伴还不太了解，为了能让我更好的陪伴Ta一起学习和玩耍，请您向我介绍一下Ta好吗？");
		
		//完成
		next.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (ischeck) 
				{
					if (checkEdit()) 
					{
						// Cleared before the request, so further taps do nothing until the handler
						// answers.
						ischeck = false;
						Request request = new Request(LeadsevenActivity.this,handler);
						try 
						{
							// babyname comes from checkEdit, while age and sex come from the
							// dialogs; the last argument is passed as null.
							request.updateBabyInfo(devicesn, babyname, age, sex, null); 
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		//选择年龄
		setage.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Reset so that pressing ensure without moving the picker gives the default of 11
				// rather than an earlier pick.
				isselect = false;
				showDialog(true);
			}
		});
		
		//选择性别
		setsex.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showSexDialog(true);
			}
		});
		
		//昵称选择
		nickname.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(LeadsevenActivity.this, NicknameActivity.class);
				Bundle bundle = new Bundle();
				// Fixed extras for NicknameActivity; the chosen name comes back in the "name"
				// extra under CODE_RESULT_NAME.
				bundle.putString("where", "chshihuababy");
				bundle.putString("headurl", "");
				bundle.putInt("babyage", 1);
				bundle.putInt("babysex",  1);
				bundle.putInt("voice_type", 1);
				bundle.putInt("step_type", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, CODE_RESULT_NAME);
			}
		});
		
		//返回
		reback_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Goes back carrying only devicesn, so LeadsixActivity starts with no identity
				// chosen.
				Intent intents = new Intent(LeadsevenActivity.this, LeadsixActivity.class);
				Bundle bundles = new Bundle();
				bundles.putString("devicesn", devicesn);
				intents.putExtras(bundles);
				startActivity(intents);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	
	/**
	 * 年龄选择弹出框
	 */
	private void showDialog(boolean isShow) 
	{
		try 
		{
			if (isShow) 
			{
				if ( null == Dialogview ) 
				{
					Dialogview = LayoutInflater.from(LeadsevenActivity.this).inflate(R.layout.babyinfo_dialog, null);
				}
				
				// Listeners are attached again on every open, replacing those from the previous
				// open.
				Button cancel = (Button) Dialogview.findViewById(R.id.cancel);
				
				Button ensure = (Button) Dialogview.findViewById(R.id.ensure);
				PickerView age_pv = (PickerView) Dialogview.findViewById(R.id.age_pv);
				

				// The list is rebuilt on each open and cleared whenever the dialog closes.
				agelist.clear();
				//年龄1-20岁
				for (int i = 1; i < 21; i++) 
				{
					// Zero-padded labels for 1 to 20: 1 gives "01岁" and 12 gives "12岁".
					agelist.add(i<10? "0"+i+"岁":i+"岁");
				}
				
				age_pv.setData(agelist);
				
				age_pv.setOnSelectListener(new PickerView.onSelectListener() 
				{

					@Override
					public void onSelect(String text) 
					{
						isselect = true;
						// Drops the last character (the unit) and parses the rest: "05岁" gives
						// "05", then 5, so babyage becomes "5岁" without the zero.
						String number = text.substring(0, text.length()-1);
						age = Integer.parseInt(number);
						babyage = age+"岁";
					}
				 
				});

				cancel.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View arg0) 
					{
						dialog.dismiss();
						agelist.clear();
					}
				});
				
				ensure.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View arg0) 
					{
						 // If the picker was never moved, the fixed default of 11 is used.
						 if (isselect==false) 
						{
							babyage = "11岁";
							age = 11;
						} 
						// ageText is what checkEdit later reads to decide whether an age was
						// chosen.
						ageText.setText(babyage);
						dialog.dismiss();
						agelist.clear();
					}
				});
				

				if (dialog == null)
					dialog = new MsgDialog(LeadsevenActivity.this, Dialogview);
		
				dialog.show();
				setMsgDialogSize(dialog, 4, 5, 1);
				// Both dialogs open at the bottom of the screen.
				dialog.getWindow().setGravity(Gravity.BOTTOM);

				
			} 
			else 
			{
				if (dialog != null)
					dialog.dismiss();
				agelist.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 性别选择弹出框
	 */
	private void showSexDialog(boolean isShow) 
	{
		try 
		{
			if (isShow) 
			{
				if (null == sexDialogview) 
				{
					sexDialogview = LayoutInflater.from(LeadsevenActivity.this).inflate(R.layout.sex_dialog, null);
				}
				Button wangzi = (Button) sexDialogview.findViewById(R.id.wangzi);
				Button gongzhu = (Button) sexDialogview.findViewById(R.id.gongzhu);
				Button cancel = (Button) sexDialogview.findViewById(R.id.cancel);
				// Each button sets the numeric sex and the shown label, then closes the dialog.
				wangzi.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						sex = 0;
						sexText.setText("王子");
						
						sexdialog.dismiss();
					}
				});
				
				gongzhu.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						sex = 1;
						sexText.setText("公主");
						
						sexdialog.dismiss();
						
					}
				});
				
				cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View arg0) 
					{
						sexdialog.dismiss();
					}
				});
				// Wraps sexDialogview on the first open only; later opens reuse this dialog.
				if (sexdialog == null) 
				{
					sexdialog = new MsgDialog(LeadsevenActivity.this, sexDialogview);
				}

				sexdialog.show();
				setMsgDialogSize(sexdialog, 4, 4, 1);
				sexdialog.getWindow().setGravity(Gravity.BOTTOM);
			} 
			else 
			{
				if (sexdialog != null)
					sexdialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns true only when the name is non-blank and at most 14 characters long, and the sex and
	 * age labels are non-blank. Otherwise it shows a toast for the first failing check only. For
	 * example, an empty name shows the nickname toast even when the age is also missing.
	 */
	private boolean checkEdit() 
	{
		// Refreshes babyname from the displayed text, which onActivityResult set from the returned
		// name.
		babyname = nameText.getText().toString();
	
		babyage = ageText.getText().toString();
		
		babysex = sexText.getText().toString();
	
		if ((null == babyname)||(babyname.trim().equals(""))) 
		{
			showToast("请输入昵称");
		} 
		else if (babyname.length() > 14) 
		{
			showToast("昵称格式错误");
		} 
		else if ((null == babysex)||(babysex.trim().equals(""))) 
		{
			showToast("请选择性别");
		}
		else if ((null == babyage)||(babyage.trim().equals(""))) 
		{
			showToast("请选择年龄");
		} 
		else 
		{
			return true;
		}

		return false;
	}
 
	
	@Override
	public void onBackPressed() {
		// Same route as the on-screen back button.
		Intent intents = new Intent(LeadsevenActivity.this, LeadsixActivity.class);
		Bundle bundles = new Bundle();
		bundles.putString("devicesn", devicesn);
		intents.putExtras(bundles);
		startActivity(intents);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		switch (requestCode) 
		{
		case CODE_RESULT_NAME:
			// A null intent leaves the current nickname unchanged.
			if (intent != null) 
			{
				 babyname = intent.getStringExtra("name");
				nameText.setText(babyname);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * 关闭界面的所属窗口
	 */
	private void closewindow() 
	{
		try {
			// Only a dialog that is still showing is dismissed and dropped along with its view. A
			// hidden dialog keeps its references.
			if (dialog != null && dialog.isShowing()) 
			{
				dialog.dismiss();
				dialog = null;
				Dialogview = null;
			}
			if (sexdialog != null && sexdialog.isShowing()) 
			{
				sexdialog.dismiss();
				sexdialog = null;
				sexDialogview = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	
	@Override
	protected void onDestroy()
	{
		try 
		{
			// Unregisters from ActivityManager, then closes any open dialogs before the base class
			// teardown.
			ActivityManager.getInstance().removeActivity(this);
			closewindow();
			System.gc();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
