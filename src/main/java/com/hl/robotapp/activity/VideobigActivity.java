/*
 * Shows one recorded video at full width by playing a local MP4 from external storage, downloading
 * it through Request first when the file is missing, and lets the user save the file or delete the
 * video. Request reports results through the handler. Its download-success branch either calls
 * play() or, after Save, only confirms the save. While isstopseek stays true, a thread started in
 * play() posts message 1 every second to move the seek bar. The surface callback stores the
 * position and releases the player when the surface is destroyed, then resumes from that position
 * when the surface returns. A successful delete closes the screen and returns the video id to the
 * caller through setResult.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.MyCannotDialog;

import java.io.File;

/**
 * 大视频播放
 */
@SuppressLint("HandlerLeak")
public class VideobigActivity extends BaseActivity {
	private TextView video_title, currenttime,// 已播放的时间
			totaltime;// 总播放时间
	private LinearLayout processLinelayout;// 播放进度条栏
	private SurfaceView sv;
	private ImageView reback_btn, startPlay;// 返回按键，开始播放
	private Button btn_pause, save, delete;// 播放暂停，保存，删除
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	private String takername, taketime, videoid;
	private String videopath, videourl;// videopath 本地视频存放地址，videourl 远程服务器上视频地址
	/**
	 * Result code sent back to the caller only after a successful delete, with the deleted id
	 * under "videoid".
	 */
	private static final int CODE_GIGPICTURE = 162;
	/**
	 * Written only in surfaceDestroyed, and only while the player is playing; surfaceCreated
	 * consumes it and resets it to 0.
	 */
	private int currentPosition = 0;// 当前播放位置，防止最小化后再次打开视频从头开始
	/**
	 * isstopseek is the only exit condition of the progress thread, so every path that releases
	 * the player sets it false, and each start of playback sets it true. isplayer is false from
	 * Save until Play, which tells the download-success branch not to start playback.
	 */
	private Boolean isstopseek = true, isreplay = false, isplayer = true;// isstopseek
																			// 进度条程序是否执行，isreplay是否重播，
																			// isplayer
																			// 下载完成后是否播放
	private Handler handler = new Handler() {
		// Receives the progress ticks (what 1) from the thread started in play() and the result
		// codes that Request posts after a download or a delete; an exception in any branch is
		// only printed.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Only closes the loading dialog, pairing with the showDialog(true, ...) made
				// before a download.
				case 16851456:
					showDialog(false, "\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", true);
					break;
				case 287440896:// 下载成功
					showDialog(false, "\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", true);
					// isplayer is false only when Save started this download, so the file is kept
					// without being played.
					if (isplayer) {
						play(0);
					} else {
						File vf = new File(videopath);

						// A zero-length file is removed so the exists() checks in Save and Play
						// don't treat it as a finished download; play() also refuses empty files.
						if (vf != null && vf.length() == 0) {
							vf.delete();
						}
						showToast("\u4fdd\u5b58\u6210\u529f");
					}
					break;
				case 287441440:// 下载失败
					// Brings back the play button that Play hid when it started the download, so
					// the user can retry.
					startPlay.setVisibility(View.VISIBLE);
					showDialog(false, "\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", true);
					showToast("\u7f13\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
					break;
				case 303170081: // 删除成功
					if (deletedialog != null) {
						deletedialog.dismiss();
					}
					showToast("\u5220\u9664\u6210\u529f");
					showdeleteDialog(false);
					// Hands the deleted id back to the starting activity under CODE_GIGPICTURE
					// before closing.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("videoid", videoid);
					setResult(CODE_GIGPICTURE, returnIntent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				// Sent once a second by the progress thread; the null check covers ticks that
				// arrive after a path has released the player but before the thread sees
				// isstopseek turn false.
				case 1:
					if (mediaPlayer != null) {
						seekBar.setProgress(mediaPlayer.getCurrentPosition());
						currenttime.setText(Utils.getaudioTime(mediaPlayer.getCurrentPosition()));
					}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Saves the position and releases the player when the surface goes away, and resumes from it
	 * when the surface returns. A position of 0 means nothing to resume, so the user has to press
	 * play.
	 */
	private Callback callback = new Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing player is saved and released. A paused one is left as it is, and
			// stop() likewise does nothing unless isPlaying().
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				currentPosition = mediaPlayer.getCurrentPosition();
				stop();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Starts a fresh player at the saved milliseconds, e.g. 42000 seeks 42 s in after
			// prepare; resetting to 0 keeps a later surface creation from replaying that point.
			if (currentPosition > 0) {
				play(currentPosition);
				currentPosition = 0;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	};
	/**
	 * The seek bar works in milliseconds because play() sets its max to the duration, so the
	 * progress value goes straight to seekTo.
	 */
	private OnSeekBarChangeListener change = null;
	{
		change = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int dest = seekBar.getProgress();
				// A drag while paused does not move the player; the progress thread keeps running
				// and its next tick puts the thumb back at the player's position.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(dest);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		};
	}
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// Releases the player and ends the progress thread before finishing, as
				// onBackPressed does.
				case R.id.reback_btn:
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.release();
						mediaPlayer = null;
						isstopseek = false;
					}
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				case R.id.delete: // 删除
					showdeleteDialog(true);
					break;
				case R.id.save:// 保存
					// Cleared before the existence check so that, if a download starts, its
					// success message saves instead of playing.
					isplayer = false;
					File files = new File(videopath);
					if (files.exists()) {
						showToast("\u6587\u4ef6\u5df2\u5b58\u5728");
					} else {
						showDialog(true, "\u6b63\u5728\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", true);
						// The download is named by the digits taken from taketime, the same digits
						// initialize() puts in videopath.
						downVideo(videourl, Utils.getNumberFromString(taketime));
					}
					break;
				case R.id.btn_pause:
					// isreplay is true only after onCompletion, which has already released the
					// player, so a full restart is needed instead of a pause toggle.
					if (isreplay) {
						play(0);
					} else {
						pause();
					}
					break;
				case R.id.startPlay:
					// Set again because an earlier Save may have cleared it, and the
					// download-success branch reads it to decide whether to play.
					isplayer = true;
					startPlay.setVisibility(View.INVISIBLE);
					File file = new File(videopath);
					if (file.exists()) {
						play(0);
					} else {
						// On a non-WiFi network the download waits for the user to confirm in the
						// note dialog.
						if (Utils.isWifi(VideobigActivity.this)) { // 是WIFI网络
							showDialog(true, "\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", true);
							downVideo(videourl, Utils.getNumberFromString(taketime));
						} else { // 非WIFI网络
							showNoteDialog(true);
						}
					}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * The extra named "videopath" holds the remote address and goes into videourl; the local
	 * videopath field is built later in initialize() from taketime.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.veido_big);
		setOverRideKeyDown(false);// 不截取返回键
		ActivityManager.getInstance().addActivity(this);// 把该窗体加入到activitymanager里面进行管理
		Bundle bundle = getIntent().getExtras(); // 获取传递的参数列表
		videourl = bundle.getString("videopath");
		takername = bundle.getString("takername");
		taketime = bundle.getString("taketime");
		videoid = bundle.getString("id");
		isreplay = false;
		isplayer = true;
		initialize();
	}

