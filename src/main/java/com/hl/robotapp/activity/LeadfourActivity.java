/*
 * Runs the device binding step: it takes a Wi‑Fi name and password from the launching intent and,
 * on Next, sends them through SoundWaveTool, adding the stored phone number and a random code in
 * normal mode. Work flows through myHandler: message 1 sends the payload, 3 asks
 * Request.checkIsBinding about the same code, and 2 reports a timeout. In normal mode a 90-second
 * Timecount drives the waiting dialog and the polling, and a successful reply leads on to
 * LeadsixActivity. When the stored changewifi flag is "yes", only the credentials are sent, with
 * no timer, waiting dialog or polling.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.MyCannotDialog;
import com.hl.soundwave.SoundWaveTool;

import java.util.UUID;

@SuppressLint("HandlerLeak")
public class LeadfourActivity extends BaseActivity{
	private ImageView reback_btn;
	private ImageView close;
	private TextView name;
	private Button next;
	/**
	 * wifina and wifipass come from the intent extras; code is regenerated on every Next press and
	 * is the same value that is transmitted and later polled.
	 */
	private String wifina,wifipass,code;
	private ImageView pictures;
	/**
	 * Read once in onCreate from shared preferences; devicesn is replaced by msg.obj when the
	 * success case of myHandler runs.
	 */
	private String phonenumber,devicesn,changewifi;
	private MsgDialog dialog=null;
	private View Dialogview=null;
	private MyCannotDialog successdialog=null;
	private View successDialogview=null;
	/**
	 * Non-null only while a countdown runs; every stop path cancels and nulls it so a stale timer
	 * cannot still reach onFinish and post message 2.
	 */
	private Timecount time=null;
	private TextView timecount;
	/**
	 * Stops onTick from polling once the success case has run.
	 */
	private Boolean bingsuccess=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leadfour);
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		phonenumber=spt.readSharedPreferences("userName");
		devicesn=spt.readSharedPreferences("devicesn");
		changewifi=spt.readSharedPreferences("changewifi");
		SoundWaveTool.getInstance().init(this);
		Bundle bundle=this.getIntent().getExtras();
		wifina=bundle.getString("wifina");
		wifipass=bundle.getString("wifipass");
		reback_btn=(ImageView) findViewById(R.id.reback_btn);
		close=(ImageView) findViewById(R.id.close);
		name=(TextView) findViewById(R.id.name);
		next=(Button) findViewById(R.id.next);
		pictures=(ImageView) findViewById(R.id.pictures);
		pictures.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this, R.drawable.bongding_three));
		
		if(changewifi.trim().compareTo("yes")==0){
			name.setText("更换wifi");
		}
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog(true);
			}
		});
		
		reback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only normal mode starts the 90 s countdown and the waiting dialog; change-Wi‑Fi
				// mode just transmits.
				if(changewifi.trim().compareTo("yes")!=0){
					time=new Timecount(90000,1000);
					time.start();
					showTimeOutDialog(true);
				}
				// A UUID string begins with 8 hex digits before its first hyphen, so code is those
				// 8 characters.
				code=UUID.randomUUID().toString().substring(0, 8);
				myHandler.sendEmptyMessage(1);
				// Keeps a second press from starting another transmission and timer; only message
				// 4 turns the button back on.
				next.setEnabled(false);
			}
		});
	}
	
	/**
	 * Exit confirmation; the view and MsgDialog are built once and reused, while the text and
	 * listeners are set again on each show.
	 */
	private void showDialog(boolean isShow){
		try {
			if(isShow){
				if(Dialogview==null){
					Dialogview=LayoutInflater.from(this).inflate(R.layout.delete_dialog, null);
				}
				TextView note = (TextView)Dialogview.findViewById(R.id.note);
				Button cancel=(Button)Dialogview.findViewById(R.id.cancel);
				Button sure=(Button)Dialogview.findViewById(R.id.sure);
				if(changewifi.trim().compareTo("yes")==0){
					note.setText("确定退出更换WIFI？");
				}
				else{
					note.setText("确定退出连接配置？");
				}

				cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

				sure.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Leaving stops the countdown and the sound-wave recording before
						// finishing, so neither outlives the screen.
						dialog.dismiss();
						if(time!=null){
							time.cancel();
							time=null;
						}
						SoundWaveTool.getInstance().stopRec();
						LeadfourActivity.this.finish();
						LeadfourActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				});
				if(dialog==null){
					dialog=new MsgDialog(this, Dialogview);
				}
				dialog.show();
				setMsgDialogSize(dialog, 3, 3, 2);
			}else{
				if(dialog != null){
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Success dialog; it is made non-dismissable by the back key, so the OK button is the way
	 * forward.
	 */
	private void showsuccessDialog(boolean isShow){
		try {
			if(isShow){
				if(successDialogview==null){
					successDialogview = LayoutInflater.from(this).inflate(R.layout.boding_success_dialog, null);
				}
				Button ok=(Button)successDialogview.findViewById(R.id.ok);
				ok.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intents=new Intent(LeadfourActivity.this,LeadsixActivity.class);
						Bundle bundles=new Bundle();
						// Passes the serial taken from the successful reply, not the one read from
						// preferences.
						bundles.putString("devicesn", devicesn);
						intents.putExtras(bundles);
						LeadfourActivity.this.startActivity(intents);
						successdialog.dismiss();
						LeadfourActivity.this.finish();
						LeadfourActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					};
				});
				if(successdialog==null){
					successdialog=new MyCannotDialog(this, successDialogview);
				}
				successdialog.show();
				setMyCannotDialogSize(successdialog, 3, 4, 2);
				setMyCannotDialogCannotReturn(successdialog, true);
			}else{
				if(successdialog != null){
					successdialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private MyCannotDialog timedialog=null;
	private View timeDialogview=null;
	private AnimationDrawable animationDrawable=null;
	
	private void showTimeOutDialog(boolean isShow){
		try {
			if(isShow){
				if(timeDialogview==null){
					timeDialogview = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
				}
				// timecount is only assigned here, and Timecount.onTick writes to it; the Next
				// handler calls this right after time.start().
				timecount=(TextView) timeDialogview.findViewById(R.id.tip);
				ImageView progressBar1=(ImageView) timeDialogview.findViewById(R.id.progressBar1);
				timecount.setWidth(ScreenUtils.getScreenWidth(this) / 4 * 3);
				timecount.setHeight(ScreenUtils.getScreenHeight(this) / 12);
				// The drawable is taken from the image again only after a stop path has nulled it.
				if(animationDrawable ==null){
					animationDrawable=(AnimationDrawable)progressBar1.getDrawable();
				}
				animationDrawable.start();
				if(timedialog==null){
					timedialog=new MyCannotDialog(this, timeDialogview);
				}
				timedialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						// Back on the waiting dialog aborts the whole attempt: recording,
						// countdown and animation are all stopped.
						if(keyCode == KeyEvent.KEYCODE_BACK){
							SoundWaveTool.getInstance().stopRec();
							if(time!=null){
								time.cancel();
								time=null;
							}
							if(animationDrawable != null && animationDrawable.isRunning()){
								animationDrawable.stop();
								animationDrawable=null;
							}
							timedialog.dismiss();
						}
						// Returning false leaves the key event unconsumed, so normal dialog
						// handling still runs.
						return false;
					}
				});
				timedialog.show();
			}else{
				if(timedialog != null){
					timedialog.dismiss();
				}
				if(animationDrawable != null && animationDrawable.isRunning()){
					animationDrawable.stop();
					animationDrawable=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Boolean flag=false;
	/**
	 * Serves both this activity's own steps (1–4) and the Request built in case 3, which is given
	 * this handler.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 286392592:
				// Marks success, takes the device serial from msg.obj, stops the countdown so
				// onFinish cannot report failure, then swaps the waiting dialog for the success
				// dialog.
				bingsuccess =true;
				devicesn=msg.obj.toString();
				if(time!=null){
					time.cancel();
					time=null;
				}
				showTimeOutDialog(false);
				showsuccessDialog(true);
				break;
			case 2232593:
				// Clears the flag, so polling continues on later ticks.
				bingsuccess=false;
				break;
			case 16851456:
				break;
			// Any what value not listed lands here, including codes from the request other than
			// the three handled ones.
			default:
				showToast("服务器异常");
				break;
			case 1:
				// Fields are joined with "\r"; normal mode sends name, password, phone number and
				// code, change-Wi‑Fi mode only name and password.
				if(changewifi.trim().compareTo("yes")==0){
					SoundWaveTool.getInstance().sendBindInfo(wifina+"\r"+wifipass,4);
				}
				else{
					SoundWaveTool.getInstance().sendBindInfo(
							wifina+"\r"+wifipass+"\r"+phonenumber+"\r"+code,4);
				}
				break;
			case 2:
				// Reached from Timecount.onFinish when no success arrived within 90 s.
				SoundWaveTool.getInstance().stopRec();
				showTimeOutDialog(false);
				showFailDialog(true, "绑定失败，请重试");
				if(time!=null){
					time.cancel();
					time=null;
				}
				break;
			case 4:
				next.setEnabled(true);
				break;
			case 3:
				// Change-Wi‑Fi mode never starts a timer, so this check only matters if message 3
				// is sent some other way.
				if(changewifi.trim().compareTo("yes")!=0){
					Request request=new Request(LeadfourActivity.this ,myHandler);
					request.checkIsBinding(code);
				}
				Log.e("声波", "请求绑定是否成功");
				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Returns to LeadthreeActivity explicitly, after stopping the countdown and recording, rather
	 * than just finishing.
	 */
	public void exit() {
		if(time!=null){
			time.cancel();
			time=null;
		}
		SoundWaveTool.getInstance().stopRec();
		Intent intent = new Intent();
		intent.setClass(this, LeadthreeActivity.class);
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * Drops each dialog and its view only if it is showing; hidden dialogs keep their references.
	 */
	private void closewindow(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
			Dialogview=null;
		}
		if(successdialog != null && successdialog.isShowing()){
			successdialog.dismiss();
			successdialog=null;
			successDialogview=null;
		}
		if(timedialog != null && timedialog.isShowing()){
			timedialog.dismiss();
			timedialog=null;
			timeDialogview=null;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Pending handler messages are dropped and the countdown is stopped so late polls or
			// results do not touch views after destruction.
			myHandler.removeCallbacksAndMessages(null);
			if(time!=null){
				time.cancel();
				time=null;
			}
			closewindow();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Counts down on the main thread; ticks update the waiting text and trigger polls, and the end
	 * posts message 2.
	 */
	class Timecount extends CountDownTimer
	{
		public Timecount(long millisInFuture,long countDownInterval)
		{
			super(millisInFuture,countDownInterval);
		}
		@Override
		public void onFinish()
		{
			Message message=new Message();
			message.what=2;
			myHandler.sendMessage(message);
		}
		@Override
		public void onTick(long millisUntilFinished)
		{
			timecount.setText("正在拼命连接中("+millisUntilFinished/1000+")");
			// Polls every fifth whole second below 75 until success; e.g. 70400 ms gives 70, 70 %
			// 5 == 0, so message 3 is sent, while 74999 ms gives 74 and is skipped, so the first
			// 15 s pass without a poll.
			if(!bingsuccess && (millisUntilFinished/1000<75) && ((millisUntilFinished/1000)%5==0)){
				myHandler.sendEmptyMessage(3);
			}
		}
	}
}
