/*
 * Runs a connect screen that reaches a robot over a socket and then opens the video player. A tap
 * stores this fragment's handler, the saved robot IP and the device SN in the shared Socketdata
 * singleton, then signals SocketClientControl. The handler reacts to the numeric message codes
 * posted back by Request and, through Socketdata, by the socket code. Socketdata's connect counter
 * decides whether an IP lookup result triggers another socket attempt. A broadcast refreshes the
 * button's visibility and starts a fresh IP lookup. Two reusable dialogs, loading and failure,
 * report progress and errors.
 */
package com.hl.robot.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.Request;
import com.hl.robot.socket.SocketClientControl;
import com.hl.robot.socket.Socketdata;
import com.hl.robot.utils.MyToast;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MyCannotDialog;
import com.hl.robotapp.activity.R;
import com.hl.robotapp.activity.VideoPlayerTestActivity;

public class FragmentControl extends Fragment {
	
	private ImageView connect=null;
	private Context context=null;
	/**
	 * Main-thread handler for all results; every branch runs inside try/catch, so a null
	 * getActivity() or a null msg.obj is only printed and super.handleMessage still runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Starts an IP lookup for the saved SN; the lookup's outcome comes back to this
				// same handler.
				case 17895424:
					Log.e("FragmentControl", "开始获取最新Ip");
					Request request=new Request(getActivity(), handler);
					request.findIpByDeviceSn(SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn"));
					break;
				// A found IP is saved to preferences and Socketdata, but a new socket attempt
				// (code 269619728) is sent only while the counter is in 4..6.
				case 554832417:
					String newip = msg.obj.toString();
					SharedPreferencesTools.getInstance(getActivity()).saveSharedPreferences("robotip", newip);
					Log.e("获取Ip", "第"+Socketdata.getInstance().getCountConnectSocket()+"次成功："+newip);
					Socketdata.getInstance().setRobotip(newip);
					if(Socketdata.getInstance().getCountConnectSocket()>3&&Socketdata.getInstance().getCountConnectSocket()<=6)
					{
						SocketClientControl.getInstance().getHandler().sendEmptyMessage(269619728);
					}
					
					Log.e("获取Ip", "成功");
					break;
				// A failed lookup retries (538055184) and bumps the counter only in the 4..6
				// range. Example: counter 4 becomes 5 and the log reports failure 4. Outside the
				// range the counter stays and nothing is resent.
				case 571613729:
					if(Socketdata.getInstance().getCountConnectSocket()>3&&Socketdata.getInstance().getCountConnectSocket()<=6)
					{
						SocketClientControl.getInstance().getHandler().sendEmptyMessage(538055184);
						int count=Socketdata.getInstance().getCountConnectSocket();
						count++;
						Socketdata.getInstance().setCountConnectSocket(count);
					}
					
					Log.e("获取Ip", "第"+(Socketdata.getInstance().getCountConnectSocket()-1)+"次失败");
					break;
				case 16851456:
					if(Socketdata.getInstance().getCountConnectSocket()>3&&Socketdata.getInstance().getCountConnectSocket()<=6)
					{
						SocketClientControl.getInstance().getHandler().sendEmptyMessage(538055184);
						int count=Socketdata.getInstance().getCountConnectSocket();
						count++;
						Socketdata.getInstance().setCountConnectSocket(count);
					}
					
					Log.e("获取Ip", "第"+(Socketdata.getInstance().getCountConnectSocket()-1)+"次失败");
					break;
				// A socket timeout always bumps the counter and retries. Repeated timeouts from 1
				// therefore walk it into the 4..6 window, where IP-lookup results can trigger
				// retries.
				case 554701072:
					Log.e("socket","连接超时");
					int Count=Socketdata.getInstance().getCountConnectSocket();
					Count++;
					Socketdata.getInstance().setCountConnectSocket(Count);
					SocketClientControl.getInstance().getHandler().sendEmptyMessage(538055184);
					break;
				// Shown when the connection is given up: the loading dialog is swapped for a
				// failure message.
				case 17960960:
					showDialog(false, "");
					showFailDialog(true, "无法连接到该机器人，请检查机器人是否处于开机状态且已连接WIFI？");
					break;
				// Connected: both dialogs close, queued commands are dropped and the counter
				// returns to 1 before the player opens. The activity check skips navigation if the
				// fragment is detached.
				case 554832416:
					showDialog(false, "");
					showFailDialog(false, "");
					Socketdata.getInstance().getBlockingQueue().clear();
					Socketdata.getInstance().setCountConnectSocket(1);
					if(getActivity()!=null)
					{
						Intent intent=new Intent();
						intent.setClass(getActivity(), VideoPlayerTestActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					break;
				// Queues a stop command for whatever drains Socketdata's blocking queue.
				case 537006625:
					Socketdata.getInstance().getBlockingQueue().add("stop\r\n");
					break;
				// Sends 17961504 to the socket handler, hides the loading dialog (its text
				// argument is ignored when hiding) and shows msg.obj as the failure text.
				case 538055200:
					Log.e("FragmentControl", "SN码不匹配");
					SocketClientControl.getInstance().getHandler().sendEmptyMessage(17961504);
					showDialog(false, "正在连接机器人，请稍后…");
					String breakcode =msg.obj.toString();
					showFailDialog(true, breakcode);
					break;
				case 554701344:
					break;
				case 17961232:
					SocketClientControl.getInstance().getHandler().sendEmptyMessage(538055184);
					break;
				default:
					MyToast.getInstance().showToast(getActivity(), "服务器异常");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * Inflates without a parent. context must be set before registerBoradcastReceiver, which
	 * registers through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fargment_control, null);
		context=getActivity();
		registerBoradcastReceiver();
		connect=(ImageView)view.findViewById(R.id.connect);
		
		//设为不可见
		String devicesn=SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn");
		// With no saved device SN the connect button stays hidden, so the click path below needs a
		// bound device.
		if(devicesn.trim().compareTo("")==0)
		{
			connect.setVisibility(View.INVISIBLE);
		}
		
		connect.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Socketdata is filled and the counter reset to 1 before any attempt, so the
				// handler's range checks start fresh. If SocketClientControl has no handler yet,
				// nothing is sent and no dialog appears.
				if (Utils.isWifi(context)) {
					Socketdata.getInstance().setHandler(handler);
					Socketdata.getInstance().setRobotip(SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("robotip"));
					Socketdata.getInstance().setDevices(SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn"));
					Socketdata.getInstance().setIsrevice(true);
					Socketdata.getInstance().setCountConnectSocket(1);
					if(SocketClientControl.getInstance().getHandler()!=null)
					{
						showDialog(true, "正在连接机器人，请稍后…");
						// The first attempt is posted after 1000 ms, while the loading dialog is
						// already showing.
						SocketClientControl.getInstance().getHandler().sendEmptyMessageDelayed(538055184, 1000);
					}
							
				} else {
					showFailDialog(true, "请检查您是否连接WIFI或者WIFI状态是否良好");
				}
			}
		});
		
		return view;
	}
	/**
	 * On the refresh action, re-reads the SN, shows or hides the connect button to match, and
	 * starts an IP lookup whose result goes to handler.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	     @Override
	     public void onReceive(Context context, Intent intent) {
	         //判断Action
	         if (intent.getAction().equals("org.crazyit.action.refuse")) {
	        	 String devicesn=SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn");
	        	 if(devicesn.trim().compareTo("")==0)
					{
						connect.setVisibility(View.INVISIBLE);
					}
				else
				{
					connect.setVisibility(View.VISIBLE);
				}
				Request request=new Request(getActivity(), handler);
				request.findIpByDeviceSn(devicesn);
	        	 
	         }
	     }
	   };
		   
	/**
	 * Registered against the activity context in onCreateView and removed in onDetach, so the two
	 * calls must stay paired.
	 */
	private void registerBoradcastReceiver() {
	     IntentFilter myIntentFilter = new IntentFilter();
	     myIntentFilter.addAction("org.crazyit.action.refuse");
	     context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private MyCannotDialog Faildialog=null;
	private View FailDialogview=null;
	/**
	 * The dialog view and the dialog are built once and reused. Each show rebinds the text and
	 * sizes. Example: on a 1080×1920 screen the width is 1080/4*3 = 810 and the height is 1920/12
	 * = 160; integer division happens before the multiply.
	 */
	private void showFailDialog(boolean isShow, String note) {
		
		if (isShow) {
			if (FailDialogview == null) {
				FailDialogview = LayoutInflater.from(context).inflate(
						R.layout.register_dialog, null);
			}
			
			TextView Textnote=(TextView) FailDialogview.findViewById(R.id.note);
			Button confirm=(Button)FailDialogview.findViewById(R.id.confirm);
			
			Textnote.setMinimumHeight(ScreenUtils.getScreenHeight(getActivity())/12);
			Textnote.setWidth(ScreenUtils.getScreenWidth(getActivity())/4*3);
			confirm.setWidth(ScreenUtils.getScreenWidth(getActivity())/4*3);
			confirm.setHeight(ScreenUtils.getScreenHeight(getActivity())/12);
			Textnote.setText(note);
			confirm.setText("确定");
			// The listener refers to Faildialog, which is assigned below before any click can
			// happen.
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Faildialog.dismiss();
				}
			});
			if (Faildialog == null) {
				Faildialog = new MyCannotDialog(context, FailDialogview);
			}
			Faildialog.show();
			// Consuming the back key means only the confirm button closes this dialog.
			Faildialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}else {
			//隐藏
			if (Faildialog != null) {
				Faildialog.dismiss();
			}
		}
		
	}
	private MyCannotDialog dialog = null;
	private View loadingDialogview=null;
	private AnimationDrawable animationDrawable = null;
	/**
	 * Loading dialog with a frame animation. Hiding dismisses it and stops the animation; the
	 * drawable reference is cleared only if it was still running.
	 */
	public void showDialog(boolean isShow,String msg) {
		
		try {
			if (isShow) {
				if (loadingDialogview == null) {
					loadingDialogview = LayoutInflater.from(getActivity()).inflate(
							R.layout.loading_dialog, null);
				}
				
				TextView tipView=(TextView)loadingDialogview.findViewById(R.id.tip);
				ImageView progressBar1=(ImageView) loadingDialogview.findViewById(R.id.progressBar1);
				tipView.setText(msg);
				tipView.setWidth(ScreenUtils.getScreenWidth(getActivity())/4*3);
				tipView.setHeight(ScreenUtils.getScreenHeight(getActivity())/12);
				animationDrawable = (AnimationDrawable) progressBar1.getDrawable();
				animationDrawable.start();
				if (dialog == null) {
					dialog = new MyCannotDialog(getActivity(), loadingDialogview);
				}
				dialog.show();
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});
			}
			else {
				//隐藏
				if (dialog != null) {
					dialog.dismiss();
				}
				if (animationDrawable != null) {
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
						animationDrawable = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Unregisters with the same context used to register; this needs onCreateView to have run
	 * first.
	 */
	@Override
	public void onDetach() {
		context.unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}
	
}
