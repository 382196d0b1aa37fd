/*
 * Drives the side menu. It shows the logged-in user's name and head image and the list of bound
 * robots, first from SQLite and then refreshed through Request.getUserInfo, whose reply in handler
 * is also written back to the database. Tapping a robot saves its serial, ip, name and role to
 * shared preferences and asks HomepageActivity to switch content. The other rows start the
 * add-device, change-wifi, settings and personal-info screens, and the buy row fetches a parameter
 * whose value is opened as a link. The refresh broadcast reloads the device list and user info;
 * its receiver is registered in onCreateView and removed in onDetach.
 */
package com.hl.robot.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.robot.adapter.LeftFragmentAdapter;
import com.hl.robot.data.UserBondingRobotInfo;
import com.hl.robot.data.UserDetailInfo;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.MyToast;
import com.hl.robot.utils.ReadAssets;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robot.utils.Utils;
import com.hl.robotapp.activity.HomepageActivity;
import com.hl.robotapp.activity.LeadoneActivity;
import com.hl.robotapp.activity.LeadthreeActivity;
import com.hl.robotapp.activity.LeadtwoActivity;
import com.hl.robotapp.activity.PersoninfoSetActivity;
import com.hl.robotapp.activity.R;
import com.hl.robotapp.activity.SetActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LeftFragment extends Fragment implements View.OnClickListener {
	
	
	private ListView eqlist = null;
	private TextView info = null;
	private String userid = null;
	private String username = null;
	private String headurl = null;
	/**
	 * Head image address from the local user record. The handler compares it with the server-built
	 * address so the image is reloaded only when it differs.
	 */
	private String localpath_url = null;
	/**
	 * Built in the handler as baseUrl + "/robot/" + the face picture path from the reply; for
	 * baseUrl B and path h it is B/robot/h.
	 */
	private String sever_localpath_url = null;
	private String baseUrl = null;
	private ImageView head = null;
	private Context context = null;
	/**
	 * True while a buy-link request may be sent. The buy row sets it false after sending, and the
	 * handler sets it true again on each reply code except the user-info reply.
	 */
	private boolean isgetUrl = true;
	/**
	 * Marks the PersoninfoSetActivity launch in onActivityResult.
	 */
	private static final int CODE_REQUEST = 160;
	private List<UserBondingRobotInfo> array = null;
		@Override  
	    public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	    }  
	    @Override  
	    public void onAttach(Activity activity) {  
	        super.onAttach(activity);  
	    }  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.equipage_list, null);
		context = getActivity();
		registerBoradcastReceiver();
		// Reset so a recreated view can request the buy link again.
		isgetUrl = true;
		array = new ArrayList<UserBondingRobotInfo>();
		//读取配置文件
		AssetManager assetManager = context.getAssets();
		// Read from the assets file configure.properties under key baseUrl; it is used only to
		// build the head image address.
		baseUrl = ReadAssets.readAssets(context, assetManager, "configure.properties", "baseUrl");
		LinearLayout buy = (LinearLayout) view.findViewById(R.id.buy);
		LinearLayout changewifi = (LinearLayout) view.findViewById(R.id.changewifi);
		RelativeLayout add = (RelativeLayout) view.findViewById(R.id.add);
		LinearLayout set = (LinearLayout) view.findViewById(R.id.set);
		LinearLayout personset = (LinearLayout) view.findViewById(R.id.personset);
		info = (TextView) view.findViewById(R.id.info);
		eqlist = (ListView) view.findViewById(R.id.eqlist);
		head = (ImageView) view.findViewById(R.id.head);
		// Needs head and context set above.
		setHeadSize();
		buy.setOnClickListener(this);
		add.setOnClickListener(this);
		set.setOnClickListener(this);
		changewifi.setOnClickListener(this);
		// This value is the key for both the local user record and device list and for the
		// getUserInfo request.
		userid = SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("userName");
		// Runs after info, eqlist, head and userid are assigned, because loadData uses all four.
		loadData();
		eqlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            	String user_sid= null,name= null,devicesn= null,role_name= null,robotip= null;
            	UserBondingRobotInfo userBondingRobotInfo = new UserBondingRobotInfo();
            	// Only the serial, ip, name and role of the copy are read below; user_sid is
            	// copied but not saved.
            	user_sid = array.get(position).getUser_sid();
            	name = array.get(position).getName();
            	devicesn = array.get(position).getDevicesn();
            	role_name = array.get(position).getRole_name();
            	robotip = array.get(position).getRobotip();
            	userBondingRobotInfo.setUser_sid(user_sid);
            	userBondingRobotInfo.setName(name);
            	userBondingRobotInfo.setDevicesn(devicesn);
            	userBondingRobotInfo.setRole_name(role_name);
            	userBondingRobotInfo.setRobotip(robotip);
            	// When the tapped serial matches the saved one, only ip, name and role are
            	// rewritten. Otherwise the serial is saved too, so both branches leave the same
            	// four values stored.
            	if(userBondingRobotInfo.getDevicesn().trim().compareTo(SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn")) == 0){
            		SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("robotip",robotip);
        			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("robotname",name);
        			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("role_name",role_name);
            	}else{
            		SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("devicesn",devicesn);
        			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("robotip",robotip);
        			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("robotname",name);
        			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("role_name",role_name);
            	}
            	// The adapter is rebuilt over the same list after the preferences change, then
            	// switchFragment hands control to the activity.
            	LeftFragmentAdapter adapter = new LeftFragmentAdapter(context,array);
        		eqlist.setAdapter(adapter);
        		switchFragment();
              }
	       });
		personset.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// v is the personset row, so the lookup finds the head image inside it.
				ImageView imageView = (ImageView) v.findViewById(R.id.head);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The head is darkened by -30 while pressed and restored on up or cancel; only
					// the up event opens the personal-info screen.
					Utils.changeLight(imageView, -30);
					break;
				case MotionEvent.ACTION_UP:
					Utils.changeLight(imageView, 0);
					Intent intent = new Intent(getActivity(),
							PersoninfoSetActivity.class);				
					// Started for a result so onActivityResult can refresh the name and head
					// image.
					startActivityForResult(intent, CODE_REQUEST);
					getActivity().overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					break;
				case MotionEvent.ACTION_CANCEL:
					Utils.changeLight(imageView, 0);
					break;
				}
				// Returning true consumes every touch on this row, so the row needs no click
				// listener.
				return true;
			}
		});
		return view;
	}
	private void loadData() {
		//加载本地用户信息
        UserDetailInfo detailInfo = SQLiteUtils.getInstance().getLogUserInfo(userid);
        // With no local record, the name and head stay as laid out until the getUserInfo reply
        // arrives.
        if (null != detailInfo) {
        	username = detailInfo.getUser_name();
			headurl = detailInfo.getFace_picture_url();
			localpath_url = detailInfo.getLocalpath_url();
			info.setText(username);
			if(localpath_url != null)
			BitmapUtils.getInstance().LoadNetHead(localpath_url,head);
        }
		//加载本地设备列表
		array = SQLiteUtils.getInstance().getlocalDeviceList(userid);
		// A null list leaves the current adapter in place.
		if(array != null){
			LeftFragmentAdapter adapter = new LeftFragmentAdapter(context,array);
			eqlist.setAdapter(adapter);
		}
		Request request = new Request(getActivity(), handler);
		request.getUserInfo(userid);
	}
	/**
	 * Sizes the head image square from the screen. The side is the smaller of 3/10 of the width
	 * and half of 3.4/12 of the height, minus 10. For a 1080x1920 screen, 324 exceeds 272, so the
	 * side is 272 - 10 = 262.
	 */
	private void setHeadSize() {
		int weight = ScreenUtils.getScreenWidth(context);
		int height = ScreenUtils.getScreenHeight(context);
		int radius;
		if(weight/10*3 > (height/12*3.4)/2){
			radius = (int) ((height/12*3.4)/2);
		}else{
			radius = weight/10*3;
		}
	    ViewGroup.LayoutParams para = head.getLayoutParams();
		para.height = radius-10;
		para.width = radius-10;
	    head.setLayoutParams(para);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 286396688: {//打开购买链接
					isgetUrl = true;
					JSONArray arr = (JSONArray) msg.obj;
					// Only the first object's param_value is used as the link; isgetUrl is already
					// reset, so a failed open still allows another tap.
					String buyurl = arr.optJSONObject(0).optString("param_value");
					try
					{
					   Uri uri = Uri.parse(buyurl);
					   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					   // Any failure to parse or start the view intent is caught and shown as a
					   // toast instead.
					   startActivity(intent);
					}catch (Exception e)
					{
						MyToast.getInstance().showToast(getActivity(),"无法打开链接，请确认已安装浏览器");
					}
				}
				  break;
				case 17956864: {//获取用户信息
					UserDetailInfo userDetailInfo = (UserDetailInfo) msg.obj;
					username = userDetailInfo.getUser_name();
					if(getActivity() != null){
						SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("usernickname", username);
					}
					headurl = userDetailInfo.getFace_picture_url();
					// The server-built address is later compared with localpath_url.
					sever_localpath_url = baseUrl + "/robot/"+headurl;
					if(!sever_localpath_url.equals(localpath_url))
					BitmapUtils.getInstance().LoadNetHead(sever_localpath_url,head);
					
					// Saves the name, user id, face path and server address for this user, passing
					// null or 0 for the other columns.
					SQLiteUtils.getInstance().insertLogUserInfoTable(null,username, userid, null, null, null, null,null, 0, 0,headurl,sever_localpath_url,null);//存入登录用户信息
					// A literal "null" name is shown as a single space, but the preference and
					// database row above keep "null".
					if(username.equals("null")){
						username = " ";
					}
					info.setText(username);
				}
				break;
				case 16851456:
					isgetUrl = true;
					break;
				case 16851473:
					isgetUrl = true;
					break;
				// Unknown codes re-enable the buy row only while the fragment is attached.
				default:{
					if(getActivity() != null){
						isgetUrl = true;
					}
				}
				  break;
			} 
			super.handleMessage(msg);
		}
	};
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			// The add flow clears "changewifi", while the change-wifi row sets it to "yes", so the
			// two flows differ by this preference.
			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("where","");
			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("changewifi","");
			// Below Ice Cream Sandwich the flow starts at LeadoneActivity; otherwise it starts at
			// LeadtwoActivity.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				startActivity(new Intent(getActivity(),LeadoneActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Intent intent = new Intent(getActivity(),LeadtwoActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		case R.id.changewifi:
			SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("changewifi","yes");
			startActivity(new Intent(getActivity(),LeadthreeActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			break;
		case R.id.buy:
			// Further taps do nothing until the handler sets the flag back to true.
			if (isgetUrl) {
				Request request = new Request(getActivity(), handler);
				try {
					request.getParamList("buyrobot");
				} catch (Exception e) {
					e.printStackTrace();
				}
				isgetUrl = false;
			}
			break;
		case R.id.set:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SetActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			break;
		default:
			break;
		}
	}
	 //完成Fragment间的切换  
    private void switchFragment() {  
    	// The cast needs the host activity to be HomepageActivity; any other host throws
    	// ClassCastException.
    	HomepageActivity fca = (HomepageActivity) getActivity();
    	fca.switchConent();          
    }  
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		switch (requestCode){
		case CODE_REQUEST:
			// The name comes from the "name" extra, while the head image is reloaded from the
			// local database record, not from the intent.
			if(null != intent){
				username = intent.getStringExtra("name");
				info.setText(username);
				UserDetailInfo detailInfo = SQLiteUtils.getInstance().getLogUserInfo(userid);
				if(detailInfo != null){
					localpath_url = detailInfo.getLocalpath_url();
					BitmapUtils.getInstance().LoadNetHead(localpath_url,head);
				}
			}
			break;
		default:
			break;
	  }
	  super.onActivityResult(requestCode, resultCode, intent);
	}
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("org.crazyit.action.refuse");
		// 注册广播
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.crazyit.action.refuse")) {
					// The device list is replaced only when the database returns a non-null list;
					// the user info request is sent in either case.
					Request request = new Request(getActivity(), handler);
					//加载本地设备列表
					array = SQLiteUtils.getInstance().getlocalDeviceList(userid);
					if(array != null){
						LeftFragmentAdapter adapter = new LeftFragmentAdapter(context,array);
						eqlist.setAdapter(adapter);
					}
					request.getUserInfo(userid);
			}
		}
	};
	public void onDetach() {
		// Matches the registration in onCreateView.
		context.unregisterReceiver(mBroadcastReceiver);
		array.clear();
		super.onDetach();
	}
}
