/*
 * Screen that shows the robot's RTSP video through LibVLC and drives the robot over a socket.
 * Touch listeners on four direction buttons set flags, control() turns the flag set into a command
 * string, and sokectHandler appends it to Socketdata's blocking queue. sokectHandler is the hub
 * for socket connection events and for UI actions (connect video, snapshot, record, back), so
 * buttons post numbered messages to it instead of acting directly. A video attempt starts a
 * 20-second MyTimeCount and runs ConnectVideoThread, and it ends on either the MediaPlayerVout
 * event in connectHandler or message 8. exit() nulls sokectHandler, so every later send guarded by
 * a null check is skipped.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.socket.SocketClientControl;
import com.hl.robot.socket.SocketInstance;
import com.hl.robot.socket.Socketdata;
import com.hl.robot.thread.UploadUtil;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.MyTimeCount;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

/**
 * Implements IVideoPlayer so LibVLC can report frame sizes through setSurfaceSize; surface attach
 * and detach pass this activity as that player.
 */
public class VideoPlayerTestActivity extends BaseActivity implements OnClickListener,IVideoPlayer{
	/**
	 * Main-thread dispatcher shared by the socket layer (registered through Socketdata.setHandler)
	 * and by this screen's own buttons, timers and threads. Every case runs inside one try/catch,
	 * so an exception in any case is only printed and the message is dropped.
	 */
	@SuppressLint("HandlerLeak")
	public Handler sokectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				///////////////////Socket链接///////////////////
				case 69632:
					// Posted by the direction buttons when the socket is down; it is skipped while
					// Socketdata reports a connection already in progress, which keeps repeated
					// presses from restarting the sequence.
					if (!Socketdata.getInstance().isIsconnecting()) {
						Socketdata.getInstance().setHandler(sokectHandler);// 设置Handler
						Socketdata.getInstance().setRobotip(
								spt.readSharedPreferences("robotip"));// 设置IP
						Socketdata.getInstance().setDevices(
								spt.readSharedPreferences("devicesn"));//设置SN
						Socketdata.getInstance().setIsrevice(true);
						// Resets the attempt counter to 1; the timeout and failure cases below
						// increment it and use it to decide whether to retry.
						Socketdata.getInstance().setCountConnectSocket(1);
						// The dialog and the request to SocketClientControl are only issued when
						// that control has a handler to receive them.
						if (SocketClientControl.getInstance().getHandler() != null) {
							showDialog(
									true,
									"正在连接机器人，请稍后…", false);
							SocketClientControl.getInstance().getHandler()
									.sendEmptyMessage(538055184);
						}
					}
					break;
				case 554832416:// Socket连接成功
					Log.e(TAG, "socket连接成功");
					// Drops any commands queued before the connection existed, so stale directions
					// are not sent to the robot.
					Socketdata.getInstance().getBlockingQueue().clear();
					Socketdata.getInstance().setCountConnectSocket(1);
					showDialog(false, "正在连接机器人，请稍后…",
							false);
					// Video can only be started once the socket is up: this enables the
					// connect-video button and reveals the surface.
					connectVlc.setClickable(true);
					surfaceView.setVisibility(View.VISIBLE);
					break;
				case 16851456:// Socket连接失败
					// Retries only while the counter is between 4 and 6 inclusive. For example,
					// with the counter at 4 this resends 538055184 and raises it to 5; once it
					// reaches 7, no further request is made and the log reports 6 failures.
					if (Socketdata.getInstance().getCountConnectSocket() > 3&&Socketdata.getInstance().getCountConnectSocket()<=6) {
						// 调用获取Ip接口
						SocketClientControl.getInstance().getHandler()
								.sendEmptyMessage(538055184);
						int Count =  Socketdata.getInstance().getCountConnectSocket();
						Count++;
						Socketdata.getInstance().setCountConnectSocket(Count);
					}
					Log.e("获取Ip",Socketdata.getInstance().getCountConnectSocket() - 1
							+ "次失败");
					break;
				case 554701072: {// 连接超时
					Log.e(TAG, "连接超时");
					// Each timeout bumps the counter and retries unconditionally, so three
					// timeouts after a reset move it from 1 to 4, into the range where the failure
					// cases start retrying too.
					int Count = Socketdata.getInstance().getCountConnectSocket();
					Count++;
					Socketdata.getInstance().setCountConnectSocket(Count);
					SocketClientControl
							.getInstance()
							.getHandler()
							.sendEmptyMessage(538055184);
					break;
				}
				case 554701344:// 心跳包超时
					Log.e(TAG, "心跳包超时");
					// Sends 17961504, the same message exit() sends under its disconnect comment,
					// before asking SocketClientControl for 538055184 again.
					SocketClientControl
							.getInstance()
							.getHandler()
							.sendEmptyMessage(17961504);
					// 超时后调用获取Ip接口
					SocketClientControl
							.getInstance()
							.getHandler()
							.sendEmptyMessage(538055184);
					break;
				case 538055200:// SN码不匹配
					Log.e("FragmentControl", "SN码不匹配");
					SocketClientControl
							.getInstance()
							.getHandler()
							.sendEmptyMessage(17961504);
					showDialog(false, "正在连接机器人，请稍后…",
							false);
					// msg.obj carries the text shown in the failure dialog; a null obj throws here
					// and is swallowed by the outer catch, leaving the dialog closed.
					String breakcode = msg.obj.toString();
					showFailDialog(true, breakcode);
					break;
				case 554832417:// 获取网络IP成功
					// Stores the looked-up IP both in preferences and in Socketdata, so the next
					// screen start and the current socket session use the same address.
					robotip = msg.obj.toString();
					spt.saveSharedPreferences("robotip", robotip);
					Log.e("获取Ip", "第"+Socketdata.getInstance().getCountConnectSocket() + "次成功："+robotip);
					Socketdata.getInstance().setRobotip(robotip);
					// Message 269619728 is only sent when the lookup came from the retry window of
					// counts 4 to 6.
					if (Socketdata.getInstance().getCountConnectSocket() > 3&&Socketdata.getInstance().getCountConnectSocket()<=6) {
						SocketClientControl
								.getInstance()
								.getHandler()
								.sendEmptyMessage(269619728);
					}
					Log.e("获取Ip", "成功");
					break;
				case 17895424:// 进入页面没有连接就调用获取Ip接口
					Log.e("FragmentControl","开始获取最新Ip");
					//调用网络IP接口
					Request request = new Request(VideoPlayerTestActivity.this,sokectHandler);
					request.findIpByDeviceSn(spt.readSharedPreferences("devicesn"));
				break;
				/////////////////////////////////////


