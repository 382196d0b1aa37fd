/*
 * Plays audio tracks in a bottom dialog with play/pause, previous, next, close and an optional
 * report button, all driven by showAudioPlayerDialog. That method stores the track list and
 * category name, builds the dialog once, replaces the MediaPlayer and starts the given path
 * through play. play also starts a one-second loop that moves the seek bar and the time label.
 * Previous and next either play a local file or start a Request download that is given the
 * activity's handler, whose messages call showAudioPlayerDialog again. The flags isseekBar,
 * isreplayer, isPause and isStartTrackingTouch are shared by the listeners, the loop and the
 * handler. stop() releases the player and clears the view fields, so the next show rebuilds the
 * dialog.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.hl.robot.data.IntelligencePlayAudioInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MyCannotDialog;

import java.io.File;
import java.util.List;

public class MucisActivity extends BaseActivity  {

	/**
	 * Set only by pause() and cleared by resume(); resume starts the player only while this is
	 * true.
	 */
	private boolean isPause;	
	/**
	 * True while the user drags the seek bar, so the progress loop does not move the thumb under
	 * the finger.
	 */
	private boolean isStartTrackingTouch;//拖动进度条
	private MyCannotDialog audioplyerdialog = null;
	private ImageView playImageView  = null;				
	private SeekBar seekBar = null;					
	private ImageView lastImageView  =null;				
	private ImageView nextImageView = null;				
	private ImageView closedialogImageView = null;
	private Button jubao = null;
	private TextView totalTime = null;   																//音频的总时间
	private TextView currentTime = null; 															 			//正在播放的时间
	private MediaPlayer player = null;  																					//播放器
	private TextView audioname = null;
	private View audioplyerDialogview = null;
	/**
	 * Keeps the one-second progress loop alive. play sets it true; close, completion, onDestroy
	 * and the empty-file path set it false, so the loop ends at its next tick.
	 */
	private Boolean isseekBar = true;
	/**
	 * True after a track has played to its end; the next play click then restarts musicurl instead
	 * of resuming.
	 */
	private Boolean isreplayer = false;
	/**
	 * Index into Musicarray of the shown track; previous and next step from it, and the handler
	 * passes it back to showAudioPlayerDialog.
	 */
	private int currentNum = 0;
	/**
	 * Path of the current track, replayed by the play button after completion.
	 */
	private String musicurl = null;
	/**
	 * Category folder name; when non-null, tracks are looked for under Robot/audio/<name>/ on
	 * external storage.
	 */
	private String name = null;
	private List<IntelligencePlayAudioInfo> Musicarray = null;
	/**
	 * Receives messages for this activity, including those for downloads started by previous and
	 * next. Each case first calls showDialog with false and the buffering text, pairing with the
	 * true call made before a download.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			try {
				switch (msg.what) 
				{					
					case 16851456:
						showDialog(false, "缓冲中，请稍后……", true);
						break;
					case 16851473:
						break;
					case 287440896:
						// The object holds two parts joined by CRLF: the local file path, then the
						// track name shown in the dialog.
						String audio = (String) msg.obj;
						showDialog(false, "缓冲中，请稍后……", true);
		        		String[] auidoinfo = audio.split("\r\n");
		        		String path = auidoinfo[0];
		        		File file  = new File(path);
		        		// A zero-length file is deleted and the dialog is closed through the hide
		        		// path instead of played. File.length() also returns 0 for a file that
		        		// does not exist.
		        		if(file.length() ==0)
		        		{
		        			file.delete();
		        			showToast("无法播放该文件");		      
			        		showAudioPlayerDialog(false,auidoinfo[1], path, currentNum, name, Musicarray,null);		 						        		
			        		break;
		        		}
		        		showAudioPlayerDialog(true,auidoinfo[1], path, currentNum, name, Musicarray,null);				        			
							
						break;
					// A failed download closes the player dialog and asks the user to check the
					// network.
					case 287441440:
						showDialog(false, "缓冲中，请稍后……", true);
						showAudioPlayerDialog(false,null, null, currentNum, name, Musicarray,null);						
						showToast("缓存失败，请检查网络");
						break;
					// Any other code is reported to the user as a server error.
					default:
						showDialog(false, "缓冲中，请稍后……", true);
						showToast("服务器异常");
						break;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	}; 
	/**
	 * Created on the first play and then reused; it runs the progress loop on the thread that
	 * created it.
	 */
	private Handler seekBarhandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			
	}
	/**
	 * Shows or hides the player. With isShow true it reuses the inflated view and dialog if they
	 * still exist and replaces any MediaPlayer with a fresh one. Only when url is non-null does it
	 * play url, bind every button listener and show the dialog. With isShow false it dismisses the
	 * dialog and calls stop(). typename and array are captured by the previous and next listeners,
	 * so each call replaces the list they walk.
	 */
	public void showAudioPlayerDialog(final boolean isShow,final String musicname,final String url,
			final int posion,final String typename ,final List<IntelligencePlayAudioInfo> array, final Handler findhandler) 
	{
		name = typename;
		Musicarray = array;
		musicurl = url;
		try 
		{
			if (isShow) 
			{
				// Views are looked up once per dialog lifetime; stop() nulls this view so a later
				// call inflates a fresh layout.
				if(audioplyerDialogview == null)
				{
					audioplyerDialogview = LayoutInflater.from(MucisActivity.this).inflate(R.layout.audio_player_dialog, null);
					seekBar = (SeekBar)audioplyerDialogview.findViewById(R.id.seekBar);
					 closedialogImageView = (ImageView)audioplyerDialogview.findViewById(R.id.closedialog);
					lastImageView  =(ImageView)audioplyerDialogview.findViewById(R.id.last);
					playImageView  = (ImageView)audioplyerDialogview.findViewById(R.id.play);
					nextImageView = (ImageView)audioplyerDialogview.findViewById(R.id.next);
					totalTime = (TextView)audioplyerDialogview.findViewById(R.id.totalTime);
					currentTime = (TextView)audioplyerDialogview.findViewById(R.id.currentTime);
					audioname = (TextView)audioplyerDialogview.findViewById(R.id.audioname);
					jubao = (Button)audioplyerDialogview.findViewById(R.id.jubao);
				}
				if (audioplyerdialog == null) 
				{
					// Bottom gravity, size and ignoring the back key are applied only when the
					// dialog is first built.
					audioplyerdialog = new MyCannotDialog(MucisActivity.this,audioplyerDialogview);

					audioplyerdialog.getWindow().setGravity(Gravity.BOTTOM);
					setMyCannotDialogSize(audioplyerdialog, 4, 4, 1);		
					setMyCannotDialogCannotReturn(audioplyerdialog, true);//不可返回
				}
				// The report button is made visible only when a caller passes findhandler, and its
				// click sends message 0 to that handler.
				if(findhandler !=null)
				{
					jubao.setVisibility(View.VISIBLE);
				}
				audioname.setText(musicname);
				currentNum = posion;
				// The old player is stopped and released so its resources are freed before the new
				// one is built.
				if(player != null)
				{
					if(player.isPlaying())
					{
						player.stop();
					}
					player.release();
					player = null;
				}						
				player = new MediaPlayer();
				seekBar.setOnSeekBarChangeListener(new MySeekBarListener());
				if (musicurl != null) 
				{
					play(musicurl);
					jubao.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							
							if(findhandler != null)
							{
								findhandler.sendEmptyMessage(0);
							}
						}
					});
					playImageView.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View arg0) 
						{														
							// After completion a click starts the same file again from zero
							// instead of calling resume().
							if(isreplayer)//如果完整播放完毕，重新开始
							{
								play(musicurl);
								isreplayer = false;
								return;
							}							
							// Otherwise the button toggles: while playing it pauses and shows the
							// play icon, otherwise it resumes and shows the pause icon.
							if(player != null&&player.isPlaying())
							{			
								pause();
								playImageView.setImageResource(R.drawable.bo_fang);	
									
							}else
							{
								resume();
								playImageView.setImageResource(R.drawable.zhan_ting);	
							}	
							
						}
					});
					lastImageView.setOnClickListener(new OnClickListener()
					{
						int lastcurrent = 0;
						@Override
						public void onClick(View v)
						{
							String type = null;
							// Previous stops at index 0 with a toast; for example, currentNum 3
							// gives lastcurrent 2.
							lastcurrent = currentNum -1;
							if(lastcurrent>=0)
							{
								player.stop();
								String url = array.get(lastcurrent).getUrl();
								String audioPath = null;
								// With a category, the local path is the track's name plus the
								// extension from the last dot of its url. For example, url
								// .../a.mp3, typename news and name Song give <external
								// storage>/Robot/audio/news/Song.mp3. Without a category the url
								// itself is played.
								if(typename != null)
								{
									int sit = url.lastIndexOf(".");
									if(sit > 0)
									{
										type = url.substring(sit);
									}
									audioPath = Environment.getExternalStorageDirectory().getPath()+"/Robot/audio/"+typename+"/"+array.get(lastcurrent).getName()+type; 
								}else
								{
									audioPath = url;
								}
								File file = new File(audioPath);
								// An existing non-empty file is played at once and becomes
								// musicurl; an empty one is deleted and the whole player is
								// closed.
								if(file.exists())
								{
									if(file.length() == 0)
									{
										file.delete();
										showToast("无法播放该文件");
										isseekBar = false;
										if(audioplyerdialog != null )
										{
											audioplyerdialog.dismiss();					
										}
										stop();
									}else
									{
										musicurl = audioPath;
										play(audioPath);
									}
								}else 
								{
									// A missing file is downloaded only when a category is set;
									// the buffering dialog stays up until a handler message
									// arrives.
									if(typename != null)
									{
										showDialog(true, "缓冲中，请稍后……", false);
										Request request = new Request(MucisActivity.this, handler);
									try
									{
										request.download(array.get(lastcurrent).getUrl(), array.get(lastcurrent).getName(),typename,0);
									}catch(Exception e)
									{
										e.printStackTrace();
									}
									}
								}
								// The name and index advance even while a download is pending, so
								// the handler passes the new currentNum.
								audioname.setText(array.get(lastcurrent).getName());
								currentNum = lastcurrent;
							}else
							{
								showToast("没有上一首了！");								
							}								
						}
					});
					// Mirrors the previous button moving forward. For example, with 5 tracks and
					// currentNum 4, nextcurrent is 5 and only the toast is shown.
					nextImageView.setOnClickListener(new OnClickListener() 
					{
						int nextcurrent = 0;
						public void onClick(View arg0)
						{	
							String type = null;					
							nextcurrent = currentNum +1;
							if(nextcurrent<array.size())
							{
								player.stop();
								String url = array.get(nextcurrent).getUrl();
								String audioPath = null;
								if(typename != null)
								{
									int sit = url.lastIndexOf(".");
									if(sit > 0)
									{
										type = url.substring(sit);
									}
									audioPath = Environment.getExternalStorageDirectory().getPath()+"/Robot/audio/"+typename+"/"+array.get(nextcurrent).getName()+type; 
								}else
								{
									audioPath = url;
								}
								File file = new File(audioPath);
								if(file.exists())
								{
									if(file.length() == 0)
									{
										file.delete();
										showToast("无法播放该文件");
										isseekBar = false;
										if(audioplyerdialog != null )
										{
											audioplyerdialog.dismiss();					
										}
										stop();
									}else
									{
										musicurl = audioPath;
										play(audioPath);
									}
								}else 
								{
									if(typename != null)
									{
										showDialog(true, "缓冲中，请稍后……", false);
										Request request = new Request(MucisActivity.this, handler);
									try
									{
										request.download(array.get(nextcurrent).getUrl(), array.get(nextcurrent).getName(),typename,0);
									}catch(Exception e)
									{
										e.printStackTrace();
									}
									}
								}
								audioname.setText(array.get(nextcurrent).getName());
								currentNum = nextcurrent;
							}else
							{
								showToast("没有下一首了！");
							}							
						}
					});
					// When a track ends, the thumb and time are pinned to the duration, the loop
					// is stopped and the next play click replays.
					player.setOnCompletionListener(new OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							try 
							{
								playImageView.setImageResource(R.drawable.bo_fang);
								//完成时让总时间和播放的时间一样
								currentTime.setText(Utils.getaudioTime(player.getDuration()));		//更新时间
								seekBar.setProgress(player.getDuration());											//更新seekbar
								isseekBar = false;
								isreplayer = true;			
							}catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					});
					// isseekBar is cleared before the player is released, so the next loop tick
					// sees false and returns before reading the player.
					closedialogImageView.setOnClickListener(new OnClickListener()
					{		
						@Override
						public void onClick(View v) 
						{
							isseekBar = false;
							if(audioplyerdialog != null )
							{
								audioplyerdialog.dismiss();					
							}
							stop();
						}		
					});
					audioplyerdialog.show();
				}
			}else 
			{
				if(audioplyerdialog !=null)
				{
					audioplyerdialog.dismiss();
				}
				//关闭MediaPlayer
				stop();
			}
		}catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(TAG, "showAudioPlayerDialog异常");
		}	
	}
	/**
     * 播放声音
     * @param path
     */
	public void play(String path)
	{
		try
		{
			// A null player, for example after stop(), is replaced by a new one.
			if (player == null)
			{
				player = new MediaPlayer();
			}
			isseekBar = true;
			// A new track is not one that has played to its end.
			isreplayer = false;
			// prepare() loads the file synchronously before start. The duration in milliseconds
			// becomes both the total-time label and the seek bar max, so progress and seekTo share
			// one unit.
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();					
			//更新音频的总时间
			totalTime.setText(Utils.getaudioTime(player.getDuration()));	//装入音频的总时间
			seekBar.setMax(player.getDuration());									//设置seekbar的最大长度
			playImageView.setImageResource(R.drawable.zhan_ting);	
			if (seekBarhandler == null)
			{
				seekBarhandler = new Handler();
			}
			
			// 每隔1秒获取音频播放进度，更新seekbar和当前播放时间
			seekBarhandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					
					// Runs at once, then reposts itself every 1000 ms while isseekBar is true;
					// when the flag is false it returns without reposting.
					if (isseekBar) 
					{		
						if (isStartTrackingTouch != true && seekBar != null) 
						{
							//更新seekbar
							seekBar.setProgress(player.getCurrentPosition());			
						}
						if (currentTime != null) 
						{
							//更新时间
							currentTime.setText(Utils.getaudioTime(player.getCurrentPosition()));	
						}
						if (seekBarhandler != null)
						{
							//每秒调用一次run方法
							seekBarhandler.postDelayed(this, 1000);
						}
					}

				}
			});
		}catch (Exception e)
		{
			// A failure in setDataSource, prepare or a view update lands here and is shown to the
			// user as an unplayable file.
			Log.e(TAG, "play异常");
			showToast("无法播放该文件");
			e.printStackTrace();
		}
	}
	/**
	 * Uses only touch start and stop. The loop leaves the thumb alone while it is dragged, and on
	 * release the player seeks to the thumb position in milliseconds.
	 */
	private final class MySeekBarListener implements OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			isStartTrackingTouch = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if (player != null) 
			{
				//播放指定位置的音频
				player.seekTo(seekBar.getProgress());
			}
			
			isStartTrackingTouch = false;
		}
	}
    /**
     * 继续播放
     */
    private void resume() 
    {
    	try 
    	{
    		if (isPause ) 
    		{
    			player.start();
		        isPause = false;
			}
		}catch (Exception e) 
		{
			Log.e(TAG, "resume异常");
			e.printStackTrace();
		}
       
    }
    /**
     * 暂停播放
     */
    private void pause() 
    {
    	try 
    	{
    		if (player != null&&player.isPlaying()) 
    		{			
		        player.pause();
		        isPause = true;
			}
		}catch (Exception e) 
		{
			Log.e(TAG, "pause异常");
			e.printStackTrace();
		}
		
      
    }    
    /**
     * 停止播放
     */
    private void stop() 
    {
    	// Releases any player and drops the dialog view references, so the next
    	// showAudioPlayerDialog(true) builds a new dialog; a null player is skipped.
    	try 
    	{
    		if(player != null)
       	 	{
	    		if(player.isPlaying())
	    		{
	    			player.stop();
	    		}	    		
	    		player.release();
	    		player = null;	    
       	 	}
    		jubao = null;
    		audioplyerDialogview = null;
    		audioplyerdialog =null;
    		playImageView =null;
    		seekBar =null;
    		lastImageView =null;
    		nextImageView =null;
    		closedialogImageView =null;
    		totalTime =null;
    		currentTime =null;
		}catch (Exception e) 
		{
			Log.e(TAG, "stop()异常");
			e.printStackTrace();
		}
  
    }
	@Override
	protected void onDestroy() 
	{
		try {
			// Unregisters from ActivityManager and removes queued messages for this handler so
			// none are handled after destruction.
			ActivityManager.getInstance().removeActivity(this);
			handler.removeCallbacksAndMessages(null);
			if(audioplyerdialog != null && audioplyerdialog.isShowing())
			{
				audioplyerdialog.dismiss();
				audioplyerdialog = null;
				audioplyerDialogview = null;
			}			
			// Stopping the loop before the release keeps its next tick from reading the released
			// player.
			isseekBar = false;
			if(player != null)
			{
				player.release();
				player = null;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}	
		super.onDestroy();
	}

}
