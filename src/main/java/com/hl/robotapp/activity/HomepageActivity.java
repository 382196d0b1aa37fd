/*
 * The home screen of the robot app: a three-page ViewPager (play, record, control fragments)
 * beside a left sliding menu, with a title showing the currently selected robot. onCreate reads
 * the stored user and robot keys through the preferences helper spt, starts an upload and asks the
 * server for the latest version; onResume asks for the user's bound robot list each time. Each
 * Request reports back through the shared handler. Its cases rebuild the robot list and the local
 * device table, pick the current robot, and run the update dialog, the download progress and the
 * APK install. The fields robotname, devicesn and userid are re-read from preferences by
 * initRobotname and reused by the handler.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hl.robot.data.UserBondingRobotInfo;
import com.hl.robot.fragment.FragmentControl;
import com.hl.robot.fragment.FragmentRecord;
import com.hl.robot.fragment.FragmentWitPlay;
import com.hl.robot.fragment.LeftFragment;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.HLApplication;
import com.hl.robot.general.Request;
import com.hl.robot.thread.UploadUtil;
import com.hl.robot.utils.ApkInstall;
import com.hl.robot.utils.MyToast;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.views.FullDialog;
import com.hl.robot.views.MyCannotDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageActivity extends SlidingFragmentActivity {
	private ViewPager viewPager = null;
	private ImageView control = null;
	private ImageView play = null;
	private ImageView record = null;
	private ImageView personinfo = null;
	private ImageView myfamily = null;
	private TextView TextView_robotname = null;
    private LinearLayout no_note=null;
    /**
     * Update description taken from the version reply; it is stored here before the update dialog
     * opens so the dialog can show it.
     */
    private String updatecode=null;
    private String robotname=null;
	private String devicesn=null;
    private String userid=null;
    /**
     * Set true in onCreate and cleared once the no-robot dialog has been shown, so that dialog
     * appears at most once per activity instance.
     */
    private boolean isfirst=false;
    /**
     * Bound each time the download dialog is shown; the progress case and the dismiss branch of
     * showsProgressDialog both write to it.
     */
    private ProgressBar updataprogress;

    /**
     * In-memory copy of the bound robot list. It is created in onCreate, cleared in onResume,
     * rebuilt by the handler and nulled in onDestroy.
     */
    private List<UserBondingRobotInfo> array=null;


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {	
				// Posted by switchConent with a 500 ms delay: shows the pages again, hides the
				// placeholder, broadcasts a refresh and updates the title.
				case 6:
					if (this != null) {
						viewPager.setVisibility(View.VISIBLE);
						no_note.setVisibility(View.GONE);	
						sendbord();
						initRobotname();
					}
					break;
				case 7:
					// Opens or closes the sliding menu.
					toggle();
					break;
				case 554827776://修改机器人列表
					// Clearing the list and deleting this user's device rows first keeps both the
					// list and the table an exact copy of the server's JSON array in msg.obj.
					array.clear();
					JSONArray arr = (JSONArray) msg.obj;
					SQLiteUtils.getInstance().deleteDevicetable(userid);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						String user_sid = obj.optString("user_sid");
						String name = obj.optString("name");
						String devicesn = obj.optString("devicesn");
						String role_name = obj.optString("role_name");
						String robotip = obj.optString("ip");
						String state = obj.optString("state");
						// For a JSON null value, optString yields the text "null", which is
						// replaced by a space so it is not shown as a robot name.
						if(name.equals("null")){
							name=" ";
						}
						UserBondingRobotInfo userBondingRobotInfo =new UserBondingRobotInfo();
						userBondingRobotInfo.setUser_sid(user_sid);
						userBondingRobotInfo.setName(name);
						userBondingRobotInfo.setDevicesn(devicesn);
						userBondingRobotInfo.setRole_name(role_name);
						userBondingRobotInfo.setRobotip(robotip);
						userBondingRobotInfo.setState(state);
						array.add(userBondingRobotInfo);
						SQLiteUtils.getInstance().insertDeviceListtable(userid, user_sid, name, devicesn, role_name, robotip,state);
					}
					// No robots are bound. The stored selection is blanked, the pages are swapped
					// for the placeholder, the tab icons are reset and the no-robot dialog is
					// offered.
					if (array.size() < 1) {
						spt.saveSharedPreferences("devicesn", "");
						spt.saveSharedPreferences("robotname", "");
		    			spt.saveSharedPreferences("robotip", "");
		    			spt.saveSharedPreferences("role_name", "");
		    			viewPager.setVisibility(View.GONE);
		    			no_note.setVisibility(View.VISIBLE);
		    			InitTextView();
						showno_robot_dialogDialog(true);
					} else {
						viewPager.setVisibility(View.VISIBLE);
		    			no_note.setVisibility(View.GONE);	
                        // The stored robot is kept if it is still bound, and only its name and IP
                        // are refreshed. Example: stored devicesn A with list [B, A] keeps A and
                        // takes its name and IP from the second entry. If A is absent, the first
                        // entry (B) becomes current, including its role name.
                        devicesn = spt.readSharedPreferences("devicesn");
                        Boolean ishave = false;
						for (int j = 0; j < array.size(); j++) {
							if (devicesn
									.equals(array.get(j).getDevicesn())) {
								ishave = true;
								spt.saveSharedPreferences("robotname",
										array.get(j).getName());
								spt.saveSharedPreferences("robotip",
										array.get(j).getRobotip());
							}

						}
						if (!ishave) {
							spt.saveSharedPreferences("devicesn", array.get(0)
									.getDevicesn());
							spt.saveSharedPreferences("robotname", array.get(0)
									.getName());
			    			spt.saveSharedPreferences("robotip", array.get(0)
			    			.getRobotip());
			    			spt.saveSharedPreferences("role_name", array.get(0)
			    			.getRole_name());
						 }
					}					
		    		// Runs after either branch, so listeners and the title always see the new
		    		// selection.
		    		sendbord();
					initRobotname();
					break;
				// This case and the next do the same thing: re-read the selection, offer the
				// no-robot dialog if it is blank, broadcast, refresh the title and close the
				// progress dialog.
				case 16851473:
					devicesn = spt.readSharedPreferences("devicesn");
					if (devicesn.trim().compareTo("") == 0) {
						showno_robot_dialogDialog(true);
					} 
					sendbord();
					initRobotname();
					showsProgressDialog(false);
					break;
				case 16851456:
					devicesn = spt.readSharedPreferences("devicesn");
					if (devicesn.trim().compareTo("") == 0) {
						showno_robot_dialogDialog(true);
					} 
					sendbord();
					initRobotname();
					showsProgressDialog(false);
					break;
				case 555815184:
					// msg.obj is the download progress as an Integer; the bar's maximum is set to
					// 100 in showsProgressDialog.
					int count = (Integer) msg.obj;
					updataprogress.setProgress(count);
					break;
				case 287440896:
					showsProgressDialog(false);
					// msg.obj holds the downloaded file path. A file that fails the package and
					// signature check is deleted and reported as a failed download. Otherwise it
					// is handed to the installer and this activity finishes.
					String filepath = msg.obj.toString();
					File file = new File(filepath);
					if (!isSignedAsThisApp(file)) {
						file.delete();
						showToast("下载失败,请检查您的网络连接是否正常");
						break;
					}
					ApkInstall.openFile(file,HomepageActivity.this);
					finish();
					break;
				case 287441440:
					showsProgressDialog(false);
					// Also posted by the update dialog's ok button when starting the download
					// throws.
					showToast("下载失败,请检查您的网络连接是否正常");
					break;
				case 268435473:
					//有版本更新的时候回调
					JSONObject obj=(JSONObject) msg.obj;
				    final String url = obj.optString("url");
				    updatecode = obj.optString("description");
				    shownoteDialog(true,url);
			        break;
				// These two codes are deliberately ignored.
				case 268505105:
				case 286330897:
					break;
				default:
					// Any other code does the same as the two identical cases above, except that
					// the progress dialog stays as it is.
					devicesn = spt.readSharedPreferences("devicesn");
					if (devicesn.trim().compareTo("") == 0) {
						showno_robot_dialogDialog(true);
					} 
					sendbord();
					initRobotname();
					break;
				}
			} catch (Exception e) {
				showsProgressDialog(false);
				e.printStackTrace();
				Log.e(TAG, "handler异常");
			}
			// Reached after every case, including the early break in the install case.
			super.handleMessage(msg);
		}
	};

	/**
	 * Lets other objects post the message codes above to this activity.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Reads the archive's package info and this installed app's info, both with signatures. The
	 * result is true only when the archive's package name equals this app's and both signature
	 * arrays are equal element by element, in order. Missing or empty archive signatures, missing
	 * installed signatures, or any exception all give false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		setOverRideKeyDown(true);
		ActivityManager.getInstance().exit();
		ActivityManager.getInstance().addActivity(this);
		// Allows one no-robot dialog for this instance.
		isfirst=true;
		HLApplication myApplication = (HLApplication) getApplicationContext();
		myApplication.setIsexitToLog(true);
		robotname = spt.readSharedPreferences("robotname");
		userid=spt.readSharedPreferences("userName");
		devicesn = spt.readSharedPreferences("devicesn");
		// initView must run before InitTextView and initRobotname because they use the views it
		// binds. array is created before any handler message can run, since messages are processed
		// only after onCreate returns.
		initSlidingMenu(savedInstanceState);
		initView();
		InitTextView();
		initRobotname();
		array=new ArrayList<UserBondingRobotInfo>();
		UploadUtil.getInstance(this).upload();
		
		personinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
		myfamily.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomepageActivity.this,
						MyfamilyActivity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// The reply arrives at the handler's update case when a newer version exists.
		Request request=new Request(this, handler);
		request.getLastVersions();
	}


	/**
	 * Hides the family button and clears the title first, then shows both only if the stored
	 * devicesn is not blank. This way a removed robot leaves no stale name behind.
	 */
	private void initRobotname() {
		try {
			myfamily.setVisibility(View.GONE);
			TextView_robotname.setText("");
			robotname = spt.readSharedPreferences("robotname");
			userid = spt.readSharedPreferences("userName");
			devicesn = spt.readSharedPreferences("devicesn");
			if (devicesn.trim().compareTo("") != 0) {
				myfamily.setVisibility(View.VISIBLE);
				TextView_robotname.setText(robotname);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void initView() {
		try {
			TextView_robotname = (TextView) findViewById(R.id.TextView_robotname);
			personinfo = (ImageView) findViewById(R.id.personinfo);
			myfamily = (ImageView) findViewById(R.id.myfamily);
			no_note=(LinearLayout)findViewById(R.id.no_note);
			InitViewPager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mContent is taken from the saved state when there is one, otherwise a new FragmentWitPlay.
	 * The menu itself always hosts a fresh LeftFragment in menu_frame.
	 */
	@SuppressLint("ResourceAsColor")
	private void initSlidingMenu(Bundle savedInstanceState) {
		Fragment mContent = null;
		try {
			if (savedInstanceState != null)
				mContent = getSupportFragmentManager().getFragment(
						savedInstanceState, "mContent");
			if (mContent == null)
				mContent = new FragmentWitPlay();
			setBehindContentView(R.layout.menu_frame_left);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new LeftFragment()).commit();
			SlidingMenu sm = getSlidingMenu();
			sm.setMode(SlidingMenu.LEFT);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 菜单显示大小设置
			sm.setFadeDegree(0.5f);
			// Margin touch mode lets the menu be dragged open only from the screen edge, so
			// horizontal swipes elsewhere still go to the ViewPager.
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			sm.setFadeEnabled(true);
			sm.setShadowWidthRes(R.dimen.ShadowWidth);
			sm.setShadowDrawable(R.drawable.slidingmeue_jianbian);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page order 0 play, 1 record, 2 control must match the indices passed to MyOnClickListener
	 * and the cases in onPageSelected.
	 */
	public void InitViewPager() {
		try {
			viewPager = (ViewPager) findViewById(R.id.vPager);

			List<Fragment> fragmentList = new ArrayList<Fragment>();
			fragmentList.add(0, new FragmentWitPlay());
			fragmentList.add(1, new FragmentRecord());
			fragmentList.add(2, new FragmentControl());
			// 给ViewPager设置适配器
			viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),
					fragmentList));
			viewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
			// A limit of 3 covers all pages, so no fragment is torn down while the user swipes.
			viewPager.setOffscreenPageLimit(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the tab icons to the page-0 state. An OutOfMemoryError while decoding icons is caught
	 * separately so the click listeners are still attached. The handler calls this again when the
	 * robot list becomes empty.
	 */
	public void InitTextView() {
		try {
			play = (ImageView) findViewById(R.id.tab_1);
			record = (ImageView) findViewById(R.id.tab_2);
			control = (ImageView) findViewById(R.id.tab_3);
			try {
				play.setImageResource(R.drawable.ting_ting2);
				record.setImageResource(R.drawable.ji_lu1);
				control.setImageResource(R.drawable.yao_kong1);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// 每个标签设置点击监听,点击的时候根据序号切换ViewPager的页面
			play.setOnClickListener(new MyOnClickListener(0));
			record.setOnClickListener(new MyOnClickListener(1));
			control.setOnClickListener(new MyOnClickListener(2));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 自定义适配器，负责处理ViewPager页面
	class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList == null || fragmentList.size() == 0 ? null
					: fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

	}

	// ViewPager的监听器
	// 当ViewPager中页面的状态发生改变时调用
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Shows the selected tab's icon in its "2" variant and the other tabs in their "1"
		 * variant, so swiping and tapping keep the icons in step.
		 */
		public void onPageSelected(int index) {
			
			switch (index) {
			case 0:
				try {
					play.setImageResource(R.drawable.ting_ting2);
					record.setImageResource(R.drawable.ji_lu1);
					control.setImageResource(R.drawable.yao_kong1);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					play.setImageResource(R.drawable.ting_ting1);
					record.setImageResource(R.drawable.ji_lu2);
					control.setImageResource(R.drawable.yao_kong1);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					play.setImageResource(R.drawable.ting_ting1);
					record.setImageResource(R.drawable.ji_lu1);
					control.setImageResource(R.drawable.yao_kong2);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			}
			viewPager.setCurrentItem(index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	// 点击头标切换ViewPager页面的监听器
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 * Sets the same icons as onPageSelected and then switches the page. A real page change
		 * also fires onPageSelected.
		 */
		public void onClick(View v) {
			switch (index) {
			case 0:
				try {
					play.setImageResource(R.drawable.ting_ting2);
					record.setImageResource(R.drawable.ji_lu1);
					control.setImageResource(R.drawable.yao_kong1);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					play.setImageResource(R.drawable.ting_ting1);
					record.setImageResource(R.drawable.ji_lu2);
					control.setImageResource(R.drawable.yao_kong1);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					play.setImageResource(R.drawable.ting_ting1);
					record.setImageResource(R.drawable.ji_lu1);
					control.setImageResource(R.drawable.yao_kong2);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			}
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * Toggles the menu at once, then 500 ms later restores the pages and refreshes the title
	 * through message 6.
	 */
	public void switchConent() {
		handler.sendEmptyMessageDelayed(6, 500);
		handler.sendEmptyMessage(7);
	}

    private FullDialog adddialog=null;
	private View addDialogview=null;
	/**
	 * Shows only when isShow and isfirst are both true. The view is inflated once and the dialog
	 * object reused. The dialog cannot be cancelled; only the image button closes it, and that
	 * button swaps the pages for the placeholder. isShow false just dismisses any existing dialog.
	 */
	private void showno_robot_dialogDialog(boolean isShow) {
		try {
			if (isShow && isfirst) {
				if (addDialogview == null) {
					addDialogview = LayoutInflater.from(this).inflate(
							R.layout.no_robot_dialog, null);
				}
				ImageView iknow = (ImageView) addDialogview
						.findViewById(R.id.iknow);
				iknow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(adddialog!=null ){
							adddialog.dismiss();
						}
						viewPager.setVisibility(View.GONE);
						no_note.setVisibility(View.VISIBLE);
					}
				});
				if (adddialog == null) {
					adddialog = new FullDialog(this, addDialogview);
				}
				android.view.WindowManager.LayoutParams lay = adddialog.getWindow().getAttributes();
				setParams(lay);		
				viewPager.setVisibility(View.VISIBLE);
				no_note.setVisibility(View.GONE);	
				adddialog.show();
				adddialog.setCancelable(false);
				isfirst=false;
			} else {
				if (adddialog != null) {
					adddialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private MyCannotDialog progressplyerdialog = null;
	private View progressplyerDialogview = null;

	/**
	 * Rebinds the progress bar each time it is shown so the handler's progress case writes to the
	 * bar inside this dialog. Hiding resets the bar to 0 before dismissing.
	 */
	private void showsProgressDialog(boolean isShow) {
		try {
			if (isShow) {
				if (progressplyerDialogview == null) {
					progressplyerDialogview = LayoutInflater.from(this).inflate(
							R.layout.progressbar_dialog, null);
				}
				updataprogress = (ProgressBar) progressplyerDialogview
						.findViewById(R.id.updataprogress);
				TextView processnote = (TextView) progressplyerDialogview
						.findViewById(R.id.note);
				updataprogress.setMax(100);
				processnote.setText("下载中……");
				if (progressplyerdialog == null) {
					progressplyerdialog = new MyCannotDialog(this,
							progressplyerDialogview);
				}
				progressplyerdialog.show();
				// Returning true consumes every key, including back, so the download dialog cannot
				// be closed from the keyboard.
				progressplyerdialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								return true;
								// 默认返回 false //继续事件
							}
						});
				 setMyCannotDialogSize(progressplyerdialog,3,2,2);
			} else {
				if (progressplyerdialog != null) {
					updataprogress.setProgress(0);
					progressplyerdialog.dismiss();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MyCannotDialog dialog = null;
	private View Dialogview = null;

	/**
	 * The text comes from updatecode. Ok closes this dialog, opens the progress dialog and starts
	 * the APK download; replies go through the handler's progress, install and failure cases.
	 * Cancel only closes the dialog.
	 */
	private void shownoteDialog(boolean isShow,final String fileurl) {
		try {
			if (isShow) {
				if (Dialogview == null) {
					Dialogview = LayoutInflater.from(this).inflate(
							R.layout.updatanote_dialog, null);
				}
				Button cancel = (Button) Dialogview.findViewById(R.id.cancel);
				Button ok = (Button) Dialogview.findViewById(R.id.ok);
				TextView updateLog = (TextView) Dialogview.findViewById(R.id.updateLog);
				updateLog.setText(updatecode);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showsProgressDialog(true);
						Request request = new Request(HomepageActivity.this, handler);
						try {
							request.download(fileurl, "robot", "apk",1);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(287441440);
						}
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				if (dialog == null){
					dialog = new MyCannotDialog(this, Dialogview);
				}
				dialog.show();
			    setMyCannotDialogSize(dialog,3,4,2);
			    // Consumes all keys, so only the two buttons can close the dialog.
			    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						return true;
						// 默认返回 false //继续事件
					}
				});				
			} else {
				if (dialog != null) {
				    dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
    protected void onResume(){	
		try {
			// array can be null here if onDestroy ran earlier, so it is recreated rather than
			// cleared.
			if (array == null) {
				array = new ArrayList<UserBondingRobotInfo>();
			} else {
				array.clear();
			}
			Request request = new Request(this, handler);
			// Requested on every resume, so bindings changed on other screens are picked up; the
			// reply rebuilds the list in the handler.
			request.getUserBindingRobotList();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
        super.onResume();
        
    }
	/**
	 * Sends a broadcast with this action and no extras.
	 */
	public void sendbord() {
		Intent intent = new Intent();
		intent.setAction("org.crazyit.action.refuse");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {	
		try {
			MyToast.getInstance().cancleToast();
			ActivityManager.getInstance().removeActivity(HomepageActivity.this);
			// Drops pending and delayed messages so none reach the handler after the views below
			// are released.
			handler.removeCallbacksAndMessages(null);
		    closewindow();
		    try {
		    	if(viewPager != null){
		    	   viewPager.removeAllViews();
		    	   viewPager.setAdapter(null);
		      	   viewPager = null;
		    	}
		    	if(array != null){
		    	   array.clear();
		    	   array = null;
		    	}
		    	System.gc();
	  		}catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Each dialog is dismissed and its reference and view dropped only if it is currently showing;
	 * a dialog that exists but is hidden keeps its references.
	 */
	private void closewindow() {
		try {
			if (adddialog != null) {
				if (adddialog.isShowing()) {
					adddialog.dismiss();
					adddialog = null;
                    addDialogview=null;
				}
			}
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
					Dialogview = null;

				}
			}
			if (progressplyerdialog != null) {
				if (progressplyerdialog.isShowing()) {
					progressplyerdialog.dismiss();
					progressplyerdialog = null;
					progressplyerDialogview = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
