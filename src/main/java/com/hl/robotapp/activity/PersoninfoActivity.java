/*
 * Shows the logged-in user's id, name and head picture from local storage, and lets the user open
 * password reset, change the name on another screen, or replace the head picture. A new picture
 * goes from the camera or gallery to the system crop activity. The cropped image is then decoded,
 * saved as a PNG named after the user id on a background thread, and uploaded. Results return
 * through onActivityResult and the shared handler, which update the view, the cache and the local
 * user record in turn. On leaving, the current name is handed back to the caller.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.robot.data.UserDetailInfo;
import com.hl.robot.general.Request;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.utils.ACache;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robot.views.MsgDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人信息
 */
@SuppressLint("NewApi")
public class PersoninfoActivity extends BaseActivity {
	
	private LinearLayout resetpassword;
	private LinearLayout selecthead;
	private LinearLayout nickname;
	private ImageView reback_btn;
	private TextView user_id;
	private TextView nameTextView;
	
	/**
	 * Read from shared preferences under the key "userName"; used as the database key and as the
	 * saved head file name.
	 */
	private String userid;
	private String username;
	private String headurl;
	/**
	 * Key under which the head bitmap is cached in ACache; after an upload it is rebuilt from
	 * baseUrl and the returned headurl.
	 */
	private String localpath_url;
	
	private ACache mCache;
	private String baseUrl;
	
	private MsgDialog picturedialog = null;// 头像对话框
	private View PictureDialogview = null;
	
    /**
     * Temporary camera output in the external storage root; it is read back for cropping and
     * deleted once the upload step starts.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	/* 请求码 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	private static final int CODE_RESULT_NAME = 0xa3;
	/**
	 * Not a request code here but the result code this screen returns to its caller, always with
	 * the "name" extra.
	 */
	private static final int CODE_REQUEST = 0xa4;

	// 裁剪后图片的宽(X)和高(Y)
	private static int output_X = 480;
	/**
	 * Both sizes are 480, so the 1:1 crop yields a 480 by 480 image.
	 */
	private static int output_Y = 480;
	private String headPath;
	/**
	 * Holds the decoded cropped bitmap across setImageToHeadView, the save thread and the handler,
	 * which shows and caches it.
	 */
	private Bitmap photo;
	
