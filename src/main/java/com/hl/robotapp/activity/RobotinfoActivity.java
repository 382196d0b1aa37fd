/*
 * Shows a robot's profile and lets a user with the administrator role change its nickname, voice
 * and walking speed. onStart fills the labels from the SQLite cache, then asks the server for
 * fresh device info. Replies come back through the handler, which updates the labels, cache and
 * preferences. Tapping the voice or speed row sets soundorspeed, requests that parameter list and
 * opens a bottom dialog that first shows the cached list. Picking a row stores its code and name
 * and sends an update with both codes; the success reply then refreshes the matching label and
 * closes the dialog.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.robot.data.RobotInfo;
import com.hl.robot.data.SoundAndSpeed;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.views.MsgDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述：机器人信息
 */
@SuppressLint("HandlerLeak")
public class RobotinfoActivity extends BaseActivity {
	
	private LinearLayout nickname;
	private LinearLayout robotsound;
	private LinearLayout robotspeed;
	private ImageView reback_btn;
	private EditText robot_name;
	private TextView nameTextView;
	private TextView soundTextView;
	private TextView speedTextView;
	private TextView birthplaceTextView;
	private TextView heightTextView;
	private TextView weightTextView;
	private TextView natureTextView;
	private TextView tagTextView;
	
	private MsgDialog dialog = null;
	private View Dialogview = null;
	private ListView listView;
	/**
	 * Backs the dialog list for whichever kind is open; showDialog, the list reply and the adapter
	 * all read and replace it.
	 */
	private List<SoundAndSpeed> array = new ArrayList<>();
	private Adapter adapter;
	private String name;
	private Context context;
	/**
	 * False means the voice list is active and true means the speed list; the handler and the
	 * adapter both branch on it to pick the label, name field and cache table.
	 */
	private Boolean soundorspeed = false;
	/**
	 * The four name and code fields hold the current voice and speed choice; an update always
	 * sends both codes, so the one not being changed keeps its current value.
	 */
	private String voicename;
	private String voicecode;
	private String speedname;
	private String speedcode;
	private RelativeLayout forward1;
	private RelativeLayout forward2;
	private RelativeLayout forward3;
	