				case 4:// 录制开始
					// isrevice starts true and is not changed in this class, so these toasts are
					// shown unless that changes.
					if (isrevice) {
						try {
							videoRecord.setImageResource(R.drawable.ting_zhi_lu_xiang);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						showToast("开始录像");
					}
					break;
				case 5:// 录制失败
					if (isrevice) 
						showToast("开始录像失败");
					break;
				case 6:// 开始上传
					// Reached 500 ms after a snapshot is saved or a recording is stopped; it
					// re-enables the record button and starts the upload.
					videoRecord.setEnabled(true);
					UploadUtil.getInstance(context).upload();
					break;
				case 8://VLC链接超时
					// Handles both the connect timer firing and MediaPlayerEncounteredError. It
					// stops the spinner, brings back the connect button and unregisters
					// connectHandler so the next attempt can register it again.
					if (Connecttime != null) {
						Connecttime.cancel();
					}
					if (animationDrawable != null) {
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
					connectVlc.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					showToast("视频连接连接失败，请重试");
					if (em != null) {
						em.removeHandler(connectHandler);
						em = null;
						}
					LibVLC.closeVlc();  // 关闭wifi VLC
					mLibVLC = null;
					break;
				case 10:// 点击连接VLC按钮，连接VLC
					// isconnectvideo stays false until the MediaPlayerVout event reports
					// data, which gates snapshot and recording.
					isconnectvideo = false;
					// Paints the surface black so a frozen frame from the previous stream is not
					// left on screen while reconnecting.
					clearSurface();
					connectVlc.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					if (animationDrawable == null)  {
					   animationDrawable = (AnimationDrawable) progressBar.getDrawable();
					}
					animationDrawable.start();
					// The same timer object is reused across attempts; start() is called on it
					// again for each connection try.
					if (Connecttime == null) {
						Connecttime = new MyTimeCount(20000, 1000,
								sokectHandler, 8);
					}
					Connecttime.start();
					// Playback setup runs off the main thread; its outcome arrives later through
					// connectHandler or the timeout message.
					Thread connectThread = new Thread(new ConnectVideoThread());
					connectThread.start();
					break;
				case 11:// 返回键
					// A non-zero clock means a recording is running; calling videoRecord() then
					// stops it and saves it before the screen closes.
					if (!mTextTime.getText().toString().equals("00:00")) {
						videoRecord();// 停止录像
					}
					// Dismisses any open dialogs before the activity finishes.
					showDialog(false, "",false);
					showFailDialog(false, "");
					exit();
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					break;
				case 12:// 截图
					if (mLibVLC != null) {
						// Snapshot and recording need both an active player and at least one
						// reported video output; isconnectvideo supplies the second.
						if (mLibVLC.isPlaying()&&isconnectvideo) {
							snapShot();
						}
					}
					break;
				case 13:// 录像
					if (mLibVLC != null) {
						if (mLibVLC.isPlaying()&&isconnectvideo) {
							videoRecord();
							// Disables the button until the recording clock reaches 2 s or an
							// upload is triggered, which blocks double taps that would toggle
							// recording twice.
							videoRecord.setEnabled(false);
						}
					}
					break;
				case 17960960:// 失败弹出框
					showDialog(false, "正在连接机器人，请稍后…",
							false);
					showFailDialog(true,
							"无法连接到该机器人，请检查机器人是否处于开机状态且已连接WIFI？");
					break;
				case 17961232:
					// 更新IP连接失败，重新调用获取IP接口
					SocketClientControl.getInstance().getHandler()
					.sendEmptyMessage(538055184);
					break;
				case 571613729:// 继续搜索
					// Same counter window and increment as the socket-failure case above.
					if (Socketdata.getInstance().getCountConnectSocket() > 3&&Socketdata.getInstance().getCountConnectSocket()<=6) {
						// 调用获取Ip接口
						SocketClientControl.getInstance().getHandler()
								.sendEmptyMessage(538055184);
						int Count =  Socketdata.getInstance().getCountConnectSocket();
						Count++;
						Socketdata.getInstance().setCountConnectSocket(Count);
					}
					Log.e("获取Ip",
							"第"+(Socketdata.getInstance().getCountConnectSocket() - 1) + "次失败");
					break;
				case 537006625:// 在阻塞队列增加发送数据
					try {
						// control() reads the four direction flags at the moment this message is
						// handled, so a press and a quick release queue two commands in order.
						String code = control();
						Socketdata.getInstance().getBlockingQueue().add(code);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Set in setupView(); later used for file-scan and upload calls.
	 */
	private Context context;
	private SurfaceView surfaceView = null;
	private TextView mTextTime = null;
	private ImageView connectVlc = null;
	private ImageView videoRecord = null;
	private ImageView forward = null;
	private ImageButton back = null;
	private ImageButton left = null;
	private ImageButton right = null;
	private SurfaceHolder surfaceHolder = null;

	private ImageView progressBar = null;
	/**
	 * Taken from progressBar's drawable in setupView() and re-fetched in case 10 if onDestroy
	 * nulled it.
	 */
	private AnimationDrawable animationDrawable = null;

	// Data
	// 发送方向的数据
	private boolean forwardflag = false, backflag = false, leftflag = false,
			rightflag = false;
	private boolean isrevice = true;
	// 录像是需要
	private boolean isfirst = true;
	/**
	 * Set true only by a MediaPlayerVout event with data above zero, and reset at every new
	 * connect, end or error.
	 */
	private boolean isconnectvideo = false;

	private String robotip = null;
	private String userid = null;
	private String devicesn = null;
	private String username = null;
	/**
	 * Timestamp used as the base name of the current recording; it is needed again when the
	 * recording is stopped.
	 */
	private String vediopath = null;

	// 计时
	private MyTimeCount Connecttime = null;

	// VLC
	private LibVLC mLibVLC = null;
	/**
	 * LibVLC event dispatcher; non-null means connectHandler is registered with it.
	 */
	private EventHandler em = null;

	// 视频的规格大小
	private static final int SURFACE_SIZE = 3;
	/**
	 * Last size reported by LibVLC; onConfigurationChanged replays these values.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mSarNum;
	private int mSarDen;
	/**
	 * Timer and task drive the recording clock; start() and stop() create and discard them
	 * together.
	 */
	private Timer timer = null;
	private TimerTask task = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_player);

		setOverRideKeyDown(false);
		// Keeps the display on while video is watched or the robot is driven.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//添加入栈
		ActivityManager.getInstance().addActivity(this);
		//建立SocketHandlar
		setScoket();

		// 页面控件初始化
		setupView();
		isconnectvideo = false;
		// Built here as well as in case 10 so the timer exists before the first connect; exit()
		// nulls it and case 10 rebuilds it.
		if (Connecttime == null) {
			Connecttime = new MyTimeCount(20000, 1000,
					sokectHandler, 8);
		}
		Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// 操作控制按钮
				forward.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								// Forward and back exclude each other: a press is ignored while
								// the opposite direction is held. The release (up or cancel) check
								// uses the same flag, so the release of an ignored press doesn't clear
								// state.
								if (backflag == false) {
									forward.setImageResource(R.drawable.fang_xiang2);
									if (SocketInstance.getInstance().isConnected()) {
										forwardflag = true;
										if (sokectHandler != null) {
											sokectHandler.sendEmptyMessage(537006625);
										}
									} else {
										if (sokectHandler != null) {
											sokectHandler.sendEmptyMessage(69632);// 当手机与机器人没有连接时，调用重新连接机制
										}
									}
									vibrator.vibrate(150);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Releasing always queues a fresh command, so letting go of a single
						// button queues "stop" and releasing one of two held buttons queues the
						// remaining single direction.
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							try {
								if (backflag == false) {
									forward.setImageResource(R.drawable.fang_xiang1);
									forwardflag = false;
									if (sokectHandler != null) {
										sokectHandler.sendEmptyMessage(537006625);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					}
				});

				// Same scheme as forward with the roles swapped; the forwardflag check blocks back
				// while forward is held.
				back.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								if (forwardflag == false) {
									back.setImageResource(R.drawable.fang_xiang4);
									if (SocketInstance.getInstance().isConnected()) {
										backflag = true;
										if (sokectHandler != null) {
											sokectHandler.sendEmptyMessage(537006625);
										}
									} else {
										if (sokectHandler != null) {
											sokectHandler.sendEmptyMessage(69632);// 当手机与机器人没有连接时，调用重新连接机制
										}
									}
									vibrator.vibrate(150);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							try {
								if (forwardflag == false) {
									back.setImageResource(R.drawable.fang_xiang3);
									backflag = false;
									if (sokectHandler != null) {
										sokectHandler.sendEmptyMessage(537006625);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					}
				});
				
				// Left and right exclude each other in the same way, independently of forward and
				// back, so diagonals such as forward plus left are possible.
				left.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								if (rightflag == false) {
									left.setImageResource(R.drawable.fang_xiang6);
									if (SocketInstance.getInstance().isConnected()) {
										leftflag = true;
										if (sokectHandler != null) {
											sokectHandler
													.sendEmptyMessage(537006625);
										}
									} else {
										if (sokectHandler != null) {
											sokectHandler.sendEmptyMessage(69632);// 当手机与机器人没有连接时，调用重新连接机制
										}
									}
									vibrator.vibrate(150);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							try {
								if (rightflag == false) {
									left.setImageResource(R.drawable.fang_xiang5);
									leftflag = false;
									if (sokectHandler != null) {
										sokectHandler.sendEmptyMessage(537006625);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					}
				});

				// Mirror of the left listener, blocked while leftflag is set.
				right.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								if (leftflag == false) {
									right.setImageResource(R.drawable.fang_xiang8);
									if (SocketInstance.getInstance().isConnected()) {
										rightflag = true;
										if (sokectHandler != null) {
											sokectHandler
													.sendEmptyMessage(537006625);
										}
									} else {
										if (sokectHandler != null) {
											sokectHandler.sendEmptyMessage(69632);// 当手机与机器人没有连接时，调用重新连接机制
										}
									}
									vibrator.vibrate(150);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							try {
								if (leftflag == false) {
									right.setImageResource(R.drawable.fang_xiang7);
									rightflag = false;
									if (sokectHandler != null) {
										sokectHandler.sendEmptyMessage(537006625);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					return true;
					}
				});
	}

	/**
	 * 傳遞Handler進入Socket
	 */
	private void setScoket() {
		try {
			// Reads the connection and user details from preferences; devicesn, userid and
			// username are also written into the picture and video records.
			robotip = spt.readSharedPreferences("robotip");
			devicesn = spt.readSharedPreferences("devicesn");
			userid = spt.readSharedPreferences("userName");
			username = spt.readSharedPreferences("usernickname");
			Socketdata.getInstance().setHandler(sokectHandler);
			// Starting the counter at 1 puts the retry logic in its initial state, below the
			// 4-to-6 window.
			Socketdata.getInstance().setCountConnectSocket(1);
			Socketdata.getInstance().setDevices(devicesn);
			Socketdata.getInstance().setRobotip(robotip);
			Socketdata.getInstance().setIsrevice(true);
			Socketdata.getInstance().getBlockingQueue().clear();// 将控制队列的中原有的内容消除
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 页面控件初始化
	 * 
	 */
	private void setupView() {
		try {
			surfaceView = (SurfaceView) findViewById(R.id.main_surface);
			mTextTime = (TextView) findViewById(R.id.video_player_time);

			forward = (ImageView) findViewById(R.id.forward);
			back = (ImageButton) findViewById(R.id.back);
			left = (ImageButton) findViewById(R.id.left);
			right = (ImageButton) findViewById(R.id.right);

			ImageView snapShot = (ImageView) findViewById(R.id.snapShot);
			videoRecord = (ImageView) findViewById(R.id.videoRecord);
			connectVlc = (ImageView) findViewById(R.id.connectVlc);
			progressBar = (ImageView) findViewById(R.id.progressBar1);

			ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);

			FrameLayout yaokongFrame = (FrameLayout) findViewById(R.id.yaokongFrame);
			RelativeLayout RelativeSurface = (RelativeLayout) findViewById(R.id.RelativeSurface);
			View gapView = findViewById(R.id.gapView);

			surfaceHolder = surfaceView.getHolder();
			// RGBX_8888 matches the first format surfaceChanged checks for.
			surfaceHolder.setFormat(PixelFormat.RGBX_8888);
			surfaceHolder.addCallback(mSurfaceCallback);

			animationDrawable = (AnimationDrawable) progressBar.getDrawable();
			//Context
			context = this;
			// 视频播放宽高
			int dw = getweight();
			// Integer steps, each truncating. For a height of 1920: 1920/12=160, *11=1760, /32=55,
			// *18=990, /3=330, *2=660. Reordering the steps changes the rounding.
			int dh = getheight()/12*11 / 32 * 18 / 3 * 2;

			LayoutParams lps = RelativeSurface.getLayoutParams();
			lps.width = dw;
			lps.height = dh;
			RelativeSurface.setLayoutParams(lps);
			
			LayoutParams lpg = gapView.getLayoutParams();
			lpg.width = dw;
			// The gap gets half the video height; with dh=660 that is 330.
			lpg.height = dh / 2;
			gapView.setLayoutParams(lpg);

			LayoutParams lpl = yaokongFrame.getLayoutParams();
			lpl.width = dw;
			// dh/258 truncates first: with dh=660, 660/258=2, so the control frame is 330+60=390
			// tall. Any dh below 258 adds nothing.
			lpl.height = dh / 2 + (dh / 258 * 30);
			yaokongFrame.setLayoutParams(lpl);

			// Click listeners only post messages, so every action runs on sokectHandler in arrival
			// order.
			connectVlc.setOnClickListener(this);
			snapShot.setOnClickListener(this);
			videoRecord.setOnClickListener(this);
			reback_btn.setOnClickListener(this);
			// 创建截图和录像文件路径
			pathIsExist();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button posts its numbered action; once exit() has nulled sokectHandler, clicks do
		// nothing.
		switch (v.getId()) {
		case R.id.reback_btn:// 返回房间列表界面
			if (sokectHandler != null) {
				sokectHandler.sendEmptyMessage(11);
			}
			break;
		case R.id.connectVlc:// 连接VLC
			if (sokectHandler != null) {
				sokectHandler.sendEmptyMessage(10);
			}
			break;
		case R.id.snapShot:// 截图
			if (sokectHandler != null) {
				sokectHandler.sendEmptyMessage(12);
			}
			break;
		case R.id.videoRecord:// 录像
			if (sokectHandler != null) {
				sokectHandler.sendEmptyMessage(13);
			}
			break;
		}
	}

	/**
	 * 判断文件夹是否建立
	 */
	private void pathIsExist() {
		try {
			// Creates the capture and video folders up front; snapShot() and videoRecord() build
			// their file paths under these directories.
			File file = new File(
					BitmapUtils.getInstance().getSDPath() + "/Robot/capture/");
			if (!file.exists()) {
				file.mkdirs();

			}
			File file1 = new File(BitmapUtils.getInstance().getSDPath()
					+ "/Robot/video/");
			if (!file1.exists()) {
				file1.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 截图
	 */
	@SuppressLint("SimpleDateFormat")
	private void snapShot() {
		try {
			// Second-resolution timestamp names, so two snapshots within the same second use the
			// same path.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
			String time = df.format(new Date());
			String name = BitmapUtils.getInstance().getSDPath()
					+ "/Robot/capture/" + time + ".png";
			File file = new File(name);
			// An empty file is created before LibVLC writes the snapshot to that path; on failure
			// it is left behind.
			if (!file.exists()) {
				file.createNewFile();
			}

			if (mLibVLC != null) {
				// Requests a 640x480 capture. The database row stores the path twice plus the
				// timestamp, and an upload follows 500 ms later through message 6.
				if (mLibVLC.takeSnapShot(name, 640, 480)) {
					SQLiteUtils.getInstance().insertLocalPictureInfotable(userid,
							username, devicesn, null, name, null, name, time,
							devicesn, 0);
					showToast("截图已保存");
					if (sokectHandler != null) {
						sokectHandler.sendEmptyMessageDelayed(6, 500);
					}
				} else {
					showToast("截图失败");
				}
			} else {
				showToast("截图失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 录像
	 */
	@SuppressLint("SimpleDateFormat")
	private void videoRecord() {
		try {
			// Toggles: a running recording is stopped and saved, otherwise a new one starts.
			// mLibVLC is used without a null check, so a call with no player throws and is
			// swallowed by the catch.
			if (mLibVLC.videoIsRecording()) {// 录像已开始
				if (mLibVLC.videoRecordStop()) {// 停止录像成功
					try {
						videoRecord.setImageResource(R.drawable.she_xiang);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					String path = Environment.getExternalStorageDirectory()
							+ "/Robot/video/" + vediopath + ".mp4";
					// Passes the finished file to Utils.refusesdfile before the database row is
					// written.
					Utils.refusesdfile(context, path);
					
					// Stops the clock and zeroes the counter; the displayed length is read from
					// mTextTime after that, so it still shows the last tick.
					stop();
					time=0;
					String length = mTextTime.getText().toString();
					SQLiteUtils.getInstance().insertLocalVedioInfotable(userid,
							username, devicesn, null,
							BitmapUtils.getInstance().getSDPath()
									+ "/Robot/video/" + vediopath + ".mp4", null,
							BitmapUtils.getInstance().getSDPath()
									+ "/Robot/video/" + vediopath + ".mp4",
							vediopath, length, devicesn, 0);
					showToast("停止录像");
					mTextTime.setText("00:00");
					if (sokectHandler != null) {
						sokectHandler.sendEmptyMessageDelayed(6, 500);
					}
				} else {
					showToast("停止录像失败");
				}
			} else {//录像未开始
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				vediopath = df.format(new Date());
				// First recording only: the first videoRecordStart call's result is ignored, and a
				// background thread waits 500 ms and calls it again. That second call's result
				// goes back to sokectHandler as message 4 (started) or 5 (failed).
				if (isfirst) {
					mLibVLC.videoRecordStart(BitmapUtils.getInstance()
							.getSDPath() + "/Robot/video/" + vediopath);// 启动虚拟录像
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								if (mLibVLC.videoRecordStart(BitmapUtils
										.getInstance().getSDPath()
										+ "/Robot/video/" + vediopath)) {// 启动真实录像成功
									if (sokectHandler != null) {
										sokectHandler.sendEmptyMessage(4);
									}
									//计时开始
									start();
									time=0;
								} else {// 启动真实录像失败
									if (sokectHandler != null) {
										sokectHandler.sendEmptyMessage(5);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					isfirst = false;
				} else {
					// Later recordings start synchronously on the main thread and update the icon
					// and toast directly, without messages 4 and 5.
					videoRecord.setEnabled(false);
					if (mLibVLC.videoRecordStart(BitmapUtils.getInstance()
							.getSDPath() + "/Robot/video/" + vediopath)) {// 启动真实录像成功
						//开启计时
						start();
						time=0;
						try {
							videoRecord
									.setImageResource(R.drawable.ting_zhi_lu_xiang);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						showToast("开始录像");
					} else {// 启动真实录像失败
						showToast("开始录像失败");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Elapsed recording time in milliseconds, raised by 1000 on each timer tick.
	 */
	private int time=0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what==1) {
					time=time+1000;
					showVideoTime(time,0);
					// The first tick comes 1500 ms after start() and later ticks every 1000 ms, so
					// time reaches 2000 about 2.5 s in and 10000 about 10.5 s in.
					if (time==2000) {
						videoRecord.setEnabled(true);
					}
					if (time==1000*10) {
						showToast("最多只能录制10秒");
						// At 10000 ms, videoRecord() sees an active recording and stops it; that
						// saves the clip, resets the clock and queues the upload.
						videoRecord();
						stop();
					}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 设置时间
	 */
	private void showVideoTime(int meortime, int type) {
		try {
			// 每个倒计时时间
			mTextTime.setText(Utils.getaudioTime(meortime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Re-applies the last reported video size after rotation or resize; before any report
			// the sizes are zero and setSurfaceSize returns at once.
			setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Connects LibVLC output to the SurfaceView's lifetime: attach on every change while a player
	 * exists, detach on destroy.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			try {
				if (format == PixelFormat.RGBX_8888)
					Log.d(TAG, "Pixel format is RGBX_8888");
				else if (format == PixelFormat.RGB_565)
					Log.d(TAG, "Pixel format is RGB_565");
				else if (format == ImageFormat.YV12)
					Log.d(TAG, "Pixel format is YV12");
				else
					Log.d(TAG, "Pixel format is other/unknown");
				// When the player is created after the surface already exists, no attach happens
				// here until the surface changes again.
				if (mLibVLC != null)
					mLibVLC.attachSurface(holder.getSurface(),
							VideoPlayerTestActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				if (mLibVLC != null) {
					mLibVLC.detachSurface();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Resize requests go through this handler so that layout changes run on the main thread.
	 */
	public final Handler mHandler = new VideoPlayerHandler(this);

	private static class VideoPlayerHandler extends
			WeakHandler<VideoPlayerTestActivity> {
		public VideoPlayerHandler(VideoPlayerTestActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {

			// getOwner() may return null after the activity is gone; the message is then ignored.
			VideoPlayerTestActivity activity = getOwner();
			if (activity == null)
				return;
			switch (msg.what) {
			case SURFACE_SIZE:
				try {
					activity.changeSurfaceSize();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private void changeSurfaceSize() {
		try {
			// Uses the same height formula as setupView() and the current decor width, so the
			// surface fills the reserved area regardless of the video's aspect ratio.
			int dh = getheight()/12*11 / 32 * 18 / 3 * 2;
			int dw = getWindow().getDecorView().getWidth();

			// force surface buffer size
			surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

			// set display size
			LayoutParams lp = surfaceView.getLayoutParams();
			lp.height = dh;
			// Two pixels narrower than the window.
			lp.width = dw - 2;
			surfaceView.setLayoutParams(lp);
			surfaceView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without storing anything when either dimension is zero, so a zero report leaves the
	 * previous size in place.
	 */
	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		if (width * height == 0) {
			return;
		}
		try {
			mVideoHeight = height;
			mVideoWidth = width;
			mSarNum = sar_num;
			mSarDen = sar_den;
			Message msg = mHandler.obtainMessage(SURFACE_SIZE);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接VLC
	 * 
	 */
	private class ConnectVideoThread implements Runnable {
		@Override
		public void run() {
			try {
				// The connect handler is registered only once per connection. Message 8 and
				// MediaPlayerEndReached unregister it and null em so the next attempt registers again.
				if (em == null) {
					em = EventHandler.getInstance();
					em.addHandler(connectHandler);
				}
				if (mLibVLC != null) {
					// Closes any previous player before asking Util for an instance, so a retry
					// starts from a fresh player.
					LibVLC.closeVlc();
					mLibVLC = null;
				}
				mLibVLC = Util.getLibVlcInstance();
				// Stream address built from robotip as it was when this thread runs, on fixed port
				// 1234.
				String pathUri = "rtsp://" + robotip + ":1234";
				mLibVLC.playMyMRL(pathUri);//播放
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		try {
			mVideoHeight = height;
			mVideoWidth = width;
			mSarNum = sar_num;
			mSarDen = sar_den;
			Message msg = mHandler.obtainMessage(SURFACE_SIZE);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle b = msg.getData();
				switch (b.getInt("event")) {
				case EventHandler.MediaPlayerEndReached:// 播放结束
					Log.e(TAG, "MediaPlayerEndReached");
					// End of stream tears the player down and posts message 10, so playback
					// reconnects automatically.
					LibVLC.closeVlc();  // 关闭wifi VLC
					mLibVLC = null;
					em.removeHandler(connectHandler);
					em = null;
					if (sokectHandler != null) {
						sokectHandler.sendEmptyMessage(10);
					}
					isconnectvideo = false;
					break;
				case EventHandler.MediaPlayerEncounteredError:// 播放失败
					isconnectvideo = false;
					// Posts directly without the null check used elsewhere; if exit() has already
					// run, the NullPointerException is caught below.
					sokectHandler.sendEmptyMessage(8);
					break;
				case EventHandler.MediaPlayerVout:// 缓存数据
					// 回调缓存进度
					if (b.getInt("data") > 0) {
						surfaceView.setBackgroundResource(0);
						progressBar.setVisibility(View.INVISIBLE);
						if (animationDrawable != null) {
							if (animationDrawable.isRunning()) {
								animationDrawable.stop();
							}
						}
						if (Connecttime != null) {
							Connecttime.cancel();
						}
						connectVlc.setVisibility(View.GONE);
						try {
							if (mLibVLC != null) {
								em = EventHandler.getInstance();
								handler.sendEmptyMessageDelayed(0, 1000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Resizes with whatever size was stored last; a later setSurfaceSize call
						// resizes again.
						changeSurfaceSize();// 开放回调接口复原对应宽高
						isconnectvideo = true;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 将控制队列方向放入阻塞队列
	 */
	public String control() {
		String sendBuffer;
		try {
			// Maps the flag set to a CRLF-terminated command. For example, forward with left gives
			// "LF\r\n" and no flags gives "stop\r\n"; any combination not listed yields "".
			if (forwardflag && !backflag && !leftflag && !rightflag) {
				sendBuffer = "F" + "\r\n";
			} else if (!forwardflag && backflag && !leftflag && !rightflag) {
				sendBuffer = "B" + "\r\n";
			} else if (!forwardflag && !backflag && leftflag && !rightflag) {
				sendBuffer = "L" + "\r\n";
			} else if (!forwardflag && !backflag && !leftflag && rightflag) {
				sendBuffer = "R" + "\r\n";
			} else if (forwardflag && !backflag && leftflag && !rightflag) {
				sendBuffer = "LF" + "\r\n";
			} else if (!forwardflag && backflag && leftflag && !rightflag) {
				sendBuffer = "LB" + "\r\n";
			} else if (forwardflag && !backflag && !leftflag && rightflag) {
				sendBuffer = "RF" + "\r\n";
			} else if (!forwardflag && backflag && !leftflag && rightflag) {
				sendBuffer = "RB" + "\r\n";
			} else if (!forwardflag && !backflag && !leftflag && !rightflag) {
				sendBuffer = "stop" + "\r\n";
			} else {
				sendBuffer = "";
			}
		} catch (Exception e) {
			sendBuffer = "";
			e.printStackTrace();
		}
		return sendBuffer;
	}

	/**
	 * 计时
	 */
	public void start() {
		try {
			// Cancels the current timer first, because a cancelled Timer cannot be scheduled
			// again; this also keeps two timers from ticking at once.
			stop();
			if (timer == null) {
				timer = new Timer();
			}
			if (task == null) {
				task = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(1);
					}
				};
			}
			if (timer != null&&task != null) {
				// First tick after 1500 ms, then one every 1000 ms, each posting what=1 to the
				// clock handler.
				timer.schedule(task, 1500,1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止Timer
	 */
	public void stop() {
		try {
			// Both are nulled so the next start() builds new ones.
			if (timer != null) {
				timer.cancel();
				timer=null;
			}
			if (task != null) {
				task.cancel();
				task=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除画面
	 */
	private void clearSurface() {
		try {
			// lockCanvas can return null when the surface is not ready; the resulting exception is
			// caught and the clear is skipped.
			Canvas canvas = surfaceHolder.lockCanvas();
			canvas.drawColor(Color.BLACK);
			surfaceHolder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出时销毁线程
	 */
	private void exit() {
		try {
			if (sokectHandler != null) {
				// Clearing pending messages and nulling the handler make any later internal post a
				// no-op, including posts from the player threads.
				sokectHandler.removeCallbacksAndMessages(null);
				sokectHandler=null;
			}
			//断开Socket
			SocketClientControl.getInstance().getHandler().sendEmptyMessage(17961504);
			if (mLibVLC != null) {
				LibVLC.closeVlc();
				mLibVLC = null;
			}
			stop();
			if (Connecttime != null) {
				Connecttime.cancel();
				Connecttime=null;
			}
			// Reached from both the back action and onDestroy; on the second call the nulled
			// fields skip work already done, although the disconnect message is sent again.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through message 11 like the on-screen back button, so any recording is saved
		// before leaving.
		if (sokectHandler != null) {
			sokectHandler.sendEmptyMessage(11);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// 销毁所有回调和消息
			handler.removeCallbacksAndMessages(null);
			if (sokectHandler != null) {
				sokectHandler.removeCallbacksAndMessages(null);
			}
			connectHandler.removeCallbacksAndMessages(null);
			// 执行exit()方法
			exit();
			// exit() does not unregister connectHandler from LibVLC's event dispatcher, so it is
			// removed here.
			if (em != null) {
				em.removeHandler(connectHandler);
				em = null;
			}
			if (animationDrawable != null) {
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			}
			// Releasing the drawable lets case 10 fetch it again if the handler is reused.
			animationDrawable = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

}
