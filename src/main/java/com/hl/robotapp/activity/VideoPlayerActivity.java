/*
 * Lets the user drive a robot over a TCP socket while showing its RTSP video stream through
 * LibVLC, and lets them take snapshots and short recordings that are saved locally and logged in
 * the database. onCreate reads the robot IP and device SN from saved settings and starts
 * SocketConnectManager. SocketClientControl opens the socket and starts a reader and a writer that
 * share blockingQueue and the isrevice flag; the device SN is queued first, and the robot's OK,
 * FAILED or heartbeat replies decide what happens next. The direction buttons only set flags and
 * post SOCKET_SENDMSG, and control() turns those flags into the command that is queued. Worker
 * threads and timers post messages to sokectHandler, which makes most of the state and UI changes
 * on the main thread; video is started only on CONNECT_VLC once the socket is connected, and
 * connectHandler reacts to the player's events.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.thread.UploadUtil;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.MyTimeCount;
import com.hl.robot.utils.MyToast;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, IVideoPlayer{
	private SurfaceView surfaceView=null;
	private TextView mTextTime=null;//录像时间
	private ImageView connectVlc=null,videoRecord=null,forward=null;//播放,录像
	private ImageButton back=null,left=null,right=null;
	private SurfaceHolder surfaceHolder = null;//视频
	private Context context;
	/**
	 * Direction flags read by control(); each touch listener refuses a press while the opposite
	 * direction's flag is set, so forward and back are never both true, and neither are left and
	 * right.
	 */
	private boolean forwardflag=false,backflag=false,leftflag=false,rightflag=false;
	/**
	 * Shared by the current SocketClientControl's reader and writer loops; set true at the start
	 * of each attempt and cleared by closeSocket, a failed attempt, or end of stream.
	 */
	private boolean isrevice=true;//接收socket数据的线程是否继续运行
	private boolean isfirst=true;//判断是否是第一次开启录像
	private boolean isconnect=false;//判断视频是否已经连接
	private String robotip=null,userid=null,devicesn=null,username=null,vediopath=null;//控制机器人ip,录像路径,录像名
	private Socket s = null;//socket连接
	private SocketClientControl clientThread = null;
	private Thread ReadThread = null,WriteThread=null;//接收线程
	private MyTimeCount heartcount = null;//心跳包计时器
	/**
	 * Counts reconnect attempts; SocketConnectManager increments it before acting, so resetting it
	 * to 1 makes the next attempt the first direct connect (count 2).
	 */
	private int CountConnectSocket=1;//重连socket的次数
	/**
	 * Restarted at each connect attempt and cancelled on SN_CONNECTED, so an SN reply that does
	 * not arrive in time triggers another SOCKET_CONNECT.
	 */
	private MyTimeCount SnTimeCount = null;//10秒后socket没校验通过，需要重连socket
	private MyTimeCount Connecttime = null;//连接加载框超时关闭
	
	private LibVLC mLibVLC=null;//VLC
    private EventHandler em=null;//VLC监听
    
    /**
     * Last video size and sample aspect ratio reported by VLC; only mSarDen has an explicit
     * initial value, and the int fields start at 0 either way.
     */
    private int mVideoHeight, mVideoWidth,mSarNum,mSarDen=0;//视频属性
	private static final int SURFACE_SIZE = 3;
	
	//sokectHandler消息
	private static final int SOCKET_CONNECT = 0;//重连socket
	private static final int SN_CONNECTED = 1;//SN校验成功
	private static final int SOCKET_TOCLOSE = 2;//关闭socket
	private static final int START_RECORDING = 4;//开始录像成功
	private static final int START_RECORDING_FAIL = 5;//开始录像失败
	private static final int SAVA_LOCAL_SUCCESS = 6;//保存到本地成功
	private static final int SOCKET_SENDMSG = 7;//发送控制指令
	private static final int VIDEO_TOCLOSE = 8;//连接视频超时
	private static final int CONNECT_VLC = 10;//连接视频
	private static final int VIDEOBACK = 11;//返回
	private static final int VLC_SNAPSHOT = 12;//截图
	private static final int VLC_VIDEORECORD = 13;//录像
	/**
	 * Results of Request.findIpByDeviceSn, handled in sokectHandler; SOCKET_LASTED carries the new
	 * IP in msg.obj, and both failure codes lead to the next reconnect step.
	 */
	private static final int FIND_IP_ERROR = 16851456;//获取最新ip失败
	private static final int SOCKET_LASTED = 554832417;//获取最新ip成功
	private static final int FIND_IP_FAILED = 571613729;//获取最新ip失败
	
	private Timer timer=null;//录像时间
	private TimerTask task=null;//录像时间
	/**
	 * Outgoing strings for WriteThread: the device SN right after connecting, then the drive
	 * commands produced by control().
	 */
	private LinkedBlockingQueue<String> blockingQueue=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		this.setOverRideKeyDown(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置不自动锁屏
		ActivityManager.getInstance().addActivity(this);
		context=VideoPlayerActivity.this;
		blockingQueue=new LinkedBlockingQueue<String>();
		setupView();

		robotip=spt.readSharedPreferences("robotip");
		devicesn=spt.readSharedPreferences("devicesn");
		userid=spt.readSharedPreferences("userName");
		username=spt.readSharedPreferences("usernickname");
		
		// Heartbeat watchdog of 5 s; the code 9 passed here is the one that sokectHandler's case 9
		// treats as a lost connection.
		if (heartcount == null) {
			heartcount = new MyTimeCount(5 * 1000, 1000, sokectHandler,9);
		}
		if(SnTimeCount==null){
			SnTimeCount = new MyTimeCount(10 * 1000, 1000, sokectHandler,SOCKET_CONNECT);
		}
		
		// Starting at 1 makes the first SocketConnectManager call a direct connect to the saved
		// IP.
		CountConnectSocket = 1;
		SocketConnectManager();
		
		final Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// The four direction listeners follow the same pattern: a press with a connected socket
		// sets the flag and posts SOCKET_SENDMSG, a press without one restarts the reconnect
		// sequence, and a release or cancel clears the flag and always posts SOCKET_SENDMSG.
		forward.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press is ignored while backflag is set, so holding back and then pressing
				// forward sends nothing new.
				if(event.getAction() == MotionEvent.ACTION_DOWN && !backflag){
					forward.setImageResource(R.drawable.fang_xiang2);
					//判断socket是否连接，如果连接则发送数据
					if(s!=null && s.isConnected()){
						forwardflag=true;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
						}
					}else{
						CountConnectSocket = 1;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_CONNECT);//socket没连接，重连socket
						}
					}
					vibrator.vibrate(150);
				}
				
				// The release also posts SOCKET_SENDMSG, so letting go of the only held button
				// makes control() queue "stop\r\n".
				if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !backflag){
					forward.setImageResource(R.drawable.fang_xiang1);
					forwardflag=false;
					if(sokectHandler!=null){
						sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
					}
				}
				
				// Returning true consumes the whole gesture, which is what lets the matching
				// ACTION_UP or ACTION_CANCEL reach this listener.
				return true;
			}
		});
		
		back.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same rules as forward, with forwardflag as the blocking flag.
				if(event.getAction() == MotionEvent.ACTION_DOWN && !forwardflag){
					back.setImageResource(R.drawable.fang_xiang4);
					//判断socket是否连接，如果连接则发送数据
					if(s!=null && s.isConnected()){
						backflag=true;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
						}	
					}else{
						CountConnectSocket = 1;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_CONNECT);//socket没连接，重连socket
						}
					}
					vibrator.vibrate(150);
				}
				
				if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !forwardflag){
					back.setImageResource(R.drawable.fang_xiang3);
					backflag=false;
					if(sokectHandler!=null){
						sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
					}
				}
				return true;
			}
		});
		
		left.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN&& !rightflag){
					left.setImageResource(R.drawable.fang_xiang6);
					//判断socket是否连接，如果连接则发送数据
					if(s!=null && s.isConnected()){
						leftflag=true;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
						}	
					}else{
						CountConnectSocket = 1;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_CONNECT);//socket没连接，重连socket
						}
					}
					vibrator.vibrate(150);
				}
				
				if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !rightflag){
					left.setImageResource(R.drawable.fang_xiang5);
					leftflag=false;
					if(sokectHandler!=null){
						sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
					}
				}
				return true;
			}
		});
		
		right.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN&& !leftflag){
					right.setImageResource(R.drawable.fang_xiang8);
					//判断socket是否连接，如果连接则发送数据
					if(s!=null && s.isConnected()){
						rightflag=true;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
						}	
					}else{
						CountConnectSocket = 1;
						if(sokectHandler!=null){
							sokectHandler.sendEmptyMessage(SOCKET_CONNECT);//socket没连接，重连socket
						}
					}
					vibrator.vibrate(150);
				}
				
				if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !leftflag){
					right.setImageResource(R.drawable.fang_xiang7);
					rightflag=false;
					if(sokectHandler!=null){
						sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);
					}
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Sizes the video area, the gap and the remote-control frame from the screen size using
	 * integer steps, then wires the click listeners and makes sure the media folders exist.
	 */
	private void setupView(){
		surfaceView=(SurfaceView) findViewById(R.id.main_surface);
		mTextTime=(TextView) findViewById(R.id.video_player_time);
		forward=(ImageView) findViewById(R.id.forward);
		back=(ImageButton) findViewById(R.id.back);
		left=(ImageButton) findViewById(R.id.left);
		right=(ImageButton) findViewById(R.id.right);	
		ImageView snapShot=(ImageView) findViewById(R.id.snapShot);
		videoRecord=(ImageView) findViewById(R.id.videoRecord);
		connectVlc=(ImageView) findViewById(R.id.connectVlc);
		ImageView reback_btn=(ImageView) findViewById(R.id.reback_btn);
		FrameLayout yaokongFrame=(FrameLayout) findViewById(R.id.yaokongFrame);
		RelativeLayout RelativeSurface=(RelativeLayout) findViewById(R.id.RelativeSurface);
		View gapView=findViewById(R.id.gapView);
		//根据屏幕宽高计算视频区域、间隔和遥控区域的大小
		int dw=getweight();
		// Integer division runs at each step; for a 1920-pixel-high screen, 1920/12*11 = 1760,
		// 1760/32*18 = 990 and 990/3*2 = 660 for the video area.
		int dh18=getheight()/12*11;
		int dh32=dh18/32*18;
		int dh3=dh32/3*2;
		
		ViewGroup.LayoutParams lps=RelativeSurface.getLayoutParams();
		lps.width = dw;  
		lps.height= dh3;
		RelativeSurface.setLayoutParams(lps);
		
		ViewGroup.LayoutParams lpg=gapView.getLayoutParams();
		lpg.width = dw;  
		lpg.height= dh3/2;
		gapView.setLayoutParams(lpg);
		
		ViewGroup.LayoutParams lpl=yaokongFrame.getLayoutParams();
		lpl.width = dw;  
		// With dh3 = 660 the gap is 330, and the frame is 330 + (660/258)*30 = 330 + 2*30 = 390,
		// because 660/258 truncates to 2.
		lpl.height= dh3/2+dh3/258*30;
		yaokongFrame.setLayoutParams(lpl);
		
		connectVlc.setOnClickListener(this);
		snapShot.setOnClickListener(this);
		videoRecord.setOnClickListener(this);
		reback_btn.setOnClickListener(this);
		pathIsExist();
	}

		
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.reback_btn:
				if(sokectHandler!=null){
					sokectHandler.sendEmptyMessage(VIDEOBACK);
				}
				break;
			case R.id.connectVlc:
				if(sokectHandler!=null){
					sokectHandler.sendEmptyMessage(CONNECT_VLC);
				}
				break;
			case R.id.snapShot:
				if(sokectHandler!=null){
					sokectHandler.sendEmptyMessage(VLC_SNAPSHOT);
				}			
			break;
			case R.id.videoRecord:
				if(sokectHandler!=null){
					sokectHandler.sendEmptyMessage(VLC_VIDEORECORD);
				}	
			break;
		}
	}
	
	/**
	 * Creates the capture and video folders under the path from BitmapUtils when they are missing;
	 * snapShot and videoRecord write into them.
	 */
	private void pathIsExist(){
		//判断是否有保存截图和视频的文件夹
		File file=new File(BitmapUtils.getInstance().getSDPath()+"/Robot/capture/");  
		if(!file.exists())  
		{    
		    file.mkdirs();
		}
		File file1=new File(BitmapUtils.getInstance().getSDPath()+"/Robot/video/");  
		if(!file1.exists())  
		{    
		    file1.mkdirs();
		}
	}
	
	/**
	 * Saves a 640x480 PNG of the current frame named by the second-level timestamp, records it in
	 * the local picture table and, on success, schedules SAVA_LOCAL_SUCCESS 500 ms later, which
	 * resets the time label, re-enables the record button and starts an upload.
	 */
	@SuppressLint("SimpleDateFormat")
	private void snapShot(){
		try{
			//获得文件名
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss" );
			String time=df.format(new Date());
			String name=BitmapUtils.getInstance().getSDPath()+"/Robot/capture/"+time+".png";
			//创建文件
			File file = new File(name);
			// The file is created empty before VLC writes to the same path; two snapshots within
			// the same second share one name.
			if (!file.exists()) {
			  file.createNewFile();
			}
				
			if(mLibVLC!=null){
				if(mLibVLC.takeSnapShot(name, 640, 480)){
					//将拍照的文件保存到数据库
					SQLiteUtils.getInstance().insertLocalPictureInfotable(userid, username, devicesn, null, name, null, name, time,devicesn,0);
					showToast("截图已保存");
					//发送保存已经成功消息
					if(sokectHandler!=null){
						sokectHandler.sendEmptyMessageDelayed(SAVA_LOCAL_SUCCESS,500);
					}
				}else{
					showToast("截图失败");
				}
			}else{
				showToast("截图失败");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/**
	 * Toggles recording: if VLC reports a recording it is stopped and saved, otherwise a new
	 * timestamp-named recording is started and the one-second tick timer is reset. Any exception
	 * is caught and only printed.
	 */
	@SuppressLint("SimpleDateFormat")
	private void videoRecord(){
    	try{
    		if (mLibVLC.videoIsRecording()) {
    			if(mLibVLC.videoRecordStop()){
    				try{
    					videoRecord.setImageResource(R.drawable.she_xiang);
    				}catch (OutOfMemoryError e) {
    					e.printStackTrace();
    				}
    				// The media scan uses the external storage root, while the database entry
    				// below uses BitmapUtils' SD path; both end in /Robot/video/<timestamp>.mp4.
    				String path=Environment.getExternalStorageDirectory()+"/Robot/video/"+vediopath+".mp4";
    				Utils.refusesdfile(context,path);
    				stop();
    				// Clearing time does not touch the label, so the next line still reads the
    				// last duration shown by the tick handler.
    				time=0;
    				String length=mTextTime.getText().toString();
    				
    				SQLiteUtils.getInstance().insertLocalVedioInfotable(userid, username, devicesn, null,
    						BitmapUtils.getInstance().getSDPath()+"/Robot/video/"+vediopath+".mp4",
    						null, 
    						BitmapUtils.getInstance().getSDPath()+"/Robot/video/"+vediopath+".mp4", 
    						vediopath, length,devicesn,0);   				
    				showToast("停止录像");
    				//发送保存已经成功消息
					if(sokectHandler!=null){
						sokectHandler.sendEmptyMessageDelayed(SAVA_LOCAL_SUCCESS,500);
					}
    			}else{
    				showToast("停止录像失败");
    			}
            }else{
            	//获得文件名
            	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss" );
            	vediopath=df.format(new Date());
            	
            	//判断是否第一次开始录像
            	if(isfirst){
            		// On the first recording of this activity, videoRecordStart is called here and
            		// again 500 ms later on a background thread; only the second call's result
            		// decides whether START_RECORDING or START_RECORDING_FAIL is posted.
            		mLibVLC.videoRecordStart(BitmapUtils.getInstance().getSDPath()+"/Robot/video/"+vediopath);
            		new Thread(new Runnable(){
  						@Override
  						public void run() {
  							try{
  								Thread.sleep(500);
  								if(mLibVLC.videoRecordStart(BitmapUtils.getInstance().getSDPath()+"/Robot/video/"+vediopath)){
  									if(sokectHandler!=null){
  										sokectHandler.sendEmptyMessage(START_RECORDING);
  									}
  									start();
  									time=0;
  								}else{
  									if(sokectHandler!=null){
  										sokectHandler.sendEmptyMessage(START_RECORDING_FAIL);
  									}
  								}
  							}catch(Exception e){
  								e.printStackTrace();
  							}
  						}	
    				}).start();
            		isfirst=false; 			
            	}else{
            		// The button stays disabled until the tick handler reaches 2000 ms or
            		// SAVA_LOCAL_SUCCESS arrives.
            		videoRecord.setEnabled(false);
            		if(mLibVLC.videoRecordStart(BitmapUtils.getInstance().getSDPath()+"/Robot/video/"+vediopath)){
            			start();
            			time=0;
            			try{
            				videoRecord.setImageResource(R.drawable.ting_zhi_lu_xiang);
            			}catch (OutOfMemoryError e) {
            				e.printStackTrace();
            			}
            			showToast("开始录像");
            		}else{
            			showToast("开始录像失败");
            		}
            	}
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Elapsed recording time in milliseconds, advanced by 1000 per tick and reset whenever
	 * recording starts or stops.
	 */
	private int time=0;
	/**
	 * Receives the tick messages (what == 1) from the recording TimerTask and updates the time
	 * label; other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
	    		case 1:
	    			// With the timer's 1500 ms delay and 1000 ms period, the first tick arrives
	    			// 1.5 s after start() and shows 1000 ms.
	    			time=time+1000;
	    			showVideoTime(time, 0);
	    			// The second tick, about 2.5 s in, re-enables the record button.
	    			if(time==2000){
	    				videoRecord.setEnabled(true);
	    			}
	    			// The tenth tick, about 10.5 s after start(), calls videoRecord, which takes
	    			// its stop branch while VLC still reports recording and saves the clip.
	    			if(time==10000){
	    				showToast("最多只能录制10秒");
	    				videoRecord();
	    				stop();
	    			}
	    		break;	
			}
		}
	}; 
	
	/**
	 * Only millis is used; the label's format comes from Utils.getaudioTime.
	 */
	private void showVideoTime(int millis, int flags) {

        mTextTime.setText(Utils.getaudioTime(millis));
    }
	
	@Override  
    public void onConfigurationChanged(Configuration newConfig) 
    {  
        // Reapplies the stored video size; before VLC has reported a size both dimensions are 0,
        // so setSurfaceSize returns without doing anything.
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);  
    }
	

	/**
	 * 根据视频大小设置Surface大小
	 * */
    private void changeSurfaceSize() 
    {
		// Uses the same height steps as setupView; the width is that height times 320/258, for
		// example 660*320/258 = 818 after integer division.
		int dh18=getheight()/12*11;
		int dh32=dh18/32*18;
		int dh=dh32/3*2;
		int sur=dh*320/258;
		// The buffer takes the video's own pixel size, while the view below takes the
		// screen-derived size, so the frame is scaled to fit the view.
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        
        lp.width = sur;  
        lp.height= dh;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }
    
    /**
     * Stores the size and posts SURFACE_SIZE so that changeSurfaceSize runs on the main thread,
     * whichever thread calls this.
     */
    public void setSurfaceSize(int width, int height, int sar_num, int sar_den) 
    {
    	// A zero width or height (zero area) is ignored and the previous size is kept.
    	if (width * height == 0) {
			return;
		}

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
    	
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);	
		
    }
    // Size of the video changed event
 	@Override 
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) 
    {
 		// Callback from VLC; unlike the four-argument overload it stores the size without checking
 		// for zero, and the visible width and height are not used.
 		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);	
	}
	 
	/**
	 * Public because LibVLC callbacks post SURFACE_SIZE to it; the static nested class holds the
	 * activity only through WeakHandler.
	 */
	public final Handler mHandler = new VideoPlayerHandler(this); 
	private static class VideoPlayerHandler extends WeakHandler<VideoPlayerActivity> 
    {
        public VideoPlayerHandler(VideoPlayerActivity owner) 
        {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) 
        {
            // A null owner means the activity was already collected, so the message is dropped.
            VideoPlayerActivity activity = getOwner();
            if(activity == null) // WeakReference could be GC'ed early
                return;

            switch (msg.what) 
            {
	            case SURFACE_SIZE:
	            	activity.changeSurfaceSize();
	            	break;
            }    
    	}
   	}
    
    /**
     * socket连接不成功时重连：第2、3次直接连接socket，第4到6次通过服务器获取最新IP，第7次提示连接失败
     */
    @SuppressLint("SdCardPath")
    private void SocketConnectManager(){
    	//连接socket加载框显示
    	showDialog(true,"连接中，请稍后…",false);

    	// Incrementing first means each call moves one step: counts 2 and 3 reconnect to the saved
    	// IP, counts 4 to 6 ask the server for a fresh IP, and count 7 gives up and resets to 1.
    	CountConnectSocket++;
    	if(CountConnectSocket<=3){
    		
    		//隐藏失败提示框后连接socket
    		showFailDialog(false,"无法连接到该机器人，请检查机器人是否处于开机状态且已连接WIFI？");
            // Restarting the 10-second timer for each attempt makes a missing SN reply lead to the
            // next step.
            if(SnTimeCount!=null){
            	SnTimeCount.cancel();
            	SnTimeCount.start();
    		}
            SocketConnect();
    	}else if(CountConnectSocket>3 && CountConnectSocket<=6){
    		
    		//隐藏失败提示框
    		showFailDialog(false,"无法连接到该机器人，请检查机器人是否处于开机状态且已连接WIFI？");
    		if(SnTimeCount!=null){
            	SnTimeCount.cancel();
            	SnTimeCount.start();
    		}
    		//服务器重新获取IP
    		Request request = new Request(this,sokectHandler);
    		// The result comes back through sokectHandler as SOCKET_LASTED, FIND_IP_ERROR or
    		// FIND_IP_FAILED.
    		request.findIpByDeviceSn(devicesn);
    	}else if(CountConnectSocket==7){
    		//显示socket连接失败
    		if(SnTimeCount!=null){
            	SnTimeCount.cancel();
    		}
    		// After the reset, the next press of a direction button starts a new cycle at count 2.
    		CountConnectSocket=1;
    		closeSocket();
    		//加载框隐藏
    		showDialog(false,"连接中，请稍后…",false);
    		showFailDialog(true,"无法连接到该机器人，请检查机器人是否处于开机状态且已连接WIFI？");
    	}
    }
    
    /**
     * Closes the current socket, detaches the previous attempt's threads and starts a new
     * SocketClientControl; it does not touch CountConnectSocket.
     */
    private void SocketConnect(){
    	//创建socket
    	try{
    		// Any previous connection and its threads are torn down before a new
    		// SocketClientControl runs. The old read and write threads stop through isrevice,
    		// socket closure and their attempt's replacement, because interrupt alone does not
    		// end them.
    		if (s!=null){
    			s.close();
    			s=null;
    		}
    	}catch (IOException e) {
			e.printStackTrace();
		}
    	
	  	// Replacing clientThread makes every check of clientThread == this in the old attempt
	  	// fail, so its loops end and its catch branch leaves the new attempt alone.
	  	if (clientThread != null) {
			clientThread.interrupt();
			clientThread = null;
		}
	  	if (ReadThread != null) {
			ReadThread.interrupt();
			ReadThread = null;
		}
	  	if (WriteThread != null) {
	  		WriteThread.interrupt();
	  		WriteThread = null;
		}	
		if (clientThread == null) {
			clientThread = new SocketClientControl();
		}	
		clientThread.start();
    }
    
    /**
     * Maps the four direction flags to a command, for example forward plus left gives "LF\r\n" and
     * no flags gives "stop\r\n". Any combination not listed, or a null socket, returns an empty
     * string, which WriteThread skips.
     */
    public String control(){
	    try {
	        String sendBuffer = "";
	        if(s!=null){
        	    if (forwardflag && !backflag && !leftflag && !rightflag) {
        	        sendBuffer = "F\r\n";
        	    } else if (!forwardflag && backflag && !leftflag && !rightflag) {
        	        sendBuffer = "B\r\n";
        	    } else if (!forwardflag && !backflag && leftflag && !rightflag) {
        	        sendBuffer = "L\r\n";
        	    } else if (!forwardflag && !backflag && !leftflag && rightflag) {
        	        sendBuffer = "R\r\n";
        	    } else if (forwardflag && !backflag && leftflag && !rightflag) {
        	        sendBuffer = "LF\r\n";
        	    } else if (!forwardflag && backflag && leftflag && !rightflag) {
        	        sendBuffer = "LB\r\n";
        	    } else if (forwardflag && !backflag && !leftflag && rightflag) {
        	        sendBuffer = "RF\r\n";
        	    } else if (!forwardflag && backflag && !leftflag && rightflag) {
        	        sendBuffer = "RB\r\n";
        	    } else if (!forwardflag && !backflag && !leftflag && !rightflag) {
        	        sendBuffer = "stop\r\n";
        	    }
	        }
	        return sendBuffer;
	    }catch(Exception e){
	        e.printStackTrace();
	        return "";
	    }
	     
    }
    
    /**
     * One connect attempt: opens the socket to robotip on port 12345 with a 60-second timeout,
     * starts the writer and reader on its streams and queues the device SN as the first message.
     */
    private class SocketClientControl extends Thread {	
    	InputStream in = null;
    	OutputStream out = null;
		@Override
		public void run() {
			
			try {
				//socket连接
				Log.e(TAG,"连接次数"+CountConnectSocket);
				// Setting the shared flag here starts the new attempt's loops; older loops still
				// end because they compare clientThread with their own attempt.
				isrevice=true;
				if (s!=null){
					s.close();
					s=null;
				}
				
			    if(s==null){
			    	s = new Socket();    	    
			    }
			    InetSocketAddress isa = new InetSocketAddress(robotip, 12345);
			    s.connect(isa,60000);			
				in = s.getInputStream();
				out = s.getOutputStream();
				
				//发送数据线程
				if (WriteThread == null) {
					// The threads are created only when their fields are null, which SocketConnect
					// and the failure path make sure of before a new attempt.
					WriteThread = new Thread(new WriteThread(out));
					WriteThread.start();
				}
				
				//接收数据线程
				if (ReadThread == null) {
					ReadThread = new Thread(new ReadThread(in));
					ReadThread.start();
				}
				
				//socket连接成功后先发送SN验证
				blockingQueue.add(devicesn);
				
			} catch (Exception e) {
				// Connect failures, including the 60-second timeout, land here, and the current
				// attempt tears down its own state before asking for the next reconnect step.
				e.printStackTrace();
				Log.e(TAG,"socket连接失败第"+CountConnectSocket+"次");
				
				//如果socket没连接上，重连socket
				// An attempt that a newer one has replaced leaves the newer one's socket and
				// threads alone.
				if (clientThread != this) {
					// Returning here keeps a replaced attempt from closing the newer socket or
					// posting a second SOCKET_CONNECT.
					return;
				}
				try{
					isrevice=false;
					
					if (s!=null){
						s.close();
						s=null;
					}
			
					if (clientThread != null) {
						clientThread.interrupt();
						clientThread = null;
					}
					
					if (ReadThread != null) {
						ReadThread.interrupt();
						ReadThread = null;
					}
					if (WriteThread != null) {
				  		WriteThread.interrupt();
				  		WriteThread = null;
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}
				if(sokectHandler!=null){
					sokectHandler.sendEmptyMessage(SOCKET_CONNECT);
				}
			}
		}
    	    	
	    /**
	     * Reads replies while the attempt is current and turns them into messages: OK confirms the
	     * SN, FAILED retries it once and then gives up, and heartbeat keeps the watchdog alive and
	     * resends the current command.
	     */
	    private class ReadThread implements Runnable {
			private InputStream in;
			/**
			 * Counts FAILED replies for this reader; it starts at 1 and is reset to 1 only when
			 * the reader gives up.
			 */
			private int TestSnCount=1;
			public ReadThread(InputStream in) {
				this.in = in;
			}

			@Override
			public void run() {
				// Exits once isrevice is false or a newer attempt has replaced this one; while
				// readCMDFromSocket blocks, the loop waits for data.
				while (isrevice && clientThread == SocketClientControl.this) {
					try {
						String readbuffer = readCMDFromSocket(in);
						if (readbuffer != null){
	            			// Each read is compared whole against the exact tokens, so a read that
	            			// holds more or less than one token matches none of the branches.
	            			if("OK".equals(readbuffer)){
								//socket连接加载框取消
								Log.e("socket", "SN校验OK");
								if(sokectHandler!=null){
									sokectHandler.sendEmptyMessage(SN_CONNECTED);
								}
								if(heartcount!=null){
									heartcount.cancel();//SN验证成功后，心跳包计数开始，判断机器人和手机端是否一直处于连接状态
									heartcount.start();
								}
							}else if("FAILED".equals(readbuffer)){
								Log.e("socket", "SN校验FAILED，第"+TestSnCount+"次");
								//SN验证失败后，心跳包计数开始，判断机器人和手机端是否一直处于连接状态
								if(heartcount!=null){
									heartcount.cancel();
									heartcount.start();
								}
								TestSnCount++;
								// The first FAILED raises the count to 2 and resends the SN; the
								// second raises it to 3 and closes with SOCKET_TOCLOSE, so the SN
								// is sent twice in all.
								if(TestSnCount<3){
									//如果SN失败，则重试SN   
	        		            	blockingQueue.add(devicesn);
								}else{
									//重试SN仍然失败,则关闭socket
		        		            if(heartcount!=null){
		        		    			heartcount.cancel();
		        		    		}	
		        		            CountConnectSocket=1;//重置socket连接次数
		        				    TestSnCount=1;
		        				    //通知手机端该用户无权限操作该机器人
		        				    Message message=new Message();
        		    				message.what=SOCKET_TOCLOSE;
        		    				message.obj="您无权操作该机器人";
        		    				if(sokectHandler!=null){
        		    					sokectHandler.sendMessage(message);
        		    				}
								}						
							}else if("heartbeat".equals(readbuffer)){
								// Restarting the 5-second watchdog on every heartbeat means only a
								// silence longer than that fires case 9.
								Log.e("socket", "收到心跳包"+readbuffer);
								if(heartcount!=null){
	        		    			heartcount.cancel();
	        		    			heartcount.start();
	        		    		}  
	        		            // Answering the heartbeat with the current command keeps the robot
	        		            // in step with the held buttons.
	        		            if(sokectHandler!=null){
	        						sokectHandler.sendEmptyMessage(SOCKET_SENDMSG);//回发当前控制指令
	        					}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Drains blockingQueue into the socket's output stream while this attempt is current;
		 * write errors are printed and the loop goes on.
		 */
		private class WriteThread implements Runnable {
			private OutputStream os;

			public WriteThread(OutputStream os) {
				this.os = os;
			}

			@Override
			public void run() {						
				try {
					while(isrevice && clientThread == SocketClientControl.this){
						// poll() does not block, so this loop spins while the queue is empty until
						// isrevice turns false or a newer attempt replaces this one.
						String sendstirng=blockingQueue.poll();
						// Null means an empty queue, and empty strings come from control() when no
						// command applies; neither one is written.
						if(sendstirng!=null && !"".equals(sendstirng)){
							try {
								os.write(sendstirng.getBytes());
								os.flush();
								Log.e("socket发送数据",sendstirng);	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
		
		/**
		 * Reads up to 2048 bytes and decodes them as UTF-8; it returns null on end of stream or an
		 * error.
		 */
		public String readCMDFromSocket(InputStream in) {
			int MAX_BUFFER_BYTES = 2048;
			String msg = null;
			byte[] tempbuffer = new byte[MAX_BUFFER_BYTES];
			try {
				// One read call can return part of a message or several messages, depending on how
				// the bytes arrive.
				int numReadedBytes = in.read(tempbuffer, 0, tempbuffer.length);
				// End of stream or a read error of the current attempt clears isrevice, which
				// stops both the reader and the writer loops.
				if (numReadedBytes == -1) {
					if (clientThread == SocketClientControl.this) isrevice=false;
				} else {
					msg = new String(tempbuffer, 0, numReadedBytes, "utf-8");
				}
			} catch (Exception e) {
				if (clientThread == SocketClientControl.this) isrevice=false;
				e.printStackTrace();
			}
			return msg;
		}
    }

	/**
	 * Calling stop() first means a second start() replaces the running timer rather than adding
	 * one; it then schedules a tick every 1000 ms after a 1500 ms delay.
	 */
	public void start() {
		stop();
		if (timer == null)
			timer = new Timer();
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
		}
		if (timer != null && task != null)
			timer.schedule(task, 1500, 1000);
	}

	/**
	 * Cancels and drops both the timer and the task so that start() builds new ones, because a
	 * cancelled Timer cannot be scheduled again.
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
    
    /**退出时关闭socket、VLC和各计时器
     * 
     */
    private void exit(){
    	// Shuts down the socket, VLC, the recording timer and the three countdown timers, and
    	// releases the queue.
    	try{	
    		// Clearing the handler first makes later posts from worker threads or timers that
    		// check for null do nothing, so teardown does not trigger a reconnect.
    		sokectHandler=null;
    		closeSocket();
    		LibVLC.closeVlc();
    		stop();
	        if(Connecttime!=null){
	        	Connecttime.cancel();
	        	Connecttime=null;
	    	}
	        if(heartcount!=null){
	        	heartcount.cancel();
	        	heartcount=null;
	    	}
	        if(SnTimeCount!=null){
	    		SnTimeCount.cancel();
	    		SnTimeCount=null;
	    	}
	    	if(blockingQueue!=null){
	    		blockingQueue.clear();
	    		blockingQueue=null;
	    	}
			System.gc();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * Clears isrevice and drops the socket and thread references; the reader and writer stop at
     * their next loop check, since interrupt alone does not end a blocked read.
     */
    private void closeSocket(){
    	try{
    		isrevice=false;
			if (s!=null){
				s.close();
				s=null;
			}
			if (clientThread != null) {
				clientThread.interrupt();
				clientThread = null;
			}
			if (ReadThread != null) {
				ReadThread.interrupt();
				ReadThread = null;
			}
			if (WriteThread != null) {
				WriteThread.interrupt();
				WriteThread = null;
			}
			System.gc();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Routes Back through VIDEOBACK so that a running recording is saved and everything is shut
     * down before finishing.
     */
    @Override
    public void onBackPressed() {
    	if(sokectHandler!=null){
			sokectHandler.sendEmptyMessage(VIDEOBACK);
		}
    } 
    
    
  //连接VLC视频
  	private class ConnectVideoThread implements Runnable{
  		/**
  		 * Runs off the main thread so that starting the player does not block the UI.
  		 */
  		@Override
  		public void run(){
  			try{
  				// Registers connectHandler only once; VIDEO_TOCLOSE clears em, so a later attempt
  				// registers it again.
  				if(em==null){
  					em = EventHandler.getInstance();
  					em.addHandler(connectHandler);
  				}
  				
				// The first connect creates the player and plays the robot's RTSP stream on port
				// 1234; later connects restart the existing instance instead.
				if(mLibVLC==null){
					//获得LibVLC实例			
					mLibVLC = Util.getLibVlcInstance();
					//播放视频流
					String  pathUri="rtsp://"+robotip+":1234";
					mLibVLC.playMyMRL(pathUri);
				}else{
					LibVLC.restart(context);
				}
  			}catch(Exception e){
  				e.printStackTrace();
  			}
  		}		
  	}
  	
  	/**
  	 * Attaches VLC to the surface on each size or format change and detaches it when the surface
  	 * goes away, so the player never draws to a destroyed surface.
  	 */
  	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
  		@Override
  		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  			if(format == PixelFormat.RGBX_8888){
  				Log.d(TAG, "Pixel format is RGBX_8888");
  			}else if(format == PixelFormat.RGB_565){
  				Log.d(TAG, "Pixel format is RGB_565");
  			}else if(format == ImageFormat.YV12){
  				Log.d(TAG, "Pixel format is YV12");
  			}else{
  				Log.d(TAG, "Pixel format is other/unknown");
  			}
  			if(mLibVLC!=null){
  				mLibVLC.attachSurface(holder.getSurface(), VideoPlayerActivity.this);
  			}
  		}

  		@Override
  		public void surfaceCreated(SurfaceHolder holder) {
  		}

  		@Override
  		public void surfaceDestroyed(SurfaceHolder holder) {
  			if(mLibVLC!=null){
  				mLibVLC.detachSurface();
  			}
  		}
  	};
  	
  	/**
  	 * Receives player events as a Bundle with "event" and "data" ints from the LibVLC
  	 * EventHandler.
  	 */
  	@SuppressLint("HandlerLeak")
	private Handler connectHandler = new Handler() {
  		@Override
		public void handleMessage(Message msg) { 
  			Bundle b = msg.getData();
			switch (b.getInt("event")) {
				case EventHandler.MediaPlayerStopped:
					Log.e(TAG, "MediaPlayerStopped");
				break;
					
				case EventHandler.MediaPlayerVout:
					// Vout with a positive count means video output has started, which ends the
					// loading state and sets up the surface.
					if(b.getInt("data")>0){
						surfaceView.setBackgroundResource(0);
						showDialog(false,"视频连接中，请稍后……",false);
						// Marks the video as connected, so the 20-second VIDEO_TOCLOSE check does
						// nothing.
						isconnect=true;
						if(Connecttime!=null){
			    			Connecttime.cancel();
			    			Connecttime=null;
			    		}
						connectVlc.setVisibility(View.GONE);
						try{
							mLibVLC=LibVLC.getInstance();	
							//如果不为空
							if(mLibVLC!=null){
								//缓存300ms
								mLibVLC.setNetworkCaching(300);
								// A network cache of 300 ms is set above before the surface is
								// attached.
								em = EventHandler.getInstance();
								handler.sendEmptyMessageDelayed(0,1000);
							}
							
						}catch(LibVlcException e){
							e.printStackTrace();
						}
						//初始化视频
						surfaceHolder = surfaceView.getHolder();
						// The surface is obtained and its callback added here, which is the first
						// point where changeSurfaceSize can use surfaceHolder.
						surfaceHolder.setFormat(PixelFormat.RGBX_8888);
						surfaceHolder.addCallback(mSurfaceCallback);
						changeSurfaceSize();
					}
				break;
					
				case EventHandler.MediaPlayerEncounteredError:
					showDialog(false,"视频连接中，请稍后……",false);
		    		// isconnect is set on error as well, so only the error dialog is shown and the
		    		// timeout dialog is not.
		    		isconnect=true;
		    		if(Connecttime!=null){
		    			Connecttime.cancel();
		    			Connecttime=null;
		    		}
		    		showFailDialog(true,"无法连接到机器人，请确保机器人和手机处于同一wifi");
				break;
			}
  		}
  	};
  	
  	/**
  	 * Main-thread dispatcher for socket, recording and navigation events; an exception in any case
  	 * is caught and printed so the handler keeps running.
  	 */
  	@SuppressLint("HandlerLeak")
  	public Handler sokectHandler = new Handler() {
  		
  		@Override
		public void handleMessage(Message msg) { 
  			try{
  	            switch (msg.what) {
  	            	case SOCKET_CONNECT://0 连接socket
  	            		SocketConnectManager();
	            	break;
  	            	
  	            	case SOCKET_SENDMSG://7 发送socket消息
	            		try{
	            			String sendbuffer=control();
	            			// A disconnected socket makes control() return an empty string, which
	            			// is queued and then skipped by WriteThread.
	            			blockingQueue.add(sendbuffer);
	            		}catch(Exception e){
	            			e.printStackTrace();
	            		}
                    break;
                    
	            	case SOCKET_TOCLOSE://2 socket连接失败
	        			closeSocket();
	        			showDialog(false,"连接中，请稍后…",false);
	        			// msg.obj must be set here; the reader puts the reason text in it.
	        			String breakcode=msg.obj.toString();
	  		            //显示连接失败原因
	        			showFailDialog(true,breakcode);
   		            break;

	  	            case SN_CONNECTED://1 sn验证成功
	  	            	if(SnTimeCount!=null){
	  		            	SnTimeCount.cancel();
	  		    		}
	  	            	Log.e(TAG, "socket连接成功");
	  	            	showToast("遥控连接成功，尽情享受遥控的乐趣吧");
	  	            	// A verified SN resets the reconnect cycle, so a later drop starts again
	  	            	// with direct connects.
	  	            	CountConnectSocket=1;
				        //socket连接加载框关闭
				        showDialog(false,"连接中，请稍后…",false);
				        connectVlc.setClickable(true);
    	   				surfaceView.setVisibility(View.VISIBLE);
	  	            break;
		  		            	
  		            case START_RECORDING://4
  	            		// Gated on isrevice so that a result arriving after the socket was closed
  	            		// shows nothing.
  	            		if(isrevice){	
  	            			try{
  	            				videoRecord.setImageResource(R.drawable.ting_zhi_lu_xiang);
  	            			}catch (OutOfMemoryError e) {
  	            				e.printStackTrace();
  	            			}
  			            	showToast("开始录像");
  	            		}
  		            break;
  		            	
  		            case START_RECORDING_FAIL://5
  	            		if(isrevice){
  	            			showToast("开始录像失败");
  	            		}
  		            break;
  		            	
  		            case VIDEOBACK://11
  		            	// A time label other than 00:00 is taken as a recording in progress, and
  		            	// videoRecord is called to save it before leaving.
  		            	if(!mTextTime.getText().toString().equals("00:00")){
  	            			videoRecord();
  	            		}  
  		            	showDialog(false,"",false);
  		            	showFailDialog(false,"");
  		            	exit();
  		            	finish();
  		            	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
  		            break;
  		            	
  		            case CONNECT_VLC://10 连接视频
  		            	// Video is only started after the control socket is connected.
  		            	if(s!=null && s.isConnected()){
  		            		if("".equals(robotip)){
	            				MyToast.getInstance().showToast(VideoPlayerActivity.this, "请先连接机器人");
	            			}else{
	            				isconnect=false;
				            	// The same countdown object is reused until VIDEO_TOCLOSE or a
				            	// Vout event drops it.
				            	if (Connecttime == null) {
				            		Connecttime = new MyTimeCount(20 * 1000, 1000, sokectHandler,VIDEO_TOCLOSE);
				    			}
				            	
				            	Connecttime.start();
				            	showDialog(true,"视频连接中，请稍后……",false);
				            	Thread connectThread = new Thread(new ConnectVideoThread());
				    			connectThread.start();
	            			}
  		            	}else{
  		            		showFailDialog(true,"请先连接遥控");
  		            	}
  		            break;
  		            	
  		            case VLC_SNAPSHOT://12 截图
  		            	if(s!=null && s.isConnected()){
  		            		// Snapshots need both the control socket and a playing stream; either
  		            		// missing shows the same dialog.
  		            		if(mLibVLC!=null && mLibVLC.isPlaying()){
  		            			snapShot();
  		            		}else{
  		            			showFailDialog(true,"请先连接视频");
  		            		}	
  		            	}else{
  		            		showFailDialog(true,"请先连接视频");
  		            	}
  		            break;
  		            	
  		            case VLC_VIDEORECORD://13 视频录像
	  		            if(s!=null && s.isConnected()){
		            		if(mLibVLC!=null && mLibVLC.isPlaying()){
		            			videoRecord();
		            			// Disabled right after toggling; it is re-enabled by the tick at
		            			// 2000 ms or by SAVA_LOCAL_SUCCESS after a stop.
		            			videoRecord.setEnabled(false);
		            		}else{
		            			showFailDialog(true,"请先连接视频");
		            		}	
		            	}else{
		            		showFailDialog(true,"请先连接视频");
		            	}
  		            break;
  		            	
  		            case VIDEO_TOCLOSE://8 连接VLC超时
  		            	// Acts only if no Vout or error event came in within 20 s, and unregisters
  		            	// connectHandler so that late events are ignored.
  		            	if(!isconnect){
			            	if(Connecttime!=null){
				    			Connecttime.cancel();
				    			Connecttime=null;
				    		}
			            	showDialog(false,"视频连接中，请稍后……",false);
	  		        		showFailDialog(true,"连接超时，请重试");
	  		        		if (em != null) {   		
	  		    	    			em.removeHandler(connectHandler);
	  		    	    			em = null;
	  		    	    	}
  		            	}
    		        break;
  		            	
  		            case SOCKET_LASTED:
  	            		Log.e(TAG, "获取最新ip成功："+msg.obj.toString());
  	            		// The new IP is saved to settings and tried at once through SocketConnect,
  	            		// without moving CountConnectSocket; if it fails, SOCKET_CONNECT moves the
  	            		// sequence on.
  	            		robotip=msg.obj.toString();  	            
  			            //连接socket
  	            		spt.saveSharedPreferences("robotip", robotip);
	  		            SocketConnect();
    	            break;
    	            
  		            case FIND_IP_ERROR:
  		            case FIND_IP_FAILED:
  		            	Log.e(TAG, "获取最新ip失败");
  		            	// Moves to the next step: another server lookup up to count 6, then the
  		            	// final failure at count 7.
  		            	SocketConnectManager();
  		            break;
  		            	
    		        case SAVA_LOCAL_SUCCESS://6 保存成功
    		        	// Posted 500 ms after a snapshot or a saved recording; it clears the
    		        	// label, re-enables recording and starts UploadUtil's upload.
    		        	mTextTime.setText("00:00");
    		        	videoRecord.setEnabled(true);
    		        	UploadUtil.getInstance(context).upload();
	  		        break;
  		            	
            		// The heartbeat watchdog ran out, so the control link is closed and, if a
            		// player exists, video and recording UI are reset so that CONNECT_VLC can
            		// build a new player.
            		case 9://9 心跳包超时，socket连接掉线
            			Log.e(TAG, "心跳包超时");
		  		        closeSocket();
		  		        if(mLibVLC!=null){
		  		        	mTextTime.setText("00:00");
		  		        	videoRecord.setImageResource(R.drawable.she_xiang);
		  		        	LibVLC.closeVlc();
		  		        	mLibVLC=null;
		  		        	connectVlc.setVisibility(View.VISIBLE);
		  		        }
		  		        showFailDialog(true,"无法连接到该机器人，请检查机器人是否处于开机状态且已连接WIFI？");
	  	            break;
  	            }
  			}catch(Exception e){
  				e.printStackTrace();
  			}
  		}
  	};
  
    @Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Drops pending recording ticks before the rest of the teardown.
			handler.removeCallbacksAndMessages(null);
			EventHandler em = EventHandler.getInstance();
			em.removeHandler(connectHandler);
			// exit() runs here even when VIDEOBACK already ran it, so each step in it checks for
			// null before acting.
			exit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//清除界面缓存，加快内存回收
		System.gc();
		super.onDestroy();
	}
}