	private String userid;
	private String devicesn;
	private String role_name;
	/**
	 * Request code passed to NicknameActivity and matched in onActivityResult.
	 */
	private static final int CODE_RESULT_NAME = 0xa3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.robotinfo);
		
		context=RobotinfoActivity.this;
		/* 将activity加入管理列表 */
		ActivityManager.getInstance().addActivity(this);
			
		nickname=(LinearLayout)findViewById(R.id.nickname);
		robotsound=(LinearLayout)findViewById(R.id.robotsound);
		robotspeed=(LinearLayout)findViewById(R.id.robotspeed);
		reback_btn=(ImageView)findViewById(R.id.reback_btn);
		nameTextView=(TextView)findViewById(R.id.nameTextView);
		soundTextView=(TextView)findViewById(R.id.soundTextView);
		speedTextView=(TextView)findViewById(R.id.speedTextView);
		birthplaceTextView=(TextView)findViewById(R.id.birthplaceTextView);
		heightTextView=(TextView)findViewById(R.id.heightTextView);
		weightTextView=(TextView)findViewById(R.id.weightTextView);
		natureTextView=(TextView)findViewById(R.id.natureTextView);
		tagTextView=(TextView)findViewById(R.id.tagTextView);
		forward1=(RelativeLayout)findViewById(R.id.forword1);
		forward2=(RelativeLayout)findViewById(R.id.forword2);
		forward3=(RelativeLayout)findViewById(R.id.forword3);
		// These preference values key every SQLite read and write and every server request below.
		userid=spt.readSharedPreferences("userName");
		devicesn=spt.readSharedPreferences("devicesn");
		role_name=spt.readSharedPreferences("role_name");
		
		// Any role string other than the administrator one disables the three editable rows and
		// hides their arrows, so only that role can reach the dialogs or the nickname screen.
		if(!"机器人管理员".equals(role_name)){
			robotsound.setEnabled(false);
			robotspeed.setEnabled(false);
			nickname.setEnabled(false);
			forward1.setVisibility(View.GONE);
			forward2.setVisibility(View.GONE);
			forward3.setVisibility(View.GONE);
		}
		
		reback_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to MyfamilyActivity explicitly rather than popping the stack, with a
				// left-to-right slide; onBackPressed does the same.
				startActivity(new Intent(RobotinfoActivity.this,MyfamilyActivity.class));
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		nickname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RobotinfoActivity.this, NicknameActivity.class);
				Bundle bundle = new Bundle();
				// Only "where" carries real data here; the other extras are fixed filler values
				// for the shared nickname screen.
				bundle.putString("where", "robortinfo");
				bundle.putString("headurl", "");
				bundle.putInt("babyage",1);
				bundle.putInt("babysex",1);
				bundle.putInt("voice_type",1);
				bundle.putInt("step_type",1);
				intent.putExtras(bundle);
				startActivityForResult(intent,CODE_RESULT_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		robotsound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag must be set before the request and the dialog, because the handler and
				// the adapter read it when the reply arrives.
				soundorspeed=false;
				Request request=new Request(RobotinfoActivity.this, handler);	
				try {
					request.getParamList("sound");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog opens at once with the cached list; when the server list arrives the
				// handler replaces the rows.
				showDialog(true,0);
			}
		});
		
		robotspeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundorspeed=true;
				Request request=new Request(RobotinfoActivity.this, handler);	
				try {
					request.getParamList("speed");
				} catch (Exception e) {
					e.printStackTrace();
				}
				showDialog(true,1);
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		// Cached values are shown first so the screen is filled before the network reply; the
		// device info reply overwrites both labels and cache.
		RobotInfo robotInfo=SQLiteUtils.getInstance().getRobotInfo(userid, devicesn);
		if(robotInfo != null) {
			speedname = robotInfo.getStep_type_name();
			voicename = robotInfo.getVoice_type_name();
			speedcode = robotInfo.getStep_type_code();
			voicecode = robotInfo.getVoice_type_code();
			nameTextView.setText(robotInfo.getName());
			soundTextView.setText(robotInfo.getVoice_type_name());
			speedTextView.setText(robotInfo.getStep_type_name());
			birthplaceTextView.setText(robotInfo.getBirthplace());
			heightTextView.setText(robotInfo.getHeight());
			weightTextView.setText(robotInfo.getWeight());
			natureTextView.setText(robotInfo.getNature());
			tagTextView.setText(robotInfo.getTag());
		}
		Request request=new Request(RobotinfoActivity.this, handler);	
		try {
			request.getRobotDeviceInfo(devicesn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	/**
	 * 弹出或关闭对话框
	 * 
	 * @param isShow
	 * @param type
	 */
	private void showDialog(boolean isShow, int type) {
		try {
			if (isShow) {
				// The inflated view is built once and reused, so each call rebinds the list, title
				// and cancel listener on the same view.
				if (Dialogview == null)
					Dialogview = LayoutInflater.from(this).inflate(R.layout.robot_dialog, null);

				listView=(ListView) Dialogview.findViewById(R.id.list);
				Button cancel=(Button) Dialogview.findViewById(R.id.cancel);
				Button paramtype=(Button) Dialogview.findViewById(R.id.paramtype);
				if(type==1){
					paramtype.setText("机器人步伐设置");
					// The list is reloaded from the cache each time the dialog opens; if the cache
					// returns null, no new adapter is set.
					array=SQLiteUtils.getInstance().getRobotSpeed(userid,devicesn);
					if (array != null) {
						adapter = new Adapter(context);
						listView.setAdapter(adapter);
					}
				}else{
					paramtype.setText("机器人嗓门设置");
					array=SQLiteUtils.getInstance().getRobotSound(userid,devicesn);
					if (array != null) {
						adapter = new Adapter(context);
						listView.setAdapter(adapter);
					}
				}
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();							
					}
				});
				// A single MsgDialog wraps the reused view; closewindow nulls both so they would
				// be rebuilt.
				if (dialog == null) 
					dialog = new MsgDialog(this, Dialogview);
				dialog.show();
				setMsgDialogSize(dialog, 4, 5, 1);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
			} else {
				if (dialog != null)
					dialog.dismiss();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case CODE_RESULT_NAME:
			// resultCode is not checked, so any returned intent with a name replaces the label and
			// the saved robotname.
			if (intent != null) {
				name = intent.getStringExtra("name");
				nameTextView.setText(name);
				spt.saveSharedPreferences("robotname", name);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// These reply codes are accepted and ignored, so they do not reach the error toast
				// in default.
				case 16851456:
				case 303108113:
				case 303174161:
					break;
				// 修改机器人信息成功
				case 303169553:
					 // The label shown comes from the name stored by the list click, not from the
					 // reply.
					 if (soundorspeed) {
						 speedTextView.setText(speedname);
					 }else {
						 soundTextView.setText(voicename);
					 }
					 showToast("修改成功");
					 showDialog(false, 0);
					break;
				// 获取机器人信息成功
				case 303178241:
					JSONObject obj = (JSONObject) msg.obj;
					RobotInfo robotInfo = new RobotInfo();
					String weight = obj.optString("weight");
					String height = obj.optString("height");
					String nature = obj.optString("nature");
					String birthplace = obj.optString("birthplace");
					JSONObject voice_type = obj.optJSONObject("voice_type");
					String tag = obj.optString("tag");
					name = obj.optString("name");
					// optString turns a JSON null into the text "null"; for example
					// {"height":null} gives "null", which is replaced with an empty string so the
					// label stays blank.
					if (name.trim().compareTo("null") == 0)
						name = "";
					String device_sid = obj.optString("device_sid");
					JSONObject step_type = obj.optJSONObject("step_type");
					spt.saveSharedPreferences("robotname",name);
					if (weight.trim().compareTo("null") == 0)
						weight = "";
					if (height.trim().compareTo("null") == 0)
						height = "";
					if (nature.trim().compareTo("null") == 0)
						nature = "";
					if (birthplace.trim().compareTo("null") == 0)
						birthplace = "";
					if (tag.trim().compareTo("null") == 0)
						tag = "";
					// voicename and speedname, and their codes, keep their earlier values, taken from
					// the cache in onStart or from a list click, when the reply has no voice_type or
					// step_type object.
					if (voice_type != null) {
						voicename = voice_type.optString("param_value");
						voicecode = voice_type.optString("param_code");
					}
					if (step_type != null) {
						speedname = step_type.optString("param_value");
						speedcode = step_type.optString("param_code");
					}
					// optString never returns null, so these checks only matter when neither the
					// cache nor the reply has set the fields.
					if (voicename == null)
						voicename = "";
					if (speedname == null)
						speedname = "";

					robotInfo.setBirthplace(birthplace);
					robotInfo.setDevice_sid(device_sid);
					robotInfo.setHeight(height);
					robotInfo.setName(name);
					robotInfo.setNature(nature);
					robotInfo.setStep_type_name(speedname);
					robotInfo.setStep_type_code(speedcode);
					robotInfo.setTag(tag);
					robotInfo.setVoice_type_name(voicename);
					robotInfo.setVoice_type_code(voicecode);
					robotInfo.setWeight(weight);
					
					nameTextView.setText(name);
					soundTextView.setText(voicename);
					speedTextView.setText(speedname);
					birthplaceTextView.setText(birthplace);
					heightTextView.setText(height);
					weightTextView.setText(weight);
					natureTextView.setText(nature);
					tagTextView.setText(tag);

					// The reply is written back to the cache so the next onStart shows these
					// values before the network answers.
					SQLiteUtils.getInstance().insertRobotInfotable(userid, devicesn, name, voicename, voicecode, speedname, speedcode, birthplace,height,weight,nature,tag);
					break;
				// 获取参数列表成功
				case 286396688:
					// The shared list is emptied and the cached table for the active kind is
					// deleted first, so the server list fully replaces both instead of adding
					// duplicates.
					array.clear();
					JSONArray arr = (JSONArray) msg.obj;
					if(soundorspeed){
						SQLiteUtils.getInstance().deleteRobotSpeedtable(userid,devicesn);
					}else{
						SQLiteUtils.getInstance().deleteRobotSoundtable(userid,devicesn);
					}
					for (int i = 0; i < arr.length(); i++) {

						SoundAndSpeed soundAndSpeed = new SoundAndSpeed();
						JSONObject obj1 = arr.optJSONObject(i);
						String param_type = obj1.optString("param_type");
						String param_name = obj1.optString("param_name");
						String param_code = obj1.optString("param_code");
						String param_value = obj1.optString("param_value");
						soundAndSpeed.setParam_code(param_code);
						soundAndSpeed.setParam_name(param_name);
						soundAndSpeed.setParam_type(param_type);
						soundAndSpeed.setParam_value(param_value);
						array.add(soundAndSpeed);
						if(soundorspeed){
							SQLiteUtils.getInstance().insertRobotSpeedtable(userid,devicesn,param_type,param_name,param_code,param_value);
						}else{
							SQLiteUtils.getInstance().insertRobotSoundtable(userid,devicesn,param_type,param_name,param_code,param_value);
						}
					}

					if (array != null) {
						adapter = new Adapter(context);
						// listView is the one found by showDialog, which the row click handlers
						// call right after starting the list request.
						listView.setAdapter(adapter);
					}
					
					break;
				default:
					// Any reply code not handled above, including failures, only shows a server
					// error toast.
					showToast("服务器异常");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Exceptions from malformed replies are caught above, so the base handler always runs.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Caches the row's TextView in the row view's tag, so reused rows skip findViewById.
	 */
	class Holder {
		private TextView name;
	}

	class Adapter extends BaseAdapter {
		LayoutInflater inflater = null;
		Holder holder = null;
		boolean flag = false;
		Context context;

		@SuppressLint("UseSparseArrays")
		public Adapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the activity's array directly, so a new adapter is built whenever that field
			// is replaced.
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.eqtment_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				// 适配屏幕
				LinearLayout subject_ll = (LinearLayout) convertView
						.findViewById(R.id.subject_ll);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) subject_ll
						.getLayoutParams();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int screenHeight = displayMetrics.heightPixels;
				// Row height is one twelfth of the screen height, for example 1920 px gives 160 px
				// rows.
				linearParams.height = (screenHeight) / 12;
				subject_ll.setLayoutParams(linearParams);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();

			holder.name.setText(array.get(position).getParam_value());
			// The row whose value equals the current voice or speed name is shown in orange and
			// all others in black, marking the active choice.
			if(soundorspeed){
				if(speedname != null && speedname.equals(array.get(position).getParam_value())){
					holder.name.setTextColor(getResources().getColorStateList(R.drawable.font_selector_orange));
				}else{
					holder.name.setTextColor(getResources().getColorStateList(R.drawable.font_selector_black));
				}
			}else{
				if(voicename != null && voicename.equals(array.get(position).getParam_value())){
					holder.name.setTextColor(getResources().getColorStateList(R.drawable.font_selector_orange));
				}else{
					holder.name.setTextColor(getResources().getColorStateList(R.drawable.font_selector_black));
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the active kind's code and name change before the request; the handler
					// uses the new name for the label when the update succeeds.
					if(soundorspeed){
						speedcode=array.get(position).getParam_code();
						speedname=array.get(position).getParam_value();
					}else{
						voicecode=array.get(position).getParam_code();
						voicename=array.get(position).getParam_value();
					}
					Request request=new Request(RobotinfoActivity.this, handler);	
					try {
						// The update sends the current nickname and both codes, so the unchanged
						// setting is resent with its current code.
						request.updateRobotDeviceInfo(devicesn,name,voicecode,speedcode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});	
			return convertView;
		}
	}

	private void closewindow() {
		try {
			// Both the dialog and its view are cleared so nothing keeps the destroyed activity's
			// views.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();				
				dialog = null;
				Dialogview = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(RobotinfoActivity.this,MyfamilyActivity.class));
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			closewindow();			
			// Pending replies are dropped so the handler does not touch views or the dialog after
			// the activity is gone.
			handler.removeCallbacksAndMessages(null);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
