/*
 * Shows and edits a child's profile (nickname, age, sex and avatar) for the device stored in
 * shared preferences. onStart first fills the screen from the local SQLite copy, then asks the
 * server for fresh data; every Request is built with the single handler, whose switch on message
 * codes updates the views, the database and the loading dialog. Age and sex edits go through
 * bottom dialogs and call updateBabyInfo directly. An avatar change runs camera or gallery, then
 * crop, then a worker thread that saves the bitmap to headPath and posts message 2, then upload,
 * and finally updateBabyInfo with the returned server path.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hl.robot.data.BabyInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.PickerView;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MsgDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class BabyinfoActivity extends BaseActivity{
	/**宝宝信息的Activity**/
	private ImageView head = null;							//婴儿头像
	private TextView nameText = null;						//昵称的文本框
	private TextView sexText = null;						//性别的文本框
	private TextView ageText = null;						//年龄的文本框
	/**
	 * Labels for the age picker, rebuilt as "01岁" to "20岁" each time the age dialog opens and
	 * cleared when it closes.
	 */
	private List<String> agelist = null;					//存放年龄的列表
	private String babyname = null;							//昵称
	private int babyage; 									//年龄
	/**
	 * 0 is shown as 王子; any other value is shown as 公主.
	 */
	private int babysex;  									//性别
	private String devicesn = null;							//设备号
	private String role_name = null;						//角色名称
	/**
	 * Fixed file path set at the end of onCreate; the cropped bitmap is written here and this file
	 * is what gets uploaded.
	 */
	private String headPath = null;							//上传到服务器的图片地址
	/**
	 * Server-relative avatar path, sent back in updateBabyInfo and passed on to the nickname
	 * screen.
	 */
	private String babyFace_picture_url = null;				//Face_picture_url
	private String headurl = null;							//头像服务器上的地址
	/**
	 * Full download address, always built as getBaseUrl() + "/robot/" + the relative avatar path.
	 */
	private String severDowmUrl = null;						//从服务器下载的头像地址
	private String local_url = null;						//本地头像地址
	/**
	 * Timestamp-based file name under the Robot folder on external storage, shared by the camera
	 * output, the crop output and the read-back after cropping, so it must stay the same across
	 * those three steps.
	 */
	private String imageName = null;						//图片名称
	private String userid = null;							//用户id
	private Bitmap photo = null;							//存放选择/拍摄的图片
	/**
	 * Set only by the picker's select callback; if still false when the age is confirmed, the age
	 * falls back to 11.
	 */
	private Boolean isselect = false;						//是否进行了年龄选择操作
	/**
	 * Nickname screen request code, 0xa3 = 163.
	 */
	private static final int CODE_RESULT_NAME = 0xa3;		//昵称页面请求码
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;	// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;		// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;			// 裁剪结果
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
						// msg.obj carries the relative path of the uploaded avatar; the local row
						// is saved with it before the profile update is sent, and that update's
						// reply arrives as 303169536.
						case 555876352://修改头像成功
							//设置头像
							head.setBackgroundResource(0);
							head.setImageBitmap(photo);
							headurl = msg.obj.toString();
							//更改保存在本地的头像地址
							babyFace_picture_url = headurl;
							severDowmUrl = getBaseUrl()+"/robot/" + headurl;
							//更新本地数据
							SQLiteUtils.getInstance().insertBabyInfotable(userid, devicesn, babysex, babyFace_picture_url, severDowmUrl,null, babyage, babyname, null);
							//修改其余属性
							Request request = new Request(BabyinfoActivity.this,handler);
							try {
								request.updateBabyInfo(devicesn, babyname, babyage, babysex, headurl);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 555876624://修改头像失败
							showToast("修改头像失败,请稍后重试");
							showDialog(false, "请稍后……", false);
							break;
						// Posted by the worker thread in onActivityResult after the cropped bitmap
						// has been written to headPath.
						case 2://图片已保存到本地，上传图片
							Request httpRequest  = new Request(BabyinfoActivity.this,handler);
							try {
								httpRequest.upload(headPath);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 16851456:
							showDialog(false, "请稍后……", false);
							break;
						// Server values overwrite whatever onStart showed from the local cache,
						// and the refreshed values are written back to SQLite.
						case 303177745://获取宝宝信息成功
							BabyInfo babyInfo = (BabyInfo)msg.obj;
							babysex = babyInfo.getSex();
							if(babysex == 0){
								sexText.setText("王子");
							}else{
								sexText.setText("公主");
							}
							babyname = babyInfo.getName();
							nameText.setText(babyname);
							babyage = babyInfo.getAge();
							ageText.setText(babyage+"岁");
							//准备下载头像
							babyFace_picture_url = babyInfo.getFace_picture_url();
							severDowmUrl = getBaseUrl()+"/robot/"+babyInfo.getFace_picture_url();
							BitmapUtils.getInstance().LoadNetHead(severDowmUrl, head);
							//更新本地数据库
							SQLiteUtils.getInstance().insertBabyInfotable(userid, devicesn, babysex, babyFace_picture_url, severDowmUrl,null, babyage, babyname, null);
							break;
						// These two codes are consumed with no action.
						case 303173649:
						case 555811088:
							break;
						// photo is null for age, sex or nickname edits, so the avatar view is only
						// replaced after an avatar change.
						case 303169536://修改信息成功
							//设置头像
							if(photo != null){
								head.setBackgroundResource(0);
								head.setImageBitmap(photo);
							}
							showDialog(false, "请稍后……", false);//关闭加载框
							SQLiteUtils.getInstance().insertBabyInfotable(userid, devicesn, babysex, babyFace_picture_url, severDowmUrl,null, babyage, babyname, null);
							showToast("修改成功");
							break;
						case 303169792://修改信息失败
							showDialog(false, "请稍后……", false);
							String errorcode = msg.obj.toString();
							// The toast below still runs after this branch has started
							// LoadingActivity and finished this screen.
							if("30500007".equals(errorcode)){//清除该设备的所有缓存
								spt.saveSharedPreferences("devicesn", "");
								spt.saveSharedPreferences("robotip", "");
								spt.saveSharedPreferences("robotname", "");
								spt.saveSharedPreferences("role_name", "");
								//并跳到加载界面
								BabyinfoActivity.this.startActivity(new Intent(BabyinfoActivity.this,LoadingActivity.class));
								BabyinfoActivity.this.finish();
								BabyinfoActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
							}
							showToast("修改失败，请重试");
							break;
						// Any code not listed above, including unexpected ones, closes the loading
						// dialog and reports a server error.
						default:
							showDialog(false, "请稍后……", false);
							showToast("服务器异常");
							break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "handler异常");
			}
			// Runs after the switch even when a case threw, since the catch swallows the
			// exception.
			super.handleMessage(msg);
		}
	};
	private MsgDialog dialog = null;	//修改年龄对话框
	private View Dialogview = null;		//修改年龄对话框界面
	private MsgDialog picturedialog = null;	//修改图片对话框
	private View PictureDialogview = null;	//修改图片对话框界面
	private MsgDialog sexdialog = null;	//修改性别对话框
	private View sexDialogview = null;	//修改性别对话框界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.babyinfo);
		// The camera or crop may outlive this screen; the file name they write comes back with it.
		if (savedInstanceState != null) imageName = savedInstanceState.getString("imageName");
		this.setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		//获取页面控件
		ImageView reback_btn=(ImageView)this.findViewById(R.id.reback_btn);
		LinearLayout setage = (LinearLayout)this.findViewById(R.id.setage);
		head = (ImageView)this.findViewById(R.id.head);
		nameText = (TextView)this.findViewById(R.id.name);
		ageText = (TextView)this.findViewById(R.id.age);
		sexText = (TextView)this.findViewById(R.id.sex);
		LinearLayout selectpicture = (LinearLayout)this.findViewById(R.id.selectpicture);
		LinearLayout setsex = (LinearLayout)this.findViewById(R.id.setsex);
		LinearLayout nickname = (LinearLayout)this.findViewById(R.id.nickname);
		RelativeLayout forward1 = (RelativeLayout)this.findViewById(R.id.forward1);
		RelativeLayout forward2 = (RelativeLayout)this.findViewById(R.id.forward2);
		RelativeLayout forward3 = (RelativeLayout)this.findViewById(R.id.forward3);
		RelativeLayout forward4 = (RelativeLayout)this.findViewById(R.id.forward4);
		
		//初始化年龄list
		agelist = new ArrayList<String>();
		
		// getweight() and getheight() feed the avatar size below.
		int weight = getweight();
		int height = getheight();
		//设置头像控件宽度和高
		int radius=0;
		// The avatar side is the smaller of weight×2/5 and height×3/20, using integer division;
		// e.g. 1080 and 1920 give 432 versus 288, so radius is 288 and the view becomes 278×278.
		if(weight/2*4/5>height/4*3/5){
			radius = height/4*3/5;
		}else{
			radius = weight/2*4/5;
		}
		ViewGroup.LayoutParams para = head.getLayoutParams();
		para.height = radius-10;
		para.width = radius-10;
		head.setLayoutParams(para);
		
		//获取设备号、家庭成员id
		devicesn = spt.readSharedPreferences("devicesn");
		role_name = spt.readSharedPreferences("role_name");
		userid = spt.readSharedPreferences("userName");
		// Any role other than 机器人管理员 (robot administrator) sees the profile read-only: the four
		// edit rows are disabled and their forward arrows hidden.
		if(!"机器人管理员".equals(role_name)){
			setage.setEnabled(false);
			selectpicture.setEnabled(false);
			nickname.setEnabled(false);
			setsex.setEnabled(false);
			forward1.setVisibility(View.GONE);
			forward2.setVisibility(View.GONE);
			forward3.setVisibility(View.GONE);
			forward4.setVisibility(View.GONE);
		}
		
		reback_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BabyinfoActivity.this.startActivity(new Intent(BabyinfoActivity.this,MyfamilyActivity.class));
				BabyinfoActivity.this.finish();
				BabyinfoActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		setage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isselect = false;
				showDialog(true);
			}
		});
		selectpicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					showpictureDialog(true);
			}
		});
		setsex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSexDialog(true);
			}
		});
		nickname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The nickname screen gets the current avatar path, age and sex along with the
				// "where" marker; the new name comes back through onActivityResult.
				Intent intent = new Intent(BabyinfoActivity.this,NicknameActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("where", "babyinfo");
				bundle.putString("headurl", babyFace_picture_url);
				bundle.putInt("babyage", babyage);
				bundle.putInt("babysex", babysex);
				bundle.putInt("voice_type", 1);
				bundle.putInt("step_type", 1);
				intent.putExtras(bundle);
				BabyinfoActivity.this.startActivityForResult(intent,CODE_RESULT_NAME);
				BabyinfoActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		headPath = Environment.getExternalStorageDirectory().getPath()+"/Robot/head/babyhead.png";
	}
	@Override
	protected void onStart() {
		//设置头像跟昵称
		BabyInfo babyInfo = SQLiteUtils.getInstance().getBabyInfo(userid,devicesn);
		if(babyInfo!=null){
				babyname = babyInfo.getName();
				babyage = babyInfo.getAge();
				babysex = babyInfo.getSex();
				if(babysex == 0){
					sexText.setText("王子");
				}else{
					sexText.setText("公主");
				}
				nameText.setText(babyname);
				ageText.setText(babyage+"岁");
				local_url = babyInfo.getLocal_picture_url();
				// The local picture path is loaded through the same LoadNetHead call used for
				// network URLs.
				if(local_url != null){
					BitmapUtils.getInstance().LoadNetHead(local_url, head);
				}
		}
		//获取宝宝信息
		Request request = new Request(BabyinfoActivity.this,handler);
		try {
			request.getBabyInfo(devicesn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	/**修改年龄对话框**/
	private void showDialog(boolean isShow) {
		try {
			if (isShow) {
				// The dialog view is inflated once and reused, but the listeners and picker data
				// are reassigned on every open.
				if (Dialogview == null) {
					Dialogview = LayoutInflater.from(this).inflate(R.layout.babyinfo_dialog, null);
				}
					Button cancel = (Button) Dialogview.findViewById(R.id.cancel);
					Button ensure = (Button) Dialogview.findViewById(R.id.ensure);
					PickerView age_pv = (PickerView) Dialogview.findViewById(R.id.age_pv);
					//初始化年龄数据
					if(agelist==null){
						agelist = new ArrayList<String>();
					}
					// Cleared before refilling so that reopening the dialog does not append a
					// second set of ages.
					agelist.clear();
					// i runs from 1 to 20; values below 10 get a leading zero, e.g. 7 becomes
					// "07岁".
					for (int i = 1; i < 21; i++) {
						String age;
						if(i<10){
							 age = "0" + i+"岁";
						}else{
							 age = i+"岁";
						}
							agelist.add(age);
					}
					
					age_pv.setData(agelist);
					age_pv.setOnSelectListener(new PickerView.onSelectListener() {
						public void onSelect(String text) {
							isselect = true;
							String age = text;
							// Drops the trailing 岁 character before parsing, e.g. "07岁" → "07" →
							// 7.
							String m = age.substring(0,age.length()-1);//截取年龄并转换成int
							babyage = Integer.parseInt(m);
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (dialog != null){
								dialog.dismiss();
							}
							agelist.clear();
						}
					});
					ensure.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// With no scroll in the picker, the confirmed age is 11 rather than
							// the value shown before the dialog opened.
							if (!isselect) {
								babyage = 11;
							}
							// The label changes before the server replies; the 303169536 reply
							// then saves the new age to SQLite.
							ageText.setText(babyage+"岁");
							dialog.dismiss();
							agelist.clear();
							//提交年龄修改
							Request request = new Request(BabyinfoActivity.this,
									handler);
							try {
								request.updateBabyInfo(devicesn, babyname,
										babyage, babysex, babyFace_picture_url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				// Created and sized only on first use; later opens just show the same dialog
				// again.
				if (dialog == null) {
					dialog = new MsgDialog(this, Dialogview);
					setMsgDialogSize(dialog, 4, 5, 1);
					dialog.getWindow().setGravity(Gravity.BOTTOM);
				}
				dialog.show();
			} else {
				if (dialog != null){
					dialog.dismiss();
				}
				agelist.clear();
			}
		} catch (Exception e) {
			Log.e(TAG, "showDialog异常");
		}
	}

	/**
	 * 修改头像对话框
	 * 
	 * @param isShow
	 *  true 显示对话框;false 隐藏对话框
	 */
	private void showpictureDialog(boolean isShow) {
		try {
			if (isShow) {
				if (PictureDialogview == null) {
					PictureDialogview = LayoutInflater.from(this).inflate(R.layout.person_dialog, null);
				}
				    Button cancel = (Button) PictureDialogview.findViewById(R.id.cancel);
					Button takepicture = (Button) PictureDialogview.findViewById(R.id.takepicture);
					Button selectlocal = (Button) PictureDialogview.findViewById(R.id.selectlocal);
					// Each choice starts its external activity first and then dismisses the picker
					// dialog.
					takepicture.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							choseHeadImageFromCameraCapture();
							if (picturedialog != null){
								picturedialog.dismiss();
							}
						}
					});
					selectlocal.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							choseHeadImageFromGallery();
							if (picturedialog != null)
								picturedialog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (picturedialog != null){
								picturedialog.dismiss();
							}
						}
					});
				if (picturedialog == null) {
					picturedialog = new MsgDialog(this, PictureDialogview);
					setMsgDialogSize(picturedialog, 4, 4, 1);
					picturedialog.getWindow().setGravity(Gravity.BOTTOM);
				}
				picturedialog.show();
			} else {
				if (picturedialog != null){
					picturedialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "showpictureDialog异常");
		}
	}
	/**修改性别对话框**/
	private void showSexDialog(boolean isShow) {
		try {
			if (isShow) {
				if (sexDialogview == null) {
					sexDialogview = LayoutInflater.from(this).inflate(R.layout.sex_dialog, null);
				}
				// The currently stored sex is highlighted with the orange selector, the other
				// button uses the plain dialog selector.
				Button wangzi = (Button) sexDialogview.findViewById(R.id.wangzi);
				Button gongzhu = (Button) sexDialogview.findViewById(R.id.gongzhu);
				Button cancel = (Button) sexDialogview.findViewById(R.id.cancel);
				//改变文本框颜色
				if(babysex==0){
					wangzi.setTextColor(getResources().getColorStateList(R.drawable.font_selector_orange));
					gongzhu.setTextColor(getResources().getColorStateList(R.drawable.font_selector_dialog));
				}else{
					wangzi.setTextColor(getResources().getColorStateList(R.drawable.font_selector_dialog));
					gongzhu.setTextColor(getResources().getColorStateList(R.drawable.font_selector_orange));
				}
					wangzi.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// babysex is changed before the request, and the whole profile is
							// resent with the current name, age and avatar path.
							babysex=0;
							if (sexdialog != null){
								sexdialog.dismiss();
							}
							sexText.setText("王子");
							// 修改性别
							Request request = new Request(BabyinfoActivity.this, handler);
							try {
								request.updateBabyInfo(devicesn, babyname, babyage, babysex, babyFace_picture_url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					gongzhu.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							babysex=1;
							if (sexdialog != null){
								sexdialog.dismiss();
							}
							sexText.setText("公主");
							// 修改性别
							Request request = new Request(BabyinfoActivity.this,handler);
							try {
								request.updateBabyInfo(devicesn, babyname, babyage, babysex, babyFace_picture_url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (sexdialog != null){
								sexdialog.dismiss();
							}
						}
					});
				if (sexdialog == null) {
					sexdialog = new MsgDialog(this, sexDialogview);
				}
				// Unlike the other two dialogs, size and gravity are reapplied after every show.
				sexdialog.show();
				setMsgDialogSize(sexdialog, 4, 4, 1);
				sexdialog.getWindow().setGravity(Gravity.BOTTOM);
			} else {
				if (sexdialog != null){
					sexdialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "showSexDialog异常");
		}
	}
	/**
	 * 从相册选取照片
	 */
	private void choseHeadImageFromGallery() {
		try {
		getNowTime();
		// A new name per pick, so the crop output for each attempt goes to a different file.
		imageName = getNowTime() + ".png";
		// 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("无法打开图库，请确认已安装图库");
		}
	}
	/**
	 * 从相机获取照片
	 */
	private void choseHeadImageFromCameraCapture() {	
		try {
		imageName = getNowTime() + ".png";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (Utils.hasSdcard()) 
			intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/Robot/", imageName)));
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("无法打开相机，请确认已安装相机");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		try {
			// Cancelled picker, camera or crop screens fall through without action.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case PHOTO_REQUEST_TAKEPHOTO:
						// 从相机返回的数据
						startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/Robot/", imageName)), 480);
						break;
					case PHOTO_REQUEST_GALLERY:
						// 从相册返回的数据
						if (data != null) {
							// The gallery returns a content URI in data; a null intent is ignored.
							startPhotoZoom(data.getData(), 480);
						}
						break;
					case PHOTO_REQUEST_CUT:
						// 从剪切图片返回的数据
						photo = BitmapUtils.getInstance().getBitmapFromSdcard(Environment.getExternalStorageDirectory()+ "/Robot/" + imageName);
						if (photo != null) {
							// 显示加载框
							showDialog(true, "请稍后……", false);
							// 先删除原有的图片
							File file = new File(headPath);
							if (file.exists())
								file.delete();

							// Saving runs off the main thread; the 100 ms sleep comes first, and
							// the upload is started only through message 2 on the handler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(100);
										if (photo != null){
											BitmapUtils.getInstance().savePhoto(photo, photo.getWidth(),photo.getHeight(), headPath);
											handler.sendEmptyMessage(2);
												}
									} catch (Exception ex) {
										ex.printStackTrace();
										showDialog(false, "请稍后……", false);
										showToast("修改失败");
									}
								}
							}).start();
						}
						break;

					default:
						break;
				}
			}
			// A result code equal to CODE_RESULT_NAME carries the new nickname under the "name"
			// extra; only the label and field are updated here.
			if(resultCode==CODE_RESULT_NAME){//昵称
				if(data != null){
					babyname = data.getStringExtra("name");
					nameText.setText(babyname);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "onActivityResult异常");
		}
	}
	/**
	 * 对从相机或相册获取的图片进行裁剪
	 */
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		try{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        // aspectX aspectY 是宽高的比例
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        // With return-data false, the cropped image is written to the EXTRA_OUTPUT file below
	        // instead of being returned inside the intent.
	        intent.putExtra("return-data", false);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment.getExternalStorageDirectory()+"/Robot/", imageName)));
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
	        intent.putExtra("noFaceDetection", true); // no face detection
	        startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "startPhotoZoom异常");
		}
	}
	/**
	 * 获取当前月日时分秒毫秒作为文件名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
			Date date = new Date(System.currentTimeMillis());
			// Month, day, hour, minute, second and milliseconds with no year, e.g. 5 March
			// 14:07:09.123 gives "0305140709123".
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
			return dateFormat.format(date);
	}
	/**监听返回按钮**/
	@Override
	public void onBackPressed() {
		// Back always reopens MyfamilyActivity and finishes this screen, the same as the on-screen
		// back button.
		this.startActivity(new Intent(BabyinfoActivity.this,MyfamilyActivity.class));
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageName", imageName);
	}
	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Drops queued messages so replies arriving after destruction are not handled against
			// released views or a recycled bitmap.
			handler.removeCallbacksAndMessages(null);
			if(photo!=null&&!photo.isRecycled()){
				photo.recycle();
				photo = null;
			}
			if(agelist!=null){
				agelist.clear();
				agelist = null;
			}
			closewindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
	//关闭窗口
	private void closewindow(){
		// Each dialog is dismissed and its references released only when it is currently showing;
		// hidden dialogs keep their references.
		if(picturedialog!=null&&picturedialog.isShowing()){
			picturedialog.dismiss();
			picturedialog = null;
			PictureDialogview = null;
		}
		if(sexdialog!=null&&sexdialog.isShowing()){
			sexdialog.dismiss();
			sexdialog = null;
			sexDialogview = null;
		}
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
			Dialogview = null;
		}
	}
}