	private void initialize() {
		try {
			reback_btn = (ImageView) findViewById(R.id.reback_btn);
			startPlay = (ImageView) findViewById(R.id.startPlay);
			video_title = (TextView) findViewById(R.id.video_title);
			currenttime = (TextView) findViewById(R.id.currenttime);
			totaltime = (TextView) findViewById(R.id.totaltime);
			seekBar = (SeekBar) findViewById(R.id.seekBar);
			btn_pause = (Button) findViewById(R.id.btn_pause);
			save = (Button) findViewById(R.id.save);
			delete = (Button) findViewById(R.id.delete);
			processLinelayout = (LinearLayout) findViewById(R.id.processLinelayout);
			// Local cache file: the external storage root, then /Robot/video/, then the digits of
			// taketime, then .mp4.
			videopath = Environment.getExternalStorageDirectory().getPath() + "/Robot/video/" + Utils.getNumberFromString(taketime) + ".mp4";
			video_title.setText(takername + "  " + taketime + " \u62cd\u6444");
			sv = (SurfaceView) findViewById(R.id.sv);
			// Registered before the surface exists, so surfaceCreated also fires on first show;
			// with currentPosition at 0 it plays nothing then.
			sv.getHolder().addCallback(callback);
			changeSurfaceSize();

			ViewGroup.LayoutParams lp = processLinelayout.getLayoutParams(); // 按屏幕高度调节进度条栏的高度
			// Bar height is one twelfth of the screen height, e.g. 1920 px gives 160 px.
			lp.height = ScreenUtils.getScreenHeight(this) / 12;
			processLinelayout.setLayoutParams(lp);

			reback_btn.setOnClickListener(click);
			startPlay.setOnClickListener(click);
			btn_pause.setOnClickListener(click);
			save.setOnClickListener(click);
			delete.setOnClickListener(click);
			seekBar.setOnSeekBarChangeListener(change);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Releases the player only while it is playing; a paused or null player is left untouched, and
	 * the progress thread keeps running in that case.
	 */
	protected void stop() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				isstopseek = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plays the local file from msec milliseconds; a missing or empty file only shows a toast and
	 * brings the play button back. Each call builds a new MediaPlayer, prepares it asynchronously
	 * and starts it in onPrepared, so the seek and the seek-bar max are applied only once the
	 * duration is known.
	 */
	protected void play(final int msec) {
		File file = new File(videopath);
		if (file != null && file.exists() && file.length() != 0) {
			try {
				isreplay = false;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(file.getAbsolutePath());
				mediaPlayer.setDisplay(sv.getHolder());
				mediaPlayer.prepareAsync();
				startPlay.setVisibility(View.INVISIBLE);
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						processLinelayout.setVisibility(View.VISIBLE);
						mediaPlayer.start();
						btn_pause.setBackgroundResource(R.drawable.zhan_ting_shipin);
						totaltime.setText(Utils.getaudioTime(mediaPlayer.getDuration()));
						// msec is 0 for a fresh start or the position saved by surfaceDestroyed
						// when resuming.
						mediaPlayer.seekTo(msec);
						seekBar.setMax(mediaPlayer.getDuration());
						// 声明一个子线程让进度条动起来
						isstopseek = true;
						new Thread() {
							public void run() {
								try {
									while (isstopseek) {
										handler.sendEmptyMessage(1);
										Thread.sleep(1000);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}.start();
					}
				});
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Marks the end so btn_pause restarts with play(0), shows the play button,
						// fills the bar to the duration and frees the player.
						isreplay = true;
						isstopseek = false;
						startPlay.setVisibility(View.VISIBLE);
						btn_pause.setBackgroundResource(R.drawable.bo_fang_shipin);
						seekBar.setProgress(mediaPlayer.getDuration());
						currenttime.setText(Utils.getaudioTime(mediaPlayer.getDuration()));
						if (mediaPlayer != null) {
							mediaPlayer.seekTo(0);// 让影片回到开头的状态
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}
				});
				mediaPlayer.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false lets MediaPlayer go on to call the completion listener,
						// which resets the controls and releases the player.
						isstopseek = false;
						return false;
					}
				});
			} catch (Exception ex) {
				// Reached when setDataSource or prepareAsync throws, e.g. on an unreadable file.
				showToast("\u65e0\u6cd5\u64ad\u653e\u8be5\u89c6\u9891");
				startPlay.setVisibility(View.VISIBLE);
				ex.printStackTrace();
			}
		} else {
			showToast("\u65e0\u6cd5\u64ad\u653e\u8be5\u89c6\u9891");
			startPlay.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Toggles between start and pause on the existing player and swaps the button picture to
	 * match; does nothing once the player has been released.
	 */
	protected void pause() {
		try {
			if (mediaPlayer != null) {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					btn_pause.setBackgroundResource(R.drawable.zhan_ting_shipin);
				} else {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						btn_pause.setBackgroundResource(R.drawable.bo_fang_shipin);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 下载视频文件
	 */
	private void downVideo(String url, String filename) {
		// Request reports the outcome to this activity's handler with the download-success or
		// download-failure codes handled there.
		Request request = new Request(VideobigActivity.this, handler);
		try {
			request.download(url, filename, filename, 2); // 调用下载方法下载文件
		} catch (Exception ex) {
			// If the call itself throws, no result message arrives, so the loading dialog is
			// closed here.
			showDialog(false, "\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", true);
			ex.printStackTrace();
		}
	}

	// ================================================删除视频提示框====================================================
	private View deleteDialogview = null;
	private MsgDialog deletedialog = null;

	/**
	 * 删除视频提示框
	 */
	private void showdeleteDialog(boolean isShow) {
		try {
			if (isShow) {
				// The view is inflated once and reused, but click listeners are attached again on
				// each show and replace the earlier ones.
				if (deleteDialogview == null) {
					deleteDialogview = LayoutInflater.from(VideobigActivity.this).inflate(R.layout.delete_dialog, null);
				}
				TextView note = (TextView) deleteDialogview.findViewById(R.id.note);
				Button cancel = (Button) deleteDialogview.findViewById(R.id.cancel);
				Button sure = (Button) deleteDialogview.findViewById(R.id.sure);
				note.setText("\u786e\u8ba4\u5220\u9664\u8fd9\u4e2a\u89c6\u9891\uff1f");
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deletedialog.dismiss();
					}
				});
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The local copy is removed first; closing the screen waits for the
						// delete-success message that follows removeVideos.
						File file = new File(videopath);
						if (file != null && file.exists()) {
							file.delete();
						}
						Request request = new Request(VideobigActivity.this, handler);
						try {
							request.removeVideos(videoid);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
				// Created once and shown again on later presses; closewindow() drops it only if it
				// is showing when the screen is destroyed.
				if (deletedialog == null) {
					deletedialog = new MsgDialog(VideobigActivity.this, deleteDialogview);
				}
				deletedialog.show();
				setMsgDialogSize(deletedialog, 3, 3, 2);
			} else {
				if (deletedialog != null) {
					deletedialog.dismiss();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fits the surface to the screen width at 3:2. Height is width / 3 * 2 in integer math, capped
	 * at the screen height, so a width of 1080 gives 720, and a width of 1920 on a 1080-high
	 * screen gives 1280, capped to 1080.
	 */
	@SuppressWarnings("deprecation")
	private void changeSurfaceSize() {
		try {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			int mVideoWidth = screenWidth;
			int mVideoHeight = (mVideoWidth / 3) * 2;
			if (mVideoHeight > screenHeight) {
				mVideoHeight = screenHeight;
			}
			sv.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			ViewGroup.LayoutParams lp = sv.getLayoutParams();
			lp.width = mVideoWidth;
			lp.height = mVideoHeight;
			sv.setLayoutParams(lp);
			sv.invalidate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ================================================非WIFI网络提示框====================================================
	private View noteDialogview = null;
	private MyCannotDialog notedialog = null;

	/**
	 * 非wifi提示
	 */
	private void showNoteDialog(boolean isShow) {
		try {
			if (isShow) {
				if (noteDialogview == null) {
					// Reuses the delete dialog's layout with its own text and button labels.
					noteDialogview = LayoutInflater.from(VideobigActivity.this).inflate(R.layout.delete_dialog, null);
				}
				TextView note = (TextView) noteDialogview.findViewById(R.id.note);
				Button cancel = (Button) noteDialogview.findViewById(R.id.cancel);
				Button sure = (Button) noteDialogview.findViewById(R.id.sure);
				note.setText("\u5f53\u524d\u4f7f\u7528\u7684\u4e0d\u662fwifi\u7f51\u7edc\uff0c\u662f\u5426\u7ee7\u7eed\u89c2\u770b\uff1f");
				cancel.setText("\u53d6\u6d88");
				sure.setText("\u7ee7\u7eed");
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notedialog.dismiss();
					}
				});
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming starts the same download that Play starts directly on WiFi.
						notedialog.dismiss();
						showDialog(true, "\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", true);
						downVideo(videourl, Utils.getNumberFromString(taketime));
					}
				});
				if (notedialog == null) {
					notedialog = new MyCannotDialog(VideobigActivity.this, noteDialogview);
				}
				notedialog.show();
				setMyCannotDialogCannotReturn(notedialog, true);
				setMyCannotDialogSize(notedialog, 3, 3, 2);
			} else {
				if (notedialog != null) {
					notedialog.dismiss();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The back key does the same teardown as the return button.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
				isstopseek = false;
			}
			finish(); // 关闭窗体
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialogs and their views are dropped only while showing; a hidden dialog stays referenced
	 * until the activity goes.
	 */
	private void closewindow() {
		try {
			if (deletedialog != null && deletedialog.isShowing()) {
				deletedialog.dismiss();
				deletedialog = null;
				deleteDialogview = null;
			}
			if (notedialog != null && notedialog.isShowing()) {
				notedialog.dismiss();
				notedialog = null;
				noteDialogview = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(VideobigActivity.this);
			closewindow();
			// The player and the progress thread end with the screen, also after a delete.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			isstopseek = false;
			// Drops pending progress ticks and Request results so none reach the views after the
			// content is swapped below.
			handler.removeCallbacksAndMessages(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setContentView(R.layout.empty_view);
		System.gc();
		super.onDestroy();
	}
}
