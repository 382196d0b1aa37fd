/*
 * Shows a swipeable, full-size view of the pictures passed in the starting Intent, with buttons to
 * go back, delete the current picture or save it to external storage. onCreate reads the list and
 * start index, fills the caption, picture id, URL and save path, and sets up a ViewPager whose
 * page-change listener is given the handler. The handler's case 3 refreshes those fields from a
 * page index. Saving downloads on a worker thread and reports through handler messages. Deleting
 * asks for confirmation in a dialog, then calls Request.removePictures with the picture id, and
 * the handler's success reply finishes the activity with that id as its result.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.PageChangeListener.MyOnPageChangeListener;
import com.hl.robot.adapter.ImageAdapter;
import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MsgDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class PhotoBigActivity extends BaseActivity implements OnClickListener{
	
	private ImageView reback_btn = null; //返回按钮
	private TextView picture_time = null; //图片时间
	private Button delete = null; //删除按钮
	private Button savetolocal = null; //保存图片
	private ViewPager mViewPager = null; //图片显示
	private String photoid = null; //图片编号
	private String takername = null; //拍照者名字
	private String taketime = null; //拍照时间
	private String imagepath = null; //图片路径
	private String filename = null; //保存时图片名称
	private List<PictureDetailInfo> array = null; //获取图片列表
	private Bitmap bm = null; //下载图片
	/**
	 * Result code passed to setResult after a successful delete, together with the deleted
	 * picture's id under "photoid".
	 */
	private static final int CODE_GIGPICTURE = 162;
	private MsgDialog deletedialog = null; //选择对话框
	private View deleteDialogview = null;

	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			try
			{
				switch (msg.what)
				{
				   //成功删除图片
					case 302121505:
						showToast("删除成功");
						if(deletedialog != null) deletedialog.dismiss();
						showdeleteDialog(false);
						Intent intent = new Intent();
						intent.putExtra("photoid", photoid);
						PhotoBigActivity.this.setResult(CODE_GIGPICTURE, intent);
						PhotoBigActivity.this.finish();
						overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					break;
					
					//删除失败
					case 268566530:
						showToast("删除失败，请稍后重试");
					break;
					
					//下载图片
					case 1:
						showDialog(true,"正在下载，请稍后……",true);
					break;
					
					case 16851456:
						showDialog(false,"正在下载，请稍后……",true);
					break;
					
					case 2:
						showDialog(false,"正在下载，请稍后……",true);
						showToast("保存成功");
						// The bitmap is only needed to write the file, so it is released once
						// saved.
						BitmapUtils.getInstance().recyleBitmap(bm);
					break;
					
					// Save failed: no picture came back.
					case 4:
						showDialog(false,"正在下载，请稍后……",true);
						showToast("下载失败");
					break;
					
					case 3:
						 // arg1 holds a page index; refreshing these fields makes a later save or
						 // delete act on the visible picture rather than the one first opened.
						 int position = msg.arg1;
						 if(array != null)
						 {
							 imagepath = array.get(position).getUrl();
						     takername = array.get(position).getTakername();
						     taketime = array.get(position).getTaketime();
						     photoid = array.get(position).getPicture_sid();
						     // The save path is rebuilt from the new take time; onClick checks
						     // this same path before downloading, and the delete confirmation
						     // removes the file at it.
						     filename = Environment.getExternalStorageDirectory().getPath() + "/Robot/capture/" + 
									Utils.getNumberFromString(taketime) + ".png"; //下载保存路径
						     // A missing taker name, or the literal text "null", shows as nothing
						     // in the caption.
						     if(takername == null || takername.trim().compareTo("null") == 0) takername = "";
							 picture_time.setText(takername+ "  " + taketime + " 拍摄");
						 }
					break;
					
					default:
						// Any message code not listed above is reported as a server error.
						showToast("服务器异常");
					break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			super.handleMessage(msg);
		};
	};

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.photobig);

		// Registered with ActivityManager here and removed again in onDestroy.
		ActivityManager.getInstance().addActivity(this);
		initialize();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The list arrives as the Serializable extra "photolist" and the start index as the int
		// "position"; with no list, the picture fields stay null and the pager gets no adapter.
		array = (List<PictureDetailInfo>)getIntent().getSerializableExtra("photolist"); //获取图片列表
		int passposition = bundle.getInt("position");
		 if(array != null)
		 {
			 imagepath = array.get(passposition).getUrl();
		     takername = array.get(passposition).getTakername();
		     taketime = array.get(passposition).getTaketime();
		     photoid = array.get(passposition).getPicture_sid();
		 }
		 filename = Environment.getExternalStorageDirectory().getPath() + "/Robot/capture/" + 
					Utils.getNumberFromString(taketime) + ".png"; //下载保存路径	        
		 if(takername == null || takername.trim().compareTo("null") == 0) takername = "";
		 picture_time.setText(takername+ "  " + taketime + " 拍摄");
		 mViewPager = (ViewPager)findViewById(R.id.id_viewpager);
		 if(array != null) 
		 {
			mViewPager.setAdapter(new ImageAdapter(this,array));
			mViewPager.setCurrentItem(passposition);
			// The handler is passed in so that page changes can be turned into case 3 messages,
			// which update the caption and fields.
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener(handler));
		 }
	}

	
	/**
	 * 控件初始化
	 */
	public void initialize()
	{
		try
		{
			reback_btn = (ImageView)findViewById(R.id.reback_btn);
			picture_time = (TextView)this.findViewById(R.id.picture_time);
			delete = (Button)this.findViewById(R.id.delete);
			savetolocal = (Button)this.findViewById(R.id.savetolocal);
			
			delete.setOnClickListener(this);
			reback_btn.setOnClickListener(this);
			savetolocal.setOnClickListener(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{ 
			  //返回键
				case R.id.reback_btn:
					this.finish();
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
			  
				//删除图片
			    case R.id.delete:
			    	showdeleteDialog(true);
				break;
				
				//保存图片到本地
			    case R.id.savetolocal:
			    	// An existing file at filename means this picture was already saved, so
			    	// nothing is downloaded.
			    	File file = new File(filename);
			    	if(file.exists()) showToast("图片已下载");
			    	else 
			    	{
			    		// Message 1 opens the progress dialog; the worker's 100 ms sleep gives it
			    		// time to appear before the download begins.
			    		handler.sendEmptyMessage(1);
					    new Thread(new Runnable()
					    {
							public void run()
							{
								try
								{
								    Thread.sleep(100);
								    // A null or blank URL is reported as failure (code 4) without
								    // any download attempt.
								    if(imagepath != null && imagepath.trim().compareTo("") != 0)
								    {
									    bm = BitmapUtils.getInstance().downloadBitmap(imagepath);
									    if(bm != null)
									    {
									    	BitmapUtils.getInstance().savePhoto(bm, bm.getWidth(), bm.getHeight(), filename);
									    	if(handler != null) handler.sendEmptyMessage(2);
									    }
									    else if(handler != null) handler.sendEmptyMessage(4);
								    }
								    else if(handler != null) handler.sendEmptyMessage(4);
								}
								catch (Exception e) 
								{
									e.printStackTrace();
									showDialog(false,"正在下载，请稍后……",true);
									showToast("下载失败");
								}
							}
					    }).start();
			    	}
				break;
				
				default:
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 控制删除对话框
	 * @param isShow 是否显示
	 */
	private void showdeleteDialog(boolean isShow)
	{
		try
		{
			if(isShow)
			{
				// The dialog view and the MsgDialog are created once and reused; the click
				// listeners are attached again on each show.
				if(deleteDialogview == null)  deleteDialogview = LayoutInflater.from(this).inflate(R.layout.delete_dialog, null);
				TextView note = (TextView)deleteDialogview.findViewById(R.id.note);
				Button cancel = (Button)deleteDialogview.findViewById(R.id.cancel);
				Button sure = (Button)deleteDialogview.findViewById(R.id.sure);
				
				note.setText("确认删除这张图片？");
				cancel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(deletedialog != null) deletedialog.dismiss();
					}
					
				});
				
				sure.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The saved local copy is removed before the server request, so it is gone
						// even if the server delete then fails.
						File file = new File(filename);
						if(file != null && file.exists()) file.delete(); //删除本地已有文件
					    // Request reports back through handler, whose success case closes the
					    // dialog and finishes the activity.
					    Request request = new Request(PhotoBigActivity.this,handler);
					    try 
					    {
							request.removePictures(photoid);
						} 
					    catch (Exception e) 
					    {
							e.printStackTrace();
						}
					}
					
				});
				if(deletedialog == null) deletedialog = new MsgDialog(this, deleteDialogview);
				deletedialog.show();
				setMsgDialogSize(deletedialog, 3, 3, 2);
			}
			else
			{
				if(deletedialog != null) deletedialog.dismiss();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Same as the back button: finish with the slide animation and no result set.
		this.finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	/**
	 * 关闭窗口
	 */
	private void closewindow()
	{
		try
		{
			// The reference is cleared after dismissing so a destroyed dialog is never shown
			// again.
			if(deletedialog != null && deletedialog.isShowing())
			{
				deletedialog.dismiss();
				deletedialog = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try 
		{
			ActivityManager.getInstance().removeActivity(this);
			closewindow(); //关闭窗口
			// Drops queued messages so a late download or delete reply does not touch the views of
			// a destroyed activity.
			handler.removeCallbacksAndMessages(null);
			if(array != null){
				array.clear();
				array = null;
			}
			if(mViewPager != null){
			    mViewPager.removeAllViews();
			    mViewPager.setAdapter(null);
				mViewPager = null;
			}
			// Clears ImageLoader's memory cache and requests garbage collection to release bitmaps
			// held for the pages.
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
