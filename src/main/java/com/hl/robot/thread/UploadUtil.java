/*
 * Gathers local picture and video records that are not yet uploaded for the stored user and
 * device, drops records whose files no longer exist, and passes copies of the remaining lists to
 * RequestThread as message 1. The user name, device serial and a "wifi" value come from
 * SharedPreferencesTools. When the stored "wifi" value is blank, the batch is sent only if
 * Utils.isWifi returns true; any other value sends it regardless of network. Nothing is sent when
 * both lists are empty, and any exception is logged rather than thrown.
 */
package com.hl.robot.thread;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.hl.robot.data.PictureAndVeidoList;
import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.data.VedioDetailInfo;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robot.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	上传图片视频信息前的准备文件
 *
 */
public class UploadUtil {
	private List<PictureDetailInfo> picturearray = new ArrayList<PictureDetailInfo>();
	private List<VedioDetailInfo> vedioarray = new ArrayList<VedioDetailInfo>();
	private static UploadUtil uu = null;
	private Context mcontext = null;
	private String userid="";
	private String devicesn="";
	private String wifi="";
	
	/**
	 * Public next to getInstance; only the application context is kept, so an activity passed in
	 * is not retained.
	 */
	public UploadUtil(Context context) {
		mcontext=context.getApplicationContext();
	}
	
	public static UploadUtil getInstance(Context context) {
		if (uu == null) {
			uu = new UploadUtil(context);
		}
		return uu;
	}
	
	/**
	 * 发送后台上传请求
	 * 判断网络条件及指定要上传的文件个数
	 */
	public void upload()
	{
		try {
			Log.e("上传", "开始检索是否有需要上传的文件");
			 userid = SharedPreferencesTools.getInstance(mcontext).readSharedPreferences("userName");
			 devicesn = SharedPreferencesTools.getInstance(mcontext).readSharedPreferences("devicesn");
			 wifi=SharedPreferencesTools.getInstance(mcontext).readSharedPreferences("wifi");
			 
			 picturearray.clear();
			 // Queries rows with status 0 for this user and device; the clear() above empties the
			 // list left by the previous call, not this new one.
			 picturearray=SQLiteUtils.getInstance().getLocalPictureInfoList(userid, devicesn, 0);
			 vedioarray.clear();
			 vedioarray=SQLiteUtils.getInstance().getLocalVedioInfoList(userid, devicesn, 0);
			 
			if (picturearray.size() > 0) {
				for (int i=0; i<picturearray.size(); i++) {
					File file=new File(picturearray.get(i).getLocal_path());
					if (!file.exists()) {
						SQLiteUtils.getInstance().deletelocalPicture(picturearray.get(i).getLocal_path());
						// Stepping i back after a removal rechecks the element that shifted into
						// slot i; removing index 1 from [a, b, c] moves c to index 1, which is
						// examined next.
						picturearray.remove(i);
						i--;
					}
				}
			}
			
			if (vedioarray.size() > 0) {
				for (int i=0; i<vedioarray.size(); i++) {
					File file=new File(vedioarray.get(i).getLocal_path());
					if (!file.exists()) {
						SQLiteUtils.getInstance().deleteLocalVedio(vedioarray.get(i).getLocal_path());
						vedioarray.remove(i);
						i--;
					}
				}
			}
		
			// An empty or whitespace-only stored value makes the upload depend on Wi-Fi; any other
			// value skips the network check.
			if (wifi.trim().compareTo("") == 0) {
				Boolean flag = Utils.isWifi(mcontext);
				
				if (flag) {
					if (picturearray.size() > 0 || vedioarray.size()>0) {
						PictureAndVeidoList pictureAndVeidoList = new PictureAndVeidoList();
						// Copies are sent so that the next upload() call, which clears this
						// object's lists, cannot change lists the worker thread is still
						// iterating.
						pictureAndVeidoList.setPictureInfoList(new ArrayList<PictureDetailInfo>(picturearray));
						pictureAndVeidoList.setVedioInfoList(new ArrayList<VedioDetailInfo>(vedioarray));

						Message message = new Message();
						message.what = 1;
						message.obj=pictureAndVeidoList;
						
						// Requires that RequestThread was already created with the application and
						// started, so the singleton and its handler exist.
						RequestThread.getInstance(null).getHandler().sendMessage(message);
						Log.e("上传", "有需要上传的文件");
					}else {
						Log.e("上传", "没有需要上传的文件");
					}
				}
			}else {
				if (picturearray.size() > 0 || vedioarray.size()>0) {
					PictureAndVeidoList pictureAndVeidoList = new PictureAndVeidoList();
					pictureAndVeidoList.setPictureInfoList(new ArrayList<PictureDetailInfo>(picturearray));
					pictureAndVeidoList.setVedioInfoList(new ArrayList<VedioDetailInfo>(vedioarray));

					Message message = new Message();
					message.what = 1;
					message.obj=pictureAndVeidoList;
					
					RequestThread.getInstance(null).getHandler().sendMessage(message);
				}else {
					Log.e("上传", "没有需要上传的文件");
				}
			}
			
		} catch (Exception e) {
			Log.e("UploadUtil", "异常");
			e.printStackTrace();
		}
	}
}
