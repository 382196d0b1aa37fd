/*
 * Runs a looper-backed worker thread that uploads a batch of pictures first and then videos, one
 * file at a time, driven entirely by messages posted to its own handler. Message 1 carries the two
 * lists and starts the first picture, or the first video when there are no pictures. A
 * file-success reply triggers an info upload for the same item. An info-success reply updates that
 * item's local database row with the value 1 and starts the next file. The handler is only created
 * once run() executes, so messages can be posted only after the thread has started.
 */
package com.hl.robot.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.hl.robot.data.PictureAndVeidoList;
import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.data.VedioDetailInfo;
import com.hl.robot.general.HLApplication;
import com.hl.robot.general.Request;
import com.hl.robot.utils.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 发送后台上传请求并更新数据库的线程
 *
 */
public class RequestThread extends Thread {

	/**
	 * Static, so the application given to the first constructor call is the one passed to every
	 * Request built here.
	 */
	private static HLApplication myApplication = null;
	private static RequestThread rt = null;
	private Handler handler = null;
	private List<PictureDetailInfo> picturearray = new ArrayList<PictureDetailInfo>();
	private List<VedioDetailInfo> vedioarray = new ArrayList<VedioDetailInfo>();
	/**
	 * Each index points at the item whose file or info upload is currently in flight.
	 */
	private int pictureindex = 0;
	private int vedioindex = 0;
	/**
	 * True while pictures are being uploaded and false once videos are; the file-success code
	 * 555876352 is shared by both kinds, so this decides which list it updates.
	 */
	private Boolean flag = true;
	
	private RequestThread(HLApplication application) {
		myApplication = application;
	}

	/**
	 * Lazy singleton: after the first call the argument is ignored and the same thread object is
	 * returned.
	 */
	public static RequestThread getInstance(HLApplication application) {
		if (rt == null) {
			rt = new RequestThread(application);
		}
		return rt;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		// The Looper must be prepared before the Handler is built so the Handler binds to this
		// thread's queue; loop() then blocks, so super.run() is reached only after the looper
		// quits.
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Exceptions from one step are printed rather than rethrown, so a failing
					// message does not end the looper thread.
					DispachMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Looper.loop();
		super.run();
	}

	private void DispachMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			Log.e("开始后台上传", "");
			// Clears state from any previous batch before taking the new lists, so both indices
			// restart at 0.
			picturearray.clear();
			vedioarray.clear();
			pictureindex=0;
			vedioindex=0;
			
			PictureAndVeidoList pictureAndVeidoL=(PictureAndVeidoList)msg.obj;
			// The lists are taken from the message as they are; UploadUtil sends fresh copies, so
			// later changes in the sender do not reach them.
			picturearray=pictureAndVeidoL.getPictureInfoList();
			vedioarray=pictureAndVeidoL.getVedioInfoList();
			
			if(picturearray.size()>0)
			{
				Log.e("开始上传图片", "");
				flag=true;
				Request request = new Request(myApplication,handler);
				try {
					request.upload(picturearray.get(pictureindex).getLocal_path());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// With no pictures the batch goes straight to videos; UploadUtil only sends
				// message 1 when at least one list is non-empty.
				Log.e("开始上传视频", "");
				flag=false;
				Request request = new Request(myApplication,handler);
				try {
					request.upload(vedioarray.get(vedioindex).getLocal_path());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case 303173905:
		{
			Log.e("后台上传图片信息", "失败");
		}
			break;
		
		case 555876352:
		{
			// 文件上传成功，flag区分当前上传的是图片还是视频
			String url=msg.obj.toString();
			// The returned URL is stored on the current item before its info is sent, so the info
			// request carries it.
			if(flag)
			{
				picturearray.get(pictureindex).setUrl(url);
				
				Log.e("后台上传图片", "成功");
				
				Request request=new Request(myApplication,handler);
				request.uploadPictureInfo(picturearray.get(pictureindex));
			}else{
				vedioarray.get(vedioindex).setUrl(url);
				
				Log.e("后台上传视频", "成功");
				
				Request request=new Request(myApplication,handler);
				request.uploadVideoInfo(vedioarray.get(vedioindex));
			}
		}
			break;
		
		case 555876624: {
			Log.e("后台上传图片", "失败");
		}
			break;
		case 555811088:
			break;
		
		case 303178001: {
			Log.e("后台上传视频信息", "失败");
		}
			break;
		case 554832144: {
			Log.e("后台上传视频信息", "成功");
			
			// After the current video's info is accepted, its row is updated with 1 before the
			// index moves on.
			SQLiteUtils.getInstance().updataLocalVideoInfoTable(vedioarray.get(vedioindex).getTakerid(), vedioarray.get(vedioindex).getDevice_sid(), vedioarray.get(vedioindex).getLocal_path(), 1);
			// For three videos, indices 0 and 1 advance to the next upload; at index 2 the test 2
			// < 2 fails and the batch ends with nothing more sent.
			if (vedioindex < (vedioarray.size()-1)) {
				vedioindex++;
				
				Request request=new Request(myApplication,handler);
				try {
					request.upload(vedioarray.get(vedioindex).getLocal_path());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case 538054928: 
		{
			Log.e("后台上传图片信息", "成功");
			
			SQLiteUtils.getInstance().updataLocalPictureInfoTable(picturearray.get(pictureindex).getTakerid(), picturearray.get(pictureindex).getDevice_sid(), picturearray.get(pictureindex).getLocal_path(), 1);
			// Same stepping as for videos, except that after the last picture message 2 is posted
			// to this handler to begin the videos.
			if (pictureindex < (picturearray.size()-1)) {
				pictureindex++;
				
				Request request=new Request(myApplication,handler);
				try {
					request.upload(picturearray.get(pictureindex).getLocal_path());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// 图片全部上传完成，转去上传视频
				handler.sendEmptyMessage(2);
			}
		}
			break;
		case 2:
		{
			Log.e("图片上传完成，开始上传视频", "");
			// Switching the flag makes the next file-success reply update the video list;
			// vedioindex is still 0 from the reset in message 1.
			flag=false;
			if(vedioarray.size()>0)
			{
				Request request=new Request(myApplication, handler);
				try {
					request.upload(vedioarray.get(vedioindex).getLocal_path());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
			break;
		default:
			Log.e("后台上传图片", "失败");
			break;
		}
	}

	/**
	 * Returns null until run() has created the handler.
	 */
	public Handler getHandler() {
		return handler;
	}
}