	private ImageView head;
	private Uri photoUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persontinfo);
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		mCache = ACache.get(this);
		
		head = (ImageView) findViewById(R.id.head);
		reback_btn = (ImageView) findViewById(R.id.reback_btn);
		nickname = (LinearLayout) findViewById(R.id.nickname);
		selecthead = (LinearLayout) findViewById(R.id.selectpicture);
		resetpassword = (LinearLayout) findViewById(R.id.resetpassword);
		user_id = (TextView) findViewById(R.id.user_id);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		
		userid = SharedPreferencesTools.getInstance(PersoninfoActivity.this).readSharedPreferences("userName");
		baseUrl = mCache.getAsString("baseUrl");
		// When no record exists, only the id is shown and username, headurl and localpath_url stay
		// null.
		UserDetailInfo detailInfo=SQLiteUtils.getInstance().getLogUserInfo(userid);
		if(detailInfo != null){
			username = detailInfo.getUser_name();
			headurl = detailInfo.getFace_picture_url();
			localpath_url =  detailInfo.getLocalpath_url();
			
			// The stored name can be the literal text "null"; it is shown as an empty string
			// instead.
			if("null".equals(username)){
				username="";
			}
			
			nameTextView.setText(username);
			
			// The picture comes only from the ACache entry keyed by the local path; a missing
			// entry falls back to the default drawable.
			Bitmap bitmap=mCache.getAsBitmap(localpath_url);
			if(bitmap == null){
				head.setImageResource(R.drawable.tou_fang);
			}else{
				head.setBackgroundResource(0);
				head.setImageBitmap(bitmap);
			}
		}
		user_id.setText(userid);
		
		reback_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the current name with CODE_REQUEST, the same result the back key gives.
				Intent intent = new Intent(PersoninfoActivity.this,HomepageActivity.class);
				intent.putExtra("name", username);
				setResult(CODE_REQUEST, intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		selecthead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showpictureDialog(true);
			}
		});
		
		// 重置密码界面
		resetpassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PersoninfoActivity.this, ReSetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// 昵称
		nickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PersoninfoActivity.this, NicknameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("where", "personinfo");
				bundle.putString("headurl", headurl);
				bundle.putInt("babyage", 1);
				bundle.putInt("babysex", 1);
				bundle.putInt("voice_type", 1);
				bundle.putInt("step_type", 1);
				intent.putExtras(bundle);
				// The reply comes back under CODE_RESULT_NAME, where the new name is shown and
				// stored locally.
				startActivityForResult(intent, CODE_RESULT_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	/**
	 * 图片选择对话框
	 * @param isShow
	 */
	@SuppressLint("InflateParams")
	public void showpictureDialog(boolean isShow) {
		if (isShow) {
			// The dialog view is inflated once and reused; the button listeners are set again on
			// every call, replacing the earlier ones.
			if (PictureDialogview == null) {
				PictureDialogview = LayoutInflater.from(PersoninfoActivity.this).inflate(R.layout.person_dialog, null);
			}
			Button cancel = (Button) PictureDialogview.findViewById(R.id.cancel);
			Button takepicture = (Button) PictureDialogview.findViewById(R.id.takepicture);
			Button selectlocal = (Button) PictureDialogview.findViewById(R.id.selectlocal);
			
			takepicture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					choseHeadImageFromCameraCapture();
					picturedialog.dismiss();
				}
			});
			
			selectlocal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					choseHeadImageFromGallery();
					picturedialog.dismiss();
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					picturedialog.dismiss();
				}
			});
			// The dialog is also created once and stays bound to the reused view.
			if (picturedialog == null) {
				picturedialog = new MsgDialog(PersoninfoActivity.this,PictureDialogview);
			}
			
			picturedialog.show();
			// Size and bottom gravity are applied to the dialog's window after show().
			setMsgDialogSize(picturedialog, 4, 4, 1);//设置宽高
			Window window = picturedialog.getWindow();
	        window.setGravity(Gravity.BOTTOM); //设置弹出窗口的位置
		} else {
			if (picturedialog != null) {
				picturedialog.dismiss();
			}
		}
	}
	
	/**
	 * 从相册中选取
	 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		// The chosen image's content URI comes back under CODE_GALLERY_REQUEST.
		intentFromGallery.setAction(Intent.ACTION_PICK);
		intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 从相机中
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted external storage no output file is set, and onActivityResult then only
		// shows a toast instead of cropping.
		if (hasSdcard()) {
			intentFromCapture.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled result is ignored entirely, including the call to the superclass.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				// Gallery and camera results both go through cropRawPhoto, whose result returns as
				// CODE_RESULT_REQUEST.
				cropRawPhoto(intent.getData());
				break;
			case CODE_CAMERA_REQUEST:
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
					cropRawPhoto(Uri.fromFile(tempFile));
				} else {
					showToast("没有SDCard!");
				}
	
				break;
			case CODE_RESULT_REQUEST:
				if (intent != null)
					setImageToHeadView(intent);
				break;
			case CODE_RESULT_NAME:
				if (intent != null){
					username = intent.getStringExtra("name");
					nameTextView.setText(username);
					// Rewrites the local user record with the new name, keeping the current head
					// url and local path; other fields are passed as null or 0.
					SQLiteUtils.getInstance().insertLogUserInfoTable(null, username,
							userid, null, null, null, null, null,
							0, 0, headurl, localpath_url, null);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 *  剪切图片
	 * @param uri
	 */
	public void cropRawPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		 // The bitmap is not returned in the extras, so setImageToHeadView reads the cropped image
		 // from the result's data URI.
		 intent.putExtra("return-data", false);
		startActivityForResult(intent, CODE_RESULT_REQUEST);


	}
	
	/**
	 * 保存头像到本地
	 * @param intent
	 */
	private void setImageToHeadView(Intent intent) {
		photoUri = intent.getData();
		if(photoUri==null){
			showToast("截图失败");
		}
		if(photoUri!=null){
		photo = decodeUriAsBitmap(photoUri);
		
		// Saved as Robot/head/<userid>.png under external storage, so each user has one file that
		// is replaced on every change.
		headPath=Environment.getExternalStorageDirectory().getPath()+"/Robot/"+"head"+"/"+userid+".png";
		
		File head = new File(headPath);
		File fileParent = head.getParentFile();
		if (!fileParent.exists()) {
			fileParent.mkdirs();
		}
		// The old file is deleted first so the save writes a fresh one.
		if(head.exists()){
			head.delete();
		}
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// The save runs off the UI thread; on success message 2 asks the handler to
					// upload. If photo is null nothing is sent and the flow ends.
					Thread.sleep(100);
					if (photo != null) {
						BitmapUtils.savePhoto(photo,photo.getWidth(),photo.getHeight(), headPath);
						handler.sendEmptyMessage(2);
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					showToast("修改失败");
				}
			}
		}).start();
		}
	}
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;  
        // try-with-resources closes the stream; a failed open yields null, which the save thread
        // then skips.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            
        } catch (IOException e) {  
        	 e.printStackTrace();  
             bitmap = null;  
        }  
        return bitmap;  
    }

	/**
	 * 判断SD卡是否可用
	 * @return
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as available; any other state returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Besides message 2 from the save thread, this handler is passed to Request, so it
			// also receives the numeric codes those requests send; any code not listed shows the
			// server error toast.
			switch (msg.what) {
			// 修改成功
			case 19005440:
				showToast("修改成功");
				showDialog(false,"请稍后……",false);
				// Stores the current name, head url and local path so the next onCreate can find
				// the cached bitmap.
				SQLiteUtils.getInstance().insertLogUserInfoTable(null, username,
						userid, null, null, null, null, null,
						0, 0, headurl, localpath_url, null);
				break;
			// 保存头像uri
			case 555876352:
				head.setBackgroundResource(0);/*去除默认头像*/
				head.setImageBitmap(photo);
				// This case expects msg.obj to hold the uploaded picture's path; with baseUrl "B"
				// and path "a.png" the cache key becomes "B/robot/a.png".
				headurl = msg.obj.toString();
				localpath_url = baseUrl + "/robot/"+headurl;
				mCache.put(localpath_url, photo);
				Request request = new Request(PersoninfoActivity.this, handler);
				// The new picture path is sent with the name through updateUserInfo, and its reply
				// returns to this same handler.
				request.updateUserInfo(username, "1", headurl, null);
				break;
			case 1179664:
				showToast("修改失败");
				showDialog(false,"请稍后……",false);
				break;
			case 555876624:
				showToast("修改头像失败");
				showDialog(false,"请稍后……",false);
				break;
			case 16851456:
				showDialog(false,"请稍后……",false);
				showToast("网络请求异常");
				break;
			case 555811088:
				// This code is received and does nothing.
				break;
			default:
				showDialog(false,"请稍后……",false);
				showToast("服务器异常");
				break;
			case 2:
				// Shows the waiting dialog, removes the camera temp file and uploads the saved
				// PNG; an exception from upload becomes the upload-failure message.
				showDialog(true,"请稍后……",false);
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+IMAGE_FILE_NAME);
				if (file.exists()) {
					file.delete();// 删除原有的拍照图片
				}
				Request uploadRequest = new Request(PersoninfoActivity.this, handler);
				try {
					uploadRequest.upload(headPath);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(555876624);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 返回上个页面
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Same result as the back button: the current name with CODE_REQUEST.
		intent.putExtra("name", username);
		setResult(CODE_REQUEST, intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	

}
