/*
 * Android screen where the logged-in user sees their id and nickname and can change the head
 * picture, nickname or password. For the head picture, a bottom dialog starts the camera or
 * gallery, and either result goes to the system crop activity, which writes a square PNG to a
 * timestamped file under /Robot/. A worker thread re-saves that bitmap as /Robot/head/<userid>.png
 * and posts message 2. The handler then uploads the file, sends a user-info update after upload
 * success, and stores the new URLs in the local SQLite user table after the update succeeds. A
 * nickname comes back from NicknameActivity and is stored locally, and leaving the screen returns
 * the current name with CODE_REQUEST.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.robot.data.UserDetailInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.views.MsgDialog;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 个人信息设置
 */
@SuppressLint({"NewApi", "SdCardPath" })
public class PersoninfoSetActivity extends BaseActivity {
	private LinearLayout nickname, selecthead, resetpassword;
	private ImageView head, reback_btn;
	// Request code for NicknameActivity; onActivityResult compares it against the resultCode, so a
	// new name is applied only when that screen returns this value as its result.
	private static final int CODE_RESULT_NAME = 163;
	/* 用来标识请求照相功能的活动 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/* 用来标识请求gallery的活动 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的活动 */
	private static final int PHOTO_REQUEST_CUT = 3;
	// File name under /Robot/ that ties the camera output, the crop output and the crop-result
	// read together; each capture or gallery pick sets a fresh one.
	private String imageName;
	// headurl is the server path returned by the upload; localpath_url is the base URL plus
	// "/robot/" plus that path, used to load the head image.
	private String username, userid, headurl, localpath_url;
	// Set before the worker thread saves the cropped image, then read by handler message 2 as the
	// file to upload.
	private String headPath;
	// Cropped bitmap, read by the worker thread and shown by the handler after upload success;
	// recycled in onDestroy.
	private Bitmap photo;
	// Result code handed back to the caller on leaving, with the current name under "name".
	private static final int CODE_REQUEST = 164;
	private TextView user_id;
	private TextView nameTextView;
	// Dialog and its view are built once and reused; closewindow clears both so the next show
	// rebuilds them.
	private MsgDialog picturedialog = null;
	private View PictureDialogview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persontinfo);
		// The camera or crop may outlive this screen; the file name they write comes back with it.
		if (savedInstanceState != null) imageName = savedInstanceState.getString("imageName");
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);

		head = (ImageView) findViewById(R.id.head);
		reback_btn = (ImageView) findViewById(R.id.reback_btn);
		nickname = (LinearLayout) findViewById(R.id.nickname);
		selecthead = (LinearLayout) findViewById(R.id.selectpicture);
		resetpassword = (LinearLayout) findViewById(R.id.resetpassword);
		user_id = (TextView) findViewById(R.id.user_id);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		// The head side is the smaller of two integer-divided values, e.g. 1080 and 1920 give
		// 1080/2*4/5 = 432 and 1920/4*3/5 = 288, so 288, and the view becomes 278 by 278.
		int weight = getweight();
		int height = getheight();
		int headwidth;
		if (weight / 2 * 4 / 5 > height / 4 * 3 / 5) {
			headwidth = height / 4 * 3 / 5;
		} else {
			headwidth = weight / 2 * 4 / 5;
		}
		android.view.ViewGroup.LayoutParams para = head.getLayoutParams();
		para.height = headwidth - 10;
		para.width = headwidth - 10;
		head.setLayoutParams(para);
		// The login name from shared preferences is the database key, the shown id and the head
		// file name.
		userid = spt.readSharedPreferences("userName");
		/**
		 * 查找数据库中的数据用户的头像
		 */
		UserDetailInfo info = SQLiteUtils.getInstance().getLogUserInfo(userid);
		if (info != null) {
			username = info.getUser_name();
			headurl = info.getFace_picture_url();
			localpath_url = info.getLocalpath_url();
			// A stored literal "null" string is shown as an empty name.
			if ("null".equals(username)) {
				username = "";
			}
			nameTextView.setText(username);
			// The head is only loaded when a local URL is stored; otherwise the layout's default
			// stays.
			if (localpath_url != null) {
				BitmapUtils.getInstance().LoadNetHead(localpath_url, head);
			}
		}
		user_id.setText(userid);
		/**
		 * 返回按钮监听器
		 */
		reback_btn.setOnClickListener(new OnClickListener() {
			// Same result as onBackPressed, but the intent names HomepageActivity.
			public void onClick(View v) {
				Intent intent = new Intent(PersoninfoSetActivity.this,
						HomepageActivity.class);
				intent.putExtra("name", username);
				setResult(CODE_REQUEST, intent);
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		selecthead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showpictureDialog(true);
			}
		});
		/**
		 * 重置密码按钮监听器
		 */
		resetpassword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PersoninfoSetActivity.this,
						ReSetPasswordActivity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		/**
		 * 修改名字按钮监听器
		 */
		nickname.setOnClickListener(new OnClickListener() {
			// Sends "where" = "personinfo", the current headurl and four fixed int extras of 1;
			// the name returns in onActivityResult.
			public void onClick(View v) {
				Intent intent = new Intent(PersoninfoSetActivity.this,
						NicknameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("where", "personinfo");
				bundle.putString("headurl", headurl);
				bundle.putInt("babyage", 1);
				bundle.putInt("babysex", 1);
				bundle.putInt("voice_type", 1);
				bundle.putInt("step_type", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, CODE_RESULT_NAME);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	/**
	 * 选择照片的对话框
	 */
	@SuppressLint("InflateParams")
	private void showpictureDialog(final boolean isShow) {
		try {
			if (isShow) {
				if (PictureDialogview == null) {
					PictureDialogview = LayoutInflater.from(this).inflate(
							R.layout.person_dialog, null);
				}
				final Button cancel = (Button) PictureDialogview
						.findViewById(R.id.cancel);
				final Button takepicture = (Button) PictureDialogview
						.findViewById(R.id.takepicture);
				final Button selectlocal = (Button) PictureDialogview
						.findViewById(R.id.selectlocal);

				takepicture.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						choseHeadImageFromCameraCapture();
						picturedialog.dismiss();
					}
				});
				selectlocal.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						choseHeadImageFromGallery();
						picturedialog.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						picturedialog.dismiss();
					}
				});
				if (picturedialog == null) {
					picturedialog = new MsgDialog(this, PictureDialogview);
				}
				
				picturedialog.show();
				setMsgDialogSize(picturedialog, 4, 4, 1);
				picturedialog.getWindow().setGravity(Gravity.BOTTOM);
			} else {
				if (picturedialog != null) {
					picturedialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册选择一张照片
	 */
	private void choseHeadImageFromGallery() {
		try {
			getNowTime();
			imageName = getNowTime() + ".png";
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("无法打开图库，请确认已安装图库");
		}
	}

	/**
	 * 拍张照片
	 */
	private void choseHeadImageFromCameraCapture() {
		try {
			imageName = getNowTime() + ".png";
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (hasSdcard()) {
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory() + "/Robot/",
								imageName)));
			}
			startActivityForResult(openCameraIntent, PHOTO_REQUEST_TAKEPHOTO);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("无法打开相机，请确认已安装相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results enter the photo chain: camera or gallery, then crop, then save
		// and upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				try {
					// Crops the file the camera was told to write.
					startPhotoZoom(
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory()
									+ "/Robot/", imageName)), 480);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PHOTO_REQUEST_GALLERY:
				try {
					// The gallery hands back the picked image's Uri in data.
					if (data != null)
						startPhotoZoom(data.getData(), 480);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case PHOTO_REQUEST_CUT:
				try {
					// Because the crop was started with return-data false, its image is read from
					// the /Robot/ file named by imageName.
					photo = BitmapUtils.getInstance().getBitmapFromSdcard(
							Environment.getExternalStorageDirectory()
									+ "/Robot/" + imageName);
					if (photo != null) {
						showDialog(true, "请稍后……", false);
						headPath = Environment.getExternalStorageDirectory()
								.getPath() + "/Robot/head/" + userid + ".png";
						File file = new File(headPath);
						// An old head file is deleted so the save below writes a new one.
						if (file.exists()) {
							file.delete();
						}
						// Saving runs off the main thread; message 2 passes the upload back to the
						// handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(100);
									if (photo != null) {
										BitmapUtils.getInstance().savePhoto(
												photo, photo.getWidth(),
												photo.getHeight(), headPath);
										handler.sendEmptyMessage(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showDialog(false,
											"请稍后……", false);
									showToast("修改失败");
								}
							}
						}).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}
		// A name from NicknameActivity is stored with the current head URLs.
		if (resultCode == CODE_RESULT_NAME) {
			if (data != null) {
				try {
					username = data.getStringExtra("name");
					nameTextView.setText(username);
					SQLiteUtils.getInstance().insertLogUserInfoTable(null,
							username, userid, null, null, null, null, null, 0,
							0, headurl, localpath_url, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 */
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int outputY) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("return-data", false);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/Robot/",
							imageName)));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; a read-only mount is a different state and gives false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("name", username);
		setResult(CODE_REQUEST, intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		long code = System.currentTimeMillis();
		java.util.Date date = new java.util.Date(code);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	/**
	 * 关闭当前窗口
	 */
	private void closewindow() {
		// The references are cleared only while the dialog is showing.
		try {
			if (picturedialog != null && picturedialog.isShowing()) {
				picturedialog.dismiss();
				picturedialog = null;
				PictureDialogview = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the key "imageName".
		outState.putString("imageName", imageName);
	}

	@Override
	protected void onDestroy() {
		// Pending handler messages are dropped so no upload or update callback touches this screen
		// after it is destroyed.
		try {
			ActivityManager.getInstance().removeActivity(this);
			closewindow();
			handler.removeCallbacksAndMessages(null);
			if (photo != null) {
				photo.recycle();
				photo = null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 返回消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 2:
					Request uploadRequest = new Request(PersoninfoSetActivity.this, handler);
					try {
						uploadRequest.upload(headPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 555876624:// 上传头像失败
					showToast("修改头像失败,请稍后重试");
					showDialog(false, "请稍后……", false);
					break;
				case 555876352:// 上传头像成功
					// The background resource is cleared so only the new bitmap shows.
					head.setBackgroundResource(0);
					head.setImageBitmap(photo);
					// msg.obj holds the uploaded head's server path, from which the local URL is
					// built before the user info is updated.
					headurl = msg.obj.toString();
					localpath_url = getBaseUrl() + "/robot/" + headurl;
					Request request = new Request(PersoninfoSetActivity.this, handler);
					request.updateUserInfo(username, "1", headurl, null);
					break;
				case 1179664:// 修改用户信息失败
					showToast("修改失败，请重试");
					showDialog(false, "请稍后……", false);
					break;
				case 19005440:// 修改用户信息成功
					showToast("修改成功");
					showDialog(false, "请稍后……", false);
					SQLiteUtils.getInstance().insertLogUserInfoTable(null,
							username, userid, null, null, null, null, null, 0,
							0, headurl, localpath_url, null);
					break;
				// This code is ignored and leaves the wait dialog as it is.
				case 555811088:
					break;
				// Hides the wait dialog without a toast.
				case 16851456:
					showDialog(false, "请稍后……", false);
					break;
				// Any other code hides the wait dialog and reports a server error.
				default:
					showDialog(false, "请稍后……", false);
					showToast("服务器异常");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
}
